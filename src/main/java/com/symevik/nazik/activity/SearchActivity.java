/*
 * Gives SingleFragmentActivity a new SearchFragment, which is added only when the activity starts
 * without saved state.
 */
package com.symevik.nazik.activity;

import android.support.v4.app.Fragment;

import com.symevik.nazik.fragment.SearchFragment;

/**
 * Hosts SearchFragment.
 */
public class SearchActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new SearchFragment();
    }
}
