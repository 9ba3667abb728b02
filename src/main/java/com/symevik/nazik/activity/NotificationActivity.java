/*
 * Gives SingleFragmentActivity a new NotificationFragment; after a recreation the fragment manager
 * restores the existing fragment instead.
 */
package com.symevik.nazik.activity;

import android.support.v4.app.Fragment;

import com.symevik.nazik.fragment.NotificationFragment;

/**
 * Hosts NotificationFragment.
 */
public class NotificationActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new NotificationFragment();
    }
}
