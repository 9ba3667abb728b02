package com.symevik.nazik.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.symevik.nazik.fragment.ImageSliderFragment;

/**
 * Hosts ImageSliderFragment, which reads the images from this activity's intent and closes the
 * screen on the toolbar's up button.
 */
public class ImageSliderActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new ImageSliderFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must follow super.onCreate, which sets the toolbar as the support action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
