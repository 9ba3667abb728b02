/*
 * Robolectric tests that drive the sign-in, sign-up and forgot-password screens by typing into
 * their fields and clicking their buttons, then check the intents they start, the values
 * SessionManager stores and the answers TestBackend gives. Steps that wait on a server reply poll
 * with TestBackend.waitFor. Snackbar messages are polled by assertSnackbar instead of being read
 * at once. Whether the server really accepts a stored token, or really holds a new account, is
 * checked by calling its login and profile endpoints directly. The tests that refuse input then
 * confirm that nothing was stored and no screen was started.
 */
package com.symevik.nazik;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.symevik.nazik.activity.CategoryActivity;
import com.symevik.nazik.activity.ForgotPasswordActivity;
import com.symevik.nazik.activity.SignInActivity;
import com.symevik.nazik.activity.SignUpActivity;
import com.symevik.nazik.util.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs of the start screen: sign in, sign up, forgot password and explore, run through
 * the activities against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Only these two bits are compared, by masking the started intent's flags with them, so any
     * other flags an activity adds do not fail the check.
     */
    private static final int HOME_FLAGS = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;

    @Before
    public void setUp() {
        TestBackend.start();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void signInStoresTheSessionAndOpensHome() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // text is typed into them.
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        type(activity, R.id.edtEmail, "sara@example.com");
        type(activity, R.id.edtPassword, "secret1");
        activity.findViewById(R.id.btnSignIn).performClick();
        // Blocks until the activity has started another screen and returns that intent.
        Intent home = waitForStart(activity);

        assertEquals(CategoryActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(HOME_FLAGS, home.getFlags() & HOME_FLAGS);
        SessionManager session = SessionManager.get(activity);
        assertTrue(session.isLoggedIn());
        assertEquals("sara@example.com", session.getEmail());
        // The stored token is one the server accepts, and it is sara's.
        assertEquals(login("sara@example.com", "secret1").get("name").getAsString(), profileName(session.getAccessToken()));
        // Play services is not available under Robolectric: no push registration is started, and
        // its resolution dialog is offered instead.
        assertNull(shadowOf(activity).getNextStartedService());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void signInFromAnotherScreenFinishesBackToIt() {
        // The isNotLoggedIn extra marks sign-in as opened from another screen; in that mode this
        // test expects no Explore text and a hidden back arrow.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignInActivity.class).putExtra("isNotLoggedIn", true);
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class, intent).setup().get();
        assertFalse(TestBackend.visibleTexts(activity).contains("Explore"));
        assertEquals(View.GONE, activity.findViewById(R.id.imgBack).getVisibility());

        type(activity, R.id.edtEmail, "omar@example.com");
        type(activity, R.id.edtPassword, "secret2");
        activity.findViewById(R.id.btnSignIn).performClick();
        // In this mode a successful sign-in finishes the activity instead of opening home, so the
        // wait ends when isFinishing turns true.
        TestBackend.waitFor(activity::isFinishing);

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(login("omar@example.com", "secret2").get("name").getAsString(), profileName(SessionManager.get(activity).getAccessToken()));
    }

    @Test
    public void aLaunchWithAStoredSessionOpensHomeUnlessSentToSignIn() {
        // After this call a stored session exists, and the launch below is expected to detect it.
        TestBackend.newUser("Nadia Saleh");
        SignInActivity launch = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // No wait is needed here: the redirect to home is already recorded once setup() returns.
        Intent home = shadowOf(launch).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(HOME_FLAGS, home.getFlags() & HOME_FLAGS);
        assertTrue(launch.isFinishing());

        // With isNotLoggedIn set, the stored session is ignored and sign-in stays open.
        Intent sent = new Intent(RuntimeEnvironment.getApplication(), SignInActivity.class).putExtra("isNotLoggedIn", true);
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, sent).setup().get();
        assertFalse(signIn.isFinishing());
        assertNull(shadowOf(signIn).getNextStartedActivity());
    }

    @Test
    public void signUpStoresTheNewUserOnTheServerAndOpensHome() {
        // A new address each time, so sign-up never meets the taken-email refusal.
        String email = newEmail();
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        fillSignUp(activity, "Nadia Salem", email, "55501234", "secret9", "secret9");
        activity.findViewById(R.id.btnSignUp).performClick();
        Intent home = waitForStart(activity);

        assertEquals(CategoryActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(HOME_FLAGS, home.getFlags() & HOME_FLAGS);
        SessionManager session = SessionManager.get(activity);
        assertEquals(email, session.getEmail());
        // The token the app stored must make the server's profile call answer with the new user's
        // name.
        assertEquals("Nadia Salem", profileName(session.getAccessToken()));
        // The server now holds the user: the new email and password sign in.
        assertEquals("Nadia Salem", login(email, "secret9").get("name").getAsString());
    }

    @Test
    public void forgotPasswordFromSignInShowsTheAnswerForAKnownAndAnUnknownEmail() {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // The intent it starts is then used to build the forgot-password activity, so any extras
        // it carries reach that screen.
        signIn.findViewById(R.id.forget_password_layout).performClick();
        Intent forgot = shadowOf(signIn).getNextStartedActivity();
        assertEquals(ForgotPasswordActivity.class.getName(), forgot.getComponent().getClassName());

        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class, forgot).setup().get();
        final TextView message = (TextView) activity.findViewById(R.id.txtMessage);
        type(activity, R.id.edtEmail, "sara@example.com");
        activity.findViewById(R.id.btnSend).performClick();
        // The second request below waits for its own prefix because the message view still holds
        // this first answer, so a plain non-empty check would pass at once.
        TestBackend.waitFor(() -> message.length() > 0);
        assertEquals("Please check your email to reset your password.", message.getText().toString());

        type(activity, R.id.edtEmail, "nobody@example.com");
        activity.findViewById(R.id.btnSend).performClick();
        TestBackend.waitFor(() -> message.getText().toString().startsWith("No account"));
        assertEquals("No account with this email", message.getText().toString());
    }

    @Test
    public void exploreOpensHomeAsANewTaskAndBackLeaves() {
        // Both screens carry the Explore link and the back arrow, so one loop checks both.
        Activity[] screens = {
                Robolectric.buildActivity(SignInActivity.class).setup().get(),
                Robolectric.buildActivity(SignUpActivity.class).setup().get()};
        for (Activity activity : screens) {
            // getNextStartedActivity consumes the recorded intent, so each pass only sees the
            // start made by its own click.
            activity.findViewById(R.id.txtExplore).performClick();
            Intent home = shadowOf(activity).getNextStartedActivity();
            assertEquals(CategoryActivity.class.getName(), home.getComponent().getClassName());
            assertEquals(HOME_FLAGS, home.getFlags() & HOME_FLAGS);

            activity.findViewById(R.id.imgBack).performClick();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void alreadyHaveAnAccountOpensSignInPassingTheFlowOn() {
        // Without the extra, sign-up opens sign-in without that extra and stays open beneath it.
        SignUpActivity plain = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        plain.findViewById(R.id.txtAlreadyHaveAcount).performClick();
        Intent signIn = shadowOf(plain).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
        assertFalse(signIn.getBooleanExtra("isNotLoggedIn", false));
        assertFalse(plain.isFinishing());
        // Opened as the launch flow, sign in still offers Explore.
        SignInActivity opened = Robolectric.buildActivity(SignInActivity.class, signIn).setup().get();
        assertTrue(TestBackend.visibleTexts(opened).contains("Explore"));

        // With the extra, sign-up passes isNotLoggedIn on to sign-in and finishes itself.
        Intent fromOther = new Intent(RuntimeEnvironment.getApplication(), SignUpActivity.class).putExtra("isNotLoggedIn", true);
        SignUpActivity other = Robolectric.buildActivity(SignUpActivity.class, fromOther).setup().get();
        other.findViewById(R.id.txtAlreadyHaveAcount).performClick();
        signIn = shadowOf(other).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
        assertTrue(signIn.getBooleanExtra("isNotLoggedIn", false));
        assertTrue(other.isFinishing());
    }

    // ------------------------------------------------------------------ rules and refusals

    @Test
    public void signInValidatesEachFieldBeforeAnyRequest() {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // One row for each field rule, and each row passes the rules checked before it, so only
        // the intended message can appear.
        String[][] cases = {
                {"", "secret1", "Email cannot be empty"},
                {"sara@example", "secret1", "Enter a valid email"},
                {"sara@example.com", "  ", "Password cannot be empty"}};
        for (String[] c : cases) {
            type(activity, R.id.edtEmail, c[0]);
            type(activity, R.id.edtPassword, c[1]);
            activity.findViewById(R.id.btnSignIn).performClick();
            // Waits for each message in turn, because a new snackbar only appears after the one
            // before it leaves.
            assertSnackbar(activity, c[2]);
        }
        assertFalse(SessionManager.get(activity).isLoggedIn());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void signInWithWrongCredentialsShowsTheServerMessage() {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        type(activity, R.id.edtEmail, "sara@example.com");
        type(activity, R.id.edtPassword, "wrong-password");
        activity.findViewById(R.id.btnSignIn).performClick();
        // Waits for the server's refusal text; the dialog check after it expects the latest dialog
        // to be gone once the reply is shown.
        TestBackend.waitFor(() -> TestBackend.visibleTexts(activity).contains("Invalid email or password"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        assertFalse(SessionManager.get(activity).isLoggedIn());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void signUpValidatesTheFieldsInOrder() {
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        String email = newEmail();
        // Ordered like the screen's checks: "Nadi" (4 letters) is too short while "Nadia" (5)
        // passes, and "abc12" (5 characters) fails the 6-character minimum that "secret9" (7)
        // meets.
        String[][] cases = {
                {"", email, "555", "secret9", "secret9", "Name cannot be empty"},
                {"Nadi", email, "555", "secret9", "secret9", "Name is too short"},
                {"Nadia", "", "555", "secret9", "secret9", "Email cannot be empty"},
                {"Nadia", "nadia.example.com", "555", "secret9", "secret9", "Enter a valid email"},
                {"Nadia", email, "", "secret9", "secret9", "Phone number cannot be empty"},
                {"Nadia", email, "555", "", "", "Password cannot be empty"},
                {"Nadia", email, "555", "abc12", "abc12", "Password must be at least 6 characters"},
                {"Nadia", email, "555", "secret9", "", "Confirm password cannot be empty"},
                {"Nadia", email, "555", "secret9", "secret8", "Passwords do not match"}};
        for (String[] c : cases) {
            fillSignUp(activity, c[0], c[1], c[2], c[3], c[4]);
            activity.findViewById(R.id.btnSignUp).performClick();
            assertSnackbar(activity, c[5]);
        }
        // Nothing reached the server.
        assertFalse(TestBackend.call("POST", "login", credentials(email, "secret9"), null).get("status").getAsBoolean());
    }

    @Test
    public void signUpWithATakenEmailShowsTheServerMessage() {
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // sara's address is already on the server, so sign-up must be refused.
        fillSignUp(activity, "Another Sara", "sara@example.com", "555", "other99", "other99");
        activity.findViewById(R.id.btnSignUp).performClick();
        TestBackend.waitFor(() -> TestBackend.visibleTexts(activity).contains("This email is already registered"));

        assertFalse(SessionManager.get(activity).isLoggedIn());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // sara keeps her password.
        login("sara@example.com", "secret1");
    }

    @Test
    public void forgotPasswordChecksTheEmailBeforeSending() {
        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        TextView message = (TextView) activity.findViewById(R.id.txtMessage);
        // No wait is used: the empty-field and format checks set the message right away, with no
        // server call.
        activity.findViewById(R.id.btnSend).performClick();
        assertEquals("Email cannot be empty", message.getText().toString());
        type(activity, R.id.edtEmail, "sara.example.com");
        activity.findViewById(R.id.btnSend).performClick();
        assertEquals("Enter a valid email", message.getText().toString());
    }

    // ------------------------------------------------------------------ helpers

    private static String newEmail() {
        // System.nanoTime() makes the addresses differ between calls in one run.
        return "acct" + System.nanoTime() + "@example.com";
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void fillSignUp(Activity activity, String name, String email, String phone, String password, String confirm) {
        type(activity, R.id.edtName, name);
        type(activity, R.id.edtEmail, email);
        type(activity, R.id.edtPhoneNumber, phone);
        type(activity, R.id.edtPassword, password);
        type(activity, R.id.edtConfirmPassword, confirm);
    }

    private static Intent waitForStart(Activity activity) {
        final Intent[] started = new Intent[1];
        // waitFor keeps calling the lambda; the one-slot array lets the lambda hand back the
        // intent it found, since a lambda cannot assign a local variable.
        TestBackend.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private static String credentials(String email, String password) {
        // JSON body of the login call, built by joining strings.
        return "{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}";
    }

    /** The user the server signs in with these credentials (fails when it refuses them). */
    private static JsonObject login(String email, String password) {
        // A null token makes this an unauthenticated call.
        JsonObject reply = TestBackend.call("POST", "login", credentials(email, password), null);
        // On failure the whole reply is the assertion message, so the server's reason shows in the
        // test report.
        assertTrue(reply.toString(), reply.get("status").getAsBoolean());
        return reply.getAsJsonObject("response");
    }

    /** The name the server's profile call gives for the token (fails when the server refuses it). */
    private static String profileName(String token) {
        JsonObject reply = TestBackend.call("GET", "profile", null, token);
        assertTrue(reply.toString(), reply.get("status").getAsBoolean());
        return reply.getAsJsonObject("response").get("name").getAsString();
    }

    /** Asserts that the newest snackbar comes to show the text (after the one before it leaves). */
    private static void assertSnackbar(Activity activity, String expected) {
        String shown = null;
        // At most 40 steps of 50 ms, so 2 seconds of main-looper time; it stops early once the
        // newest snackbar shows the expected text.
        for (int step = 0; step < 40 && !expected.equals(shown); step++) {
            // Advances the main looper's clock, so snackbar animations and display timeouts run
            // during the wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            List<TextView> bars = new ArrayList<>();
            collectSnackbars(activity.getWindow().getDecorView(), bars);
            // The last snackbar found in view order is taken as the newest; with none on screen
            // the value is null.
            shown = bars.isEmpty() ? null : bars.get(bars.size() - 1).getText().toString();
        }
        assertEquals(expected, shown);
    }

    private static void collectSnackbars(View view, List<TextView> bars) {
        // Id of the support library's snackbar text view, which is how a snackbar is told apart
        // from the screen's own text views.
        if (view.getId() == android.support.design.R.id.snackbar_text) {
            bars.add((TextView) view);
        }
        // Depth-first over every child, so a snackbar nested in any layout is found.
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectSnackbars(group.getChildAt(i), bars);
            }
        }
    }
}
