package com.symevik.nazik.activity;

import android.support.v4.app.Fragment;

import com.symevik.nazik.fragment.SignUpFragment;

/**
 * Hosts SignUpFragment, which reads its flags from this activity's intent.
 */
public class SignUpActivity extends SingleFragmentActivity {
    /**
     * No arguments are passed; the flags come only from the intent.
     */
    @Override
    protected Fragment createFragment() {
        return new SignUpFragment();
    }
}
