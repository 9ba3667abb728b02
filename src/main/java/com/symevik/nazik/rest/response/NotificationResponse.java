package com.symevik.nazik.rest.response;

/**
 * A notification about an order. The type is "product" or "service", the status "confirmed" or
 * "rejected", and the date is in seconds since the epoch.
 */
public class NotificationResponse {

    private int orderId;
    private String name;
    private String message;
    private String avatar;
    private double price;
    /**
     * type and status are strings, so compare them with equals().
     */
    private String type;
    private String status;
    /**
     * Seconds since the epoch, but java.util.Date wants milliseconds, so 1,500,000,000 becomes
     * 1,500,000,000,000.
     */
    private long date;
    /**
     * False when the reply omits it.
     */
    private boolean cod;

    public int getOrderId() {
        return orderId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public long getDate() {
        return date;
    }

    public boolean getCod() {
        return cod;
    }
}
