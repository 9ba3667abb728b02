package com.symevik.nazik.activity;

import android.support.v4.app.Fragment;

import com.symevik.nazik.fragment.VendorCityWiseFragment;

/**
 * Hosts VendorCityWiseFragment, which reads the vendors and search flags from this activity's intent.
 */
public class VendorCityWiseActivity extends SingleFragmentActivity {
    /**
     * Created only on a fresh start; the vendors list then comes from the intent.
     */
    @Override
    protected Fragment createFragment() {
        return new VendorCityWiseFragment();
    }
}
