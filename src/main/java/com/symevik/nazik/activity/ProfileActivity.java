/*
 * Supplies a new ProfileFragment to SingleFragmentActivity, which adds it only when there is no
 * saved state.
 */
package com.symevik.nazik.activity;

import android.support.v4.app.Fragment;

import com.symevik.nazik.fragment.ProfileFragment;

/**
 * Hosts ProfileFragment.
 */
public class ProfileActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new ProfileFragment();
    }
}
