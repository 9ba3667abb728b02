package com.symevik.nazik.activity;

import android.support.v4.app.Fragment;

import com.symevik.nazik.fragment.VendorCityWiseFragment;

/**
 * The drawer's stores entry; hosts VendorCityWiseFragment like VendorCityWiseActivity.
 */
public class StoresActivity extends SingleFragmentActivity {
    /**
     * Shares VendorCityWiseFragment; what it shows depends on the extras each screen is started
     * with.
     */
    @Override
    protected Fragment createFragment() {
        return new VendorCityWiseFragment();
    }
}
