/*
 * Carries the new quantity for one cart line; the line itself is chosen by the cart id in the
 * request path.
 */
package com.symevik.nazik.rest.request;

/**
 * Body of POST user/cart/{cart_id}.
 */
public class UpdateQuantityRequest {

    private int quantity;

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
