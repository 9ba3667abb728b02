package com.symevik.nazik.rest.request;

import com.symevik.nazik.rest.response.CartParameter;

import java.util.List;

/**
 * Body of PUT user/cart/product/{product_id}: the quantity, the chosen parameters, a note and,
 * for a product booked on a day, that day in seconds since the epoch.
 */
public class AddToCartRequest {

    private int quantity;
    private List<CartParameter> parameter;
    private String note;
    /**
     * Seconds since the epoch, not milliseconds. It stays 0 when no day is picked, because it is
     * then never set.
     */
    private long date;

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setParameter(List<CartParameter> parameter) {
        this.parameter = parameter;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
