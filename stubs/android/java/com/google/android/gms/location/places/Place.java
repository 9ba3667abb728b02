/*
 * Stand-in for Google Play services' Place (com.google.android.gms.location.places; no
 * play-services-places version is served): the place the stand-in picker hands back, with its
 * address, position and locale.
 */
package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

/**
 * Play services declares Place as an interface; here it is a class built with this constructor.
 */
public class Place implements Parcelable {

    private final CharSequence address;
    private final LatLng latLng;
    private final Locale locale;

    public Place(CharSequence address, LatLng latLng, Locale locale) {
        this.address = address;
        this.latLng = latLng;
        this.locale = locale;
    }

    public CharSequence getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public Locale getLocale() {
        return locale;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address.toString());
        dest.writeDouble(latLng.latitude);
        dest.writeDouble(latLng.longitude);
        dest.writeSerializable(locale);
    }

    public static final Parcelable.Creator<Place> CREATOR = new Parcelable.Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel source) {
            return new Place(source.readString(), new LatLng(source.readDouble(), source.readDouble()),
                    (Locale) source.readSerializable());
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };
}
