package com.symevik.nazik.rest.response;

import java.util.List;

/**
 * Reply of GET user/vendor/profile/{vendor_id}. The open and close times are in seconds since the
 * epoch (only their time of day counts), and offDay is a day name such as "Friday".
 */
public class VendorProfileAndProductsResponse {

    private String phone;
    private String countryFlag;
    private float rating;
    private int totalReviews;
    private boolean isFavorite;
    /**
     * Boxed: a time missing from the reply reads as null. Unboxing it into a long without a check
     * throws NullPointerException, so check both times first.
     */
    private Long openTime;
    private Long closeTime;
    private String offDay;
    private List<String> images;
    private List<String> videos;
    private List<CategoryResponse> categories;

    public String getPhone() {
        return phone;
    }

    public String getCountryFlag() {
        return countryFlag;
    }

    public float getRating() {
        return rating;
    }

    public int getTotalReviews() {
        return totalReviews;
    }

    public boolean getIsFavorite() {
        return isFavorite;
    }

    public Long getOpenTime() {
        return openTime;
    }

    public Long getCloseTime() {
        return closeTime;
    }

    public String getOffDay() {
        return offDay;
    }

    public List<String> getImages() {
        return images;
    }

    public List<String> getVideos() {
        return videos;
    }

    public List<CategoryResponse> getCategories() {
        return categories;
    }
}
