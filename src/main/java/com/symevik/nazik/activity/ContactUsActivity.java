package com.symevik.nazik.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.symevik.nazik.ContactUsPopUp;
import com.symevik.nazik.rest.response.APIResponse;

import retrofit2.Response;

/**
 * The vendor contact form (ContactUsPopUp) for the vendor in the "id" extra, opened over an empty
 * screen whose back label returns to the vendor. A sent message closes the screen too.
 */
public class ContactUsActivity extends SingleFragmentActivity {
    /**
     * An empty placeholder, because the screen's content is the popup, not a fragment.
     */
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
        // Shown only on first creation, so a rotation does not open a second popup.
        if (savedInstanceState == null) {
            new ContactUsPopUp(this, this, getIntent().getIntExtra("id", -1)) {
                @Override
                public void onResponse(Response<APIResponse<Object>> response) {
                    // The popup handles the reply first, then the screen closes.
                    super.onResponse(response);
                    finish();
                }
            }.showPopup();
        }
    }
}
