/*
 * Pairs a rating and review text with the id of the vendor they refer to; the rating is a float
 * stored without range checks.
 */
package com.symevik.nazik.rest.request;

/**
 * Body of PUT user/vendor_review.
 */
public class VendorReviewRequest {

    private float rating;
    private String review;
    private int vendorId;

    public void setRating(float rating) {
        this.rating = rating;
    }

    public void setReview(String review) {
        this.review = review;
    }

    public void setVendorId(int vendorId) {
        this.vendorId = vendorId;
    }
}
