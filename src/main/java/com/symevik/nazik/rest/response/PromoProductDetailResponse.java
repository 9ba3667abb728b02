package com.symevik.nazik.rest.response;

import java.util.List;

/**
 * Reply of GET user/product/{product_id}: a product or service with its vendor, the parameters to
 * choose from, and the promotion when there is one (its discount is a percentage). showCalender
 * says whether a day must be picked before it goes into the cart.
 */
public class PromoProductDetailResponse {

    private int id;
    private String name;
    private String description;
    /**
     * A float, so prices carry about seven significant digits.
     */
    private float price;
    private float rating;
    private int totalReviews;
    private boolean isFavourite;
    /**
     * When true, a day must be picked and sent as AddToCartRequest's date.
     */
    private boolean showCalender;
    private String countryFlag;
    private int vendorId;
    private String vendorName;
    private String vendorAvatar;
    private List<String> images;
    /**
     * Each entry offers a key and its values. The choice goes into the cart as a CartParameter.
     */
    private List<Parameter> parameter;
    /**
     * Null when no promotion runs, so check it before calling getDiscount().
     */
    private Promotion promotion;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public float getPrice() {
        return price;
    }

    public float getRating() {
        return rating;
    }

    public int getTotalReviews() {
        return totalReviews;
    }

    public boolean getIsFavourite() {
        return isFavourite;
    }

    public boolean getShowCalender() {
        return showCalender;
    }

    public String getCountryFlag() {
        return countryFlag;
    }

    public int getVendorId() {
        return vendorId;
    }

    public String getVendorName() {
        return vendorName;
    }

    public String getVendorAvatar() {
        return vendorAvatar;
    }

    public List<String> getImages() {
        return images;
    }

    public List<Parameter> getParameter() {
        return parameter;
    }

    public Promotion getPromotion() {
        return promotion;
    }

    /**
     * A parameter to choose, such as "Size", and the values it can take.
     */
    public static class Parameter {

        private String key;
        private List<String> values;

        public String getKey() {
            return key;
        }

        public List<String> getValues() {
            return values;
        }
    }

    /**
     * The promotion running on the product.
     */
    public static class Promotion {

        /**
         * A percentage: a discount of 25 on a price of 20 gives 20 × (1 − 25 / 100) = 15.
         */
        private float discount;

        public float getDiscount() {
            return discount;
        }
    }
}
