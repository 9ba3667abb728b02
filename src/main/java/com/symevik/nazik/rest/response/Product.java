package com.symevik.nazik.rest.response;

/**
 * An ordered product or service in the user's profile. The type is "product" or "service"; cod may be
 * missing.
 */
public class Product {

    private int id;
    private String name;
    private String avatar;
    private double price;
    private String type;
    /**
     * Boxed so that a missing cod stays null. Unboxing getCod() into a boolean then throws
     * NullPointerException.
     */
    private Boolean cod;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public double getPrice() {
        return price;
    }

    public String getType() {
        return type;
    }

    public Boolean getCod() {
        return cod;
    }
}
