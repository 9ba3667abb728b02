/*
 * Gives SingleFragmentActivity a new TermsAndConditionsFragment, which is added to its container
 * only when no saved state exists.
 */
package com.symevik.nazik.activity;

import android.support.v4.app.Fragment;

import com.symevik.nazik.fragment.TermsAndConditionsFragment;

/**
 * Hosts TermsAndConditionsFragment.
 */
public class TermsAndConditionsActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new TermsAndConditionsFragment();
    }
}
