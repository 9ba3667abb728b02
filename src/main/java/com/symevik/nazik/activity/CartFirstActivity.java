/*
 * Supplies a new CartFirstFragment to SingleFragmentActivity, which adds it only on first
 * creation.
 */
package com.symevik.nazik.activity;

import android.support.v4.app.Fragment;

import com.symevik.nazik.fragment.CartFirstFragment;

/**
 * Hosts CartFirstFragment.
 */
public class CartFirstActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new CartFirstFragment();
    }
}
