/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package com.symevik.nazik;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.symevik.nazik.permission.C2D_MESSAGE";
    }
}
