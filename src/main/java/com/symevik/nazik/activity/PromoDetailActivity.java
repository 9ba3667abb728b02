package com.symevik.nazik.activity;

import android.support.v4.app.Fragment;

import com.symevik.nazik.fragment.PromoDetailFragment;

/**
 * Hosts PromoDetailFragment, which reads promo_prod_id from this activity's intent.
 */
public class PromoDetailActivity extends SingleFragmentActivity {
    /**
     * No arguments are set here; promo_prod_id comes only from the intent.
     */
    @Override
    protected Fragment createFragment() {
        return new PromoDetailFragment();
    }
}
