package com.symevik.nazik.activity;

import android.support.v4.app.Fragment;

import com.symevik.nazik.fragment.ChatFragment;

/**
 * Hosts ChatFragment, which reads the vendor from this activity's intent.
 */
public class ChatActivity extends SingleFragmentActivity {
    /**
     * No fragment arguments; the vendor travels only in this activity's intent.
     */
    @Override
    protected Fragment createFragment() {
        return new ChatFragment();
    }
}
