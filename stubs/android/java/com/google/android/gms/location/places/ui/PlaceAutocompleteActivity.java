/*
 * Stand-in for the place picker screen of Google Play services (no play-services-places version
 * is served): three fields, the address, its latitude and its longitude, and a Done button.
 * Done finishes with RESULT_OK and the Place; with an empty address or a number that does not
 * parse it finishes with PlaceAutocomplete.RESULT_ERROR and a Status saying so. Back finishes with
 * RESULT_CANCELED.
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

public class PlaceAutocompleteActivity extends Activity {

    private EditText edtAddress;
    private EditText edtLatitude;
    private EditText edtLongitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        edtAddress = addField(layout, "Address", InputType.TYPE_CLASS_TEXT);
        int number = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                | InputType.TYPE_NUMBER_FLAG_SIGNED;
        edtLatitude = addField(layout, "Latitude", number);
        edtLongitude = addField(layout, "Longitude", number);

        Button btnDone = new Button(this);
        btnDone.setText("Done");
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                String address = edtAddress.getText().toString().trim();
                LatLng latLng = null;
                try {
                    latLng = new LatLng(Double.parseDouble(edtLatitude.getText().toString()),
                            Double.parseDouble(edtLongitude.getText().toString()));
                } catch (NumberFormatException e) {
                    // Left null: reported below as an error.
                }
                if (address.isEmpty() || latLng == null) {
                    data.putExtra(PlaceAutocomplete.EXTRA_STATUS,
                            new Status(CommonStatusCodes.ERROR, "Enter an address, a latitude and a longitude"));
                    setResult(PlaceAutocomplete.RESULT_ERROR, data);
                } else {
                    data.putExtra(PlaceAutocomplete.EXTRA_PLACE, new Place(address, latLng, Locale.getDefault()));
                    setResult(RESULT_OK, data);
                }
                finish();
            }
        });
        layout.addView(btnDone);
        setContentView(layout);
    }

    private EditText addField(LinearLayout layout, String hint, int inputType) {
        EditText editText = new EditText(this);
        editText.setHint(hint);
        editText.setInputType(inputType);
        layout.addView(editText);
        return editText;
    }
}
