/*
 * Stand-in for the PayFort FORT SDK's FortCallBackManager (com.payfort fort SDK), which no
 * registry serves. The stand-in FortSdk answers its listener at once and starts no activity, so
 * there is no activity result for this manager to hand on: onActivityResult does nothing.
 */
package com.payfort.fort.android.sdk.base.callbacks;

import android.content.Intent;

public class FortCallBackManager {

    private FortCallBackManager() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static class Factory {

        public static FortCallBackManager create() {
            return new FortCallBackManager();
        }
    }
}
