package com.symevik.nazik.rest.response;

/**
 * Reply of PUT user/cart/book: the order made from the cart.
 */
public class BookCartResponse {

    /**
     * The id of the order the cart became; it is 0 if the key is missing.
     */
    private int orderId;

    public int getOrderId() {
        return orderId;
    }
}
