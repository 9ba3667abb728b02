package com.symevik.nazik.rest.response;

/**
 * A booked service in the user's profile. The date is in seconds since the epoch.
 */
public class Service {

    private int orderId;
    private String name;
    private String description;
    private String avatar;
    private double price;
    /**
     * Boxed, so it may be null. Otherwise it is seconds since the epoch, to be multiplied by 1000
     * for java.util.Date.
     */
    private Long date;
    private boolean cod;

    public int getOrderId() {
        return orderId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getAvatar() {
        return avatar;
    }

    public double getPrice() {
        return price;
    }

    public Long getDate() {
        return date;
    }

    public boolean getCod() {
        return cod;
    }
}
