/*
 * Pairs a rating and review text with the id of the product they refer to; values are stored as
 * set, with no range check on the rating.
 */
package com.symevik.nazik.rest.request;

/**
 * Body of PUT user/product_review.
 */
public class ProductReviewRequest {

    private float rating;
    private String review;
    private int productId;

    public void setRating(float rating) {
        this.rating = rating;
    }

    public void setReview(String review) {
        this.review = review;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }
}
