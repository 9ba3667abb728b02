package com.symevik.nazik.activity;

import android.support.v4.app.Fragment;

import com.symevik.nazik.fragment.FragmentReviews;

/**
 * Hosts FragmentReviews, which reads the vendor or product from this activity's intent.
 */
public class ReviewsActivity extends SingleFragmentActivity {
    /**
     * No fragment arguments; the vendor or product comes from the intent.
     */
    @Override
    protected Fragment createFragment() {
        return new FragmentReviews();
    }
}
