/*
 * Hands SingleFragmentActivity a new PromotionFragment, which is added to the container on first
 * creation only.
 */
package com.symevik.nazik.activity;

import android.support.v4.app.Fragment;

import com.symevik.nazik.fragment.PromotionFragment;

/**
 * Hosts PromotionFragment.
 */
public class PromotionActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new PromotionFragment();
    }
}
