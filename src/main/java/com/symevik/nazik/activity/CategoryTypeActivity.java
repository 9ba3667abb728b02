package com.symevik.nazik.activity;

import android.support.v4.app.Fragment;

import com.symevik.nazik.fragment.CategoryTypeFragment;

/**
 * Hosts CategoryTypeFragment, which reads the category from this activity's intent.
 */
public class CategoryTypeActivity extends SingleFragmentActivity {
    /**
     * No fragment arguments are set; the category travels only in the intent.
     */
    @Override
    protected Fragment createFragment() {
        return new CategoryTypeFragment();
    }
}
