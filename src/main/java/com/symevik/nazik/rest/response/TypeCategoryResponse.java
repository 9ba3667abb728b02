/*
 * Carries one list item from a reply and lets it be packed into an Android Parcel, so that lists
 * of it can be passed in an Intent. The Parcel constructor and writeToParcel must handle the same
 * seven fields in the same order: id, name, description, avatar, price, favourite, type. A field
 * added to one and not the other shifts every later read.
 */
package com.symevik.nazik.rest.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An item of a list: a sub-category, a product or service of a vendor (type "product" or
 * "service"), or a favourite vendor. Lists of it travel between screens in an Intent.
 */
public class TypeCategoryResponse implements Parcelable {

    /**
     * Has no setter here.
     */
    private int id;
    private String name;
    private String description;
    private String avatar;
    /**
     * Boxed so it can be null when an item has no price; writeValue and readValue keep that null
     * across a Parcel.
     */
    private Double price;
    private Boolean favourite;
    private String type;

    public TypeCategoryResponse() {
    }

    public int getId() {
        return id;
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

    public Double getPrice() {
        return price;
    }

    public Boolean getFavourite() {
        return favourite;
    }

    public void setFavourite(Boolean favourite) {
        this.favourite = favourite;
    }

    public String getType() {
        return type;
    }

    /**
     * Reads in exactly the order writeToParcel writes, because a Parcel holds no field names, only
     * positions.
     */
    protected TypeCategoryResponse(Parcel in) {
        id = in.readInt();
        name = in.readString();
        description = in.readString();
        avatar = in.readString();
        // readValue returns Object, hence the cast; a null written by writeValue comes back as
        // null, which readDouble could not carry.
        price = (Double) in.readValue(Double.class.getClassLoader());
        favourite = (Boolean) in.readValue(Boolean.class.getClassLoader());
        type = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild objects from a Parcel; newArray lets
     * it make typed arrays.
     */
    public static final Creator<TypeCategoryResponse> CREATOR = new Creator<TypeCategoryResponse>() {
        @Override
        public TypeCategoryResponse createFromParcel(Parcel in) {
            return new TypeCategoryResponse(in);
        }

        @Override
        public TypeCategoryResponse[] newArray(int size) {
            return new TypeCategoryResponse[size];
        }
    };

    /**
     * Returns 0 because none of the fields is a file descriptor.
     */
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
        dest.writeValue(price);
        dest.writeValue(favourite);
        dest.writeString(type);
    }
}
