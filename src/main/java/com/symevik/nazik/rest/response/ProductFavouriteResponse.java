package com.symevik.nazik.rest.response;

/**
 * A product or service among the user's favourites. The type is "product" or "service".
 */
public class ProductFavouriteResponse {

    private int id;
    private String name;
    private String description;
    private String avatar;
    /**
     * Tells whether id names a product or a service; compare it with equals().
     */
    private String type;

    public int getId() {
        return id;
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

    public String getType() {
        return type;
    }
}
