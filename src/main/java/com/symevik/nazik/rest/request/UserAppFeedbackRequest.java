package com.symevik.nazik.rest.request;

/**
 * Body of PUT user/review: the user's feedback on the app.
 */
public class UserAppFeedbackRequest {

    private String review;
    /**
     * Rates the app itself, not a product or a vendor.
     */
    private float rating;

    public void setReview(String review) {
        this.review = review;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }
}
