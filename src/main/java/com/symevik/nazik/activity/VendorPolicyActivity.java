package com.symevik.nazik.activity;

import android.support.v4.app.Fragment;

import com.symevik.nazik.fragment.VendorPolicyFragment;

/**
 * Hosts VendorPolicyFragment, which reads the vendor id from this activity's intent.
 */
public class VendorPolicyActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        // No arguments are set; the fragment's only input is the intent's extras.
        return new VendorPolicyFragment();
    }
}
