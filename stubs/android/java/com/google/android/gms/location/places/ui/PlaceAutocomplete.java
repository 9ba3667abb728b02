/*
 * Stand-in for Google Play services' PlaceAutocomplete (com.google.android.gms.location.places.ui;
 * no play-services-places version is served). The Intent it builds opens the stand-in picker,
 * PlaceAutocompleteActivity, whose result Intent carries the chosen Place, or a Status on
 * RESULT_ERROR; getPlace and getStatus read them back.
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;

public class PlaceAutocomplete {

    public static final int MODE_FULLSCREEN = 1;
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 1;

    static final String EXTRA_PLACE = "place";
    static final String EXTRA_STATUS = "status";

    public static Place getPlace(Context context, Intent intent) {
        return intent.getParcelableExtra(EXTRA_PLACE);
    }

    public static Status getStatus(Context context, Intent intent) {
        return intent.getParcelableExtra(EXTRA_STATUS);
    }

    public static class IntentBuilder {

        /**
         * The mode is ignored here; in Play services it picks a fullscreen or an overlay picker.
         */
        public IntentBuilder(int mode) {
        }

        /**
         * The stand-in picker needs no Play services, so this never throws; the exceptions are
         * declared for the callers' catch blocks.
         */
        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(activity, PlaceAutocompleteActivity.class);
        }
    }
}
