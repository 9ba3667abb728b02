package com.symevik.nazik.activity;

import android.support.v4.app.Fragment;

import com.symevik.nazik.fragment.ProductsFragment;

/**
 * Hosts ProductsFragment, which reads the products from this activity's intent.
 */
public class ProductsActivity extends SingleFragmentActivity {
    /**
     * Called on first creation only; restored screens reuse the existing fragment.
     */
    @Override
    protected Fragment createFragment() {
        return new ProductsFragment();
    }
}
