package com.symevik.nazik.rest.request;

/**
 * Body of PUT user/service/{product_id}: the booked date and time in seconds since the epoch.
 */
public class BookServiceRequest {

    /**
     * Seconds since the epoch, so a value from System.currentTimeMillis() must be divided by 1000.
     */
    private long date;

    public void setDate(long date) {
        this.date = date;
    }
}
