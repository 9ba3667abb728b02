/*
 * Wraps a single availability flag, which reads false, Java's default, unless it is set.
 */
package com.symevik.nazik.rest.response;

/**
 * Reply of GET user/cart/avalible/{product_id}.
 */
public class ProductCartAvailabilityResponse {

    private boolean available;

    public boolean getAvailable() {
        return available;
    }
}
