package com.symevik.nazik.activity;

import android.support.v4.app.Fragment;

import com.symevik.nazik.fragment.CategoryTypeSearchFragment;

/**
 * Hosts CategoryTypeSearchFragment, which reads the search results from this activity's intent.
 */
public class CategoryTypeSearchActivity extends SingleFragmentActivity {
    /**
     * Called only without saved state; a recreated screen keeps the restored fragment and its
     * results.
     */
    @Override
    protected Fragment createFragment() {
        return new CategoryTypeSearchFragment();
    }
}
