/*
 * Gives SingleFragmentActivity a new ContactUs2Fragment, which it adds to its container only when
 * there is no saved state.
 */
package com.symevik.nazik.activity;

import android.support.v4.app.Fragment;

import com.symevik.nazik.fragment.ContactUs2Fragment;

/**
 * The drawer's contact-us entry; hosts ContactUs2Fragment.
 */
public class ContactUs2Activity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new ContactUs2Fragment();
    }
}
