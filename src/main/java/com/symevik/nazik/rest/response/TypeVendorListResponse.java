/*
 * Groups the vendors of one city with its country and flag, and packs the whole group, nested
 * vendors included, into a Parcel. writeToParcel writes city, country and countryFlag and then the
 * vendor list, and the Parcel constructor reads them back in that same order.
 */
package com.symevik.nazik.rest.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The vendors of one city. Lists of it travel between screens in an Intent.
 */
public class TypeVendorListResponse implements Parcelable {

    private String city;
    private String country;
    private String countryFlag;
    /**
     * The setter stores the list it is given, not a copy.
     */
    private List<TypeVendorResponse> vendors;

    public TypeVendorListResponse() {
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

    public List<TypeVendorResponse> getVendors() {
        return vendors;
    }

    public void setVendors(List<TypeVendorResponse> vendors) {
        this.vendors = vendors;
    }

    protected TypeVendorListResponse(Parcel in) {
        city = in.readString();
        country = in.readString();
        countryFlag = in.readString();
        // Uses TypeVendorResponse.CREATOR to rebuild each vendor; writeTypedList writes -1 for a
        // null list and createTypedArrayList then returns null, so a null list survives the trip.
        vendors = in.createTypedArrayList(TypeVendorResponse.CREATOR);
    }

    public static final Creator<TypeVendorListResponse> CREATOR = new Creator<TypeVendorListResponse>() {
        @Override
        public TypeVendorListResponse createFromParcel(Parcel in) {
            return new TypeVendorListResponse(in);
        }

        @Override
        public TypeVendorListResponse[] newArray(int size) {
            return new TypeVendorListResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(city);
        dest.writeString(country);
        dest.writeString(countryFlag);
        // Each vendor is written through its own writeToParcel, so the field order inside
        // TypeVendorResponse must also match its own reader.
        dest.writeTypedList(vendors);
    }
}
