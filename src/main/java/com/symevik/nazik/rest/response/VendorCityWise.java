/*
 * Mutable holder for one row of a vendor list, where the header flag decides whether the city
 * fields (city, country, flag) or the vendor fields (id, name, description, avatar, rating,
 * favourite) describe the row. Nothing here stops both groups from being set, and there is no
 * constructor beyond the default.
 */
package com.symevik.nazik.rest.response;

/**
 * A row of a vendor list, built on the phone: a city header or a vendor, as header says.
 */
public class VendorCityWise {

    /**
     * Starts false, so a newly built row counts as a vendor row until setHeader(true) is called.
     */
    private boolean header;
    private String city;
    private String country;
    private String countryFlag;
    /**
     * Stays 0 until setId is called, because no constructor fills any field.
     */
    private int id;
    private String name;
    private String description;
    private String avatar;
    private float rating;
    private boolean favourite;

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryFlag() {
        return countryFlag;
    }

    public void setCountryFlag(String countryFlag) {
        this.countryFlag = countryFlag;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    /**
     * Returns the flag as last set, false on a new row.
     */
    public boolean getFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }
}
