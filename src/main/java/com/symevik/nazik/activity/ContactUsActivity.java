package com.symevik.nazik.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.symevik.nazik.ContactUsPopUp;

/**
 * The vendor contact form (ContactUsPopUp) for the vendor in the "id" extra, opened over an empty
 * screen whose back label returns to the vendor.
 */
public class ContactUsActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new Fragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTxtBack().setVisibility(View.VISIBLE);
        getTxtBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if (savedInstanceState == null) {
            new ContactUsPopUp(this, this, getIntent().getIntExtra("id", -1)).showPopup();
        }
    }
}
