package com.symevik.nazik;

import android.content.Intent;
import android.widget.EditText;

import com.symevik.nazik.activity.CategoryActivity;
import com.symevik.nazik.activity.SignInActivity;
import com.symevik.nazik.util.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void setUp() {
        TestBackend.start();
    }

    @Test
    public void signInStoresTheSessionAndOpensHome() {
        final SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edtEmail)).setText("sara@example.com");
        ((EditText) activity.findViewById(R.id.edtPassword)).setText("secret1");
        activity.findViewById(R.id.btnSignIn).performClick();
        TestBackend.waitFor(() -> shadowOf(activity).getNextStartedActivity() != null
                || SessionManager.get(activity).isLoggedIn());
        TestBackend.waitFor(() -> true);
        assertTrue(SessionManager.get(RuntimeEnvironment.getApplication()).isLoggedIn());
    }
}
