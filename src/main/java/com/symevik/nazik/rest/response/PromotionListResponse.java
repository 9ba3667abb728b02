package com.symevik.nazik.rest.response;

/**
 * A promotion. The type is "service" or "product", and productId names it.
 */
public class PromotionListResponse {

    /**
     * Boxed, so it is null when missing, and unboxing it into an int then throws
     * NullPointerException.
     */
    private Integer productId;
    private String name;
    private String avatar;
    private String type;

    public Integer getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getType() {
        return type;
    }
}
