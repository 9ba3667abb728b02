/*
 * Supplies SingleFragmentActivity with a new FAQFragment, which is added to the container only on
 * first creation.
 */
package com.symevik.nazik.activity;

import android.support.v4.app.Fragment;

import com.symevik.nazik.fragment.FAQFragment;

/**
 * Hosts FAQFragment.
 */
public class FAQActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new FAQFragment();
    }
}
