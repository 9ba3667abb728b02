package com.symevik.nazik.activity;

import android.support.v4.app.Fragment;

import com.symevik.nazik.fragment.VendorProductListFragment;

/**
 * Hosts VendorProductListFragment, which reads the vendor and category from this activity's intent.
 */
public class VendorProductListActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        // No arguments are set; VENDOR_ID and CATEGORY_ID must be on the starting intent.
        return new VendorProductListFragment();
    }
}
