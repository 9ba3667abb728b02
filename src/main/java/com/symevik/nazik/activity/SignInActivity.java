package com.symevik.nazik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.symevik.nazik.fragment.SignInFragment;
import com.symevik.nazik.util.SessionManager;

/**
 * Launch screen; hosts SignInFragment, which reads its flags from this activity's intent. A launch
 * with a stored session, not sent here by "isNotLoggedIn", goes on to the home screen.
 */
public class SignInActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new SignInFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isNotLoggedIn extra keeps this screen open despite a stored session.
        if (SessionManager.get(this).isLoggedIn() && !getIntent().getBooleanExtra("isNotLoggedIn", false)) {
            Intent intent = new Intent(this, CategoryActivity.class);
            // Clearing the task means back from the home screen leaves the app instead of
            // returning here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }
}
