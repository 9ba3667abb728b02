/*
 * Supplies a new SettingsFragment to SingleFragmentActivity, which adds it only when the activity
 * starts fresh.
 */
package com.symevik.nazik.activity;

import android.support.v4.app.Fragment;

import com.symevik.nazik.fragment.SettingsFragment;

/**
 * Hosts SettingsFragment.
 */
public class SettingsActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new SettingsFragment();
    }
}
