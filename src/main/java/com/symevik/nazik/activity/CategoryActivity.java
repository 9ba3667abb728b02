/*
 * Gives SingleFragmentActivity a fresh CategoryFragment, which it places in its container only on
 * the first creation.
 */
package com.symevik.nazik.activity;

import android.support.v4.app.Fragment;

import com.symevik.nazik.fragment.CategoryFragment;

/**
 * Home screen; hosts CategoryFragment.
 */
public class CategoryActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new CategoryFragment();
    }
}
