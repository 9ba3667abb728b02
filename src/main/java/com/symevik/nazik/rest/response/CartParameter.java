package com.symevik.nazik.rest.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One chosen parameter of a product, such as "Size": "Large". It is sent in AddToCartRequest, comes
 * back in the cart, and travels between screens in an Intent.
 */
public class CartParameter implements Parcelable {

    private String key;
    private String value;

    /**
     * Needed to build a parameter by hand before setting its key and value.
     */
    public CartParameter() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Reads in the same order writeToParcel writes: key, then value. Changing one order without
     * the other swaps the two.
     */
    protected CartParameter(Parcel in) {
        key = in.readString();
        value = in.readString();
    }

    public static final Creator<CartParameter> CREATOR = new Creator<CartParameter>() {
        @Override
        public CartParameter createFromParcel(Parcel in) {
            return new CartParameter(in);
        }

        @Override
        public CartParameter[] newArray(int size) {
            return new CartParameter[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
    }
}
