/*
 * Holds one review as the reviewer's name and avatar, a float rating and the review text, all read
 * through getters; nothing here sets them.
 */
package com.symevik.nazik.rest.response;

/**
 * A review of a vendor or a product.
 */
public class ReviewResponse {

    private String name;
    private String avatar;
    private float rating;
    private String review;

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public float getRating() {
        return rating;
    }

    public String getReview() {
        return review;
    }
}
