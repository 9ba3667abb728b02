/*
 * Holds one vendor of a city list and packs it into a Parcel, so that city groups can carry it
 * between screens. writeToParcel and the Parcel constructor must keep the same order: id, name,
 * description, avatar, rating, favourite.
 */
package com.symevik.nazik.rest.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A vendor in a city list.
 */
public class TypeVendorResponse implements Parcelable {

    private int id;
    private String name;
    private String description;
    private String avatar;
    /**
     * Written and read as a float, so its value comes back unchanged from a Parcel.
     */
    private float rating;
    /**
     * Primitive, so it is false unless set; it has a getter but no setter here.
     */
    private boolean favourite;

    public TypeVendorResponse() {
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

    public boolean getFavourite() {
        return favourite;
    }

    protected TypeVendorResponse(Parcel in) {
        id = in.readInt();
        name = in.readString();
        description = in.readString();
        avatar = in.readString();
        rating = in.readFloat();
        // Any nonzero byte reads back as true, matching the 1 or 0 that writeToParcel writes.
        favourite = in.readByte() != 0;
    }

    /**
     * Used by Android to unparcel single vendors and by TypeVendorListResponse to rebuild its
     * whole vendor list.
     */
    public static final Creator<TypeVendorResponse> CREATOR = new Creator<TypeVendorResponse>() {
        @Override
        public TypeVendorResponse createFromParcel(Parcel in) {
            return new TypeVendorResponse(in);
        }

        @Override
        public TypeVendorResponse[] newArray(int size) {
            return new TypeVendorResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(avatar);
        dest.writeFloat(rating);
        // Favourite travels as one byte: 1 for true and 0 for false.
        dest.writeByte((byte) (favourite ? 1 : 0));
    }
}
