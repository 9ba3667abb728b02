/*
 * Robolectric tests for the navigation drawer, the settings screen, the terms page, the FAQ list,
 * the contact form, and what an expired session does on the settings and contact screens. Each
 * test runs against a TestBackend started in setUp. It opens a screen with open() and drives its
 * views with clicks and editor actions. It then moves the paused main looper on with idle() or
 * slide() and checks the started intents, toasts, snackbars, the shared session, and the rows the
 * backend stored. Session setup and several checks come from HomeJobsTest helpers. Tests that
 * create no session check what a guest sees.
 */
package com.symevik.nazik;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.github.ornolfr.ratingview.RatingView;
import com.google.gson.JsonObject;
import com.symevik.nazik.activity.CartFirstActivity;
import com.symevik.nazik.activity.CategoryActivity;
import com.symevik.nazik.activity.ContactUs2Activity;
import com.symevik.nazik.activity.FAQActivity;
import com.symevik.nazik.activity.FavouriteTabActivity;
import com.symevik.nazik.activity.NotificationActivity;
import com.symevik.nazik.activity.ProfileActivity;
import com.symevik.nazik.activity.PromotionActivity;
import com.symevik.nazik.activity.SearchActivity;
import com.symevik.nazik.activity.SettingsActivity;
import com.symevik.nazik.activity.SignInActivity;
import com.symevik.nazik.activity.SignUpActivity;
import com.symevik.nazik.activity.StoresActivity;
import com.symevik.nazik.activity.TermsAndConditionsActivity;
import com.symevik.nazik.fragment.NavigationDrawerFragment;
import com.symevik.nazik.util.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import static com.symevik.nazik.HomeJobsTest.lastStarted;
import static com.symevik.nazik.HomeJobsTest.layout;
import static com.symevik.nazik.HomeJobsTest.newUserSession;
import static com.symevik.nazik.HomeJobsTest.serverRow;
import static com.symevik.nazik.HomeJobsTest.snackbar;
import static com.symevik.nazik.HomeJobsTest.waitRunning;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The navigation drawer, settings, terms, FAQ, contact us and an expired session there. */
@RunWith(RobolectricTestRunner.class)
public class DrawerSettingsJobsTest {

    @Before
    public void setUp() {
        // Runs before every test, so each test talks to a started TestBackend before it opens any
        // screen.
        TestBackend.start();
    }

    private static SessionManager session() {
        // The tests read and change the app's session through this, for example isArabic,
        // isLoggedIn, setIsArabic and createLoginSession.
        return SessionManager.get(RuntimeEnvironment.getApplication());
    }

    private static void idle(long millis) {
        // Runs every main-looper task due within the given span. For example, idle(600) runs
        // anything posted with a delay of up to 600 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the drawer's slide run: DrawerLayout moves on computeScroll, which only drawing calls. */
    private static void slide(Activity activity) {
        // The 1080x1920 bitmap is only a drawing target; drawing the decor view into it is what
        // reaches DrawerLayout's computeScroll.
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888));
        // 60 frames of 20 ms give 1200 ms of looper time, with a draw after each step. That is
        // enough for a full open or close animation, and the isDrawerOpen asserts after each slide
        // depend on it.
        for (int frame = 0; frame < 60; frame++) {
            idle(20);
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    private static <T extends Activity> T open(Class<T> activityClass) {
        // setup() takes the activity through create, start, postCreate, resume and visible, so its
        // views are attached and can be clicked at once.
        return Robolectric.buildActivity(activityClass).setup().get();
    }

    // ------------------------------------------------------------ navigation drawer

    @Test
    public void eachDrawerRowClosesTheDrawerThenOpensItsScreen() {
        // A signed-in session makes the user-only rows, such as profile and cart, visible and
        // clickable.
        newUserSession();
        SettingsActivity activity = open(SettingsActivity.class);
        layout(activity);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawerLayout);
        // A LinkedHashMap keeps insertion order, so the rows are tapped in the listed order and
        // the settings row comes last.
        Map<Integer, Class<?>> rows = new LinkedHashMap<>();
        rows.put(R.id.linearPromotions, PromotionActivity.class);
        rows.put(R.id.linearStores, StoresActivity.class);
        rows.put(R.id.linearSearch, SearchActivity.class);
        rows.put(R.id.linearCategories, CategoryActivity.class);
        rows.put(R.id.linearMyProfile, ProfileActivity.class);
        rows.put(R.id.linearNotifications, NotificationActivity.class);
        rows.put(R.id.linearFAQ, FAQActivity.class);
        rows.put(R.id.linearContactUs, ContactUs2Activity.class);
        rows.put(R.id.linearFavourite, FavouriteTabActivity.class);
        rows.put(R.id.linearMyCart, CartFirstActivity.class);
        rows.put(R.id.linearSettings, SettingsActivity.class);
        for (Map.Entry<Integer, Class<?>> row : rows.entrySet()) {
            // Tapping the title opens the drawer; slide runs the animation until isDrawerOpen
            // reports true.
            activity.getTxtScreenTitle().performClick();
            slide(activity);
            assertTrue(drawer.isDrawerOpen(GravityCompat.START));
            activity.findViewById(row.getKey()).performClick();
            // Nothing has started right after the row tap: the screen opens only once the drawer
            // has closed, which the next slide drives.
            assertNull(lastStarted());
            slide(activity);
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
            // getNextStartedActivity takes this intent off the recorded queue, so later passes of
            // the loop do not see it again.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(row.getValue().getName(), started.getComponent().getClassName());
            // Below every other row's screen lies the home screen, where Back returns.
            Intent below = lastStarted();
            // The categories row opens the home screen itself, in a cleared new task, so no screen
            // lies beneath it. Every other row expects CategoryActivity beneath it.
            if (row.getValue() == CategoryActivity.class) {
                assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());
                assertNull(below);
            } else {
                assertEquals(CategoryActivity.class.getName(), below.getComponent().getClassName());
            }
        }
    }

    @Test
    public void guestAndSignedInUserSeeTheirOwnDrawerRows() {
        // Five rows show only to a signed-in user, and six show to everyone; the sign-up row shows
        // only to a guest.
        int[] userOnly = {R.id.linearMyProfile, R.id.linearNotifications, R.id.linearContactUs, R.id.linearFavourite, R.id.linearMyCart};
        int[] everyone = {R.id.linearPromotions, R.id.linearStores, R.id.linearSearch, R.id.linearCategories, R.id.linearFAQ, R.id.linearSettings};

        Activity guest = open(SettingsActivity.class);
        assertEquals(View.VISIBLE, guest.findViewById(R.id.linearSignUp).getVisibility());
        for (int id : userOnly) {
            assertEquals(View.GONE, guest.findViewById(id).getVisibility());
        }
        for (int id : everyone) {
            assertEquals(View.VISIBLE, guest.findViewById(id).getVisibility());
        }
        guest.findViewById(R.id.linearSignUp).performClick();
        // One second of looper time lets any delayed start from the tap run before the intent
        // queue is read.
        idle(1000);
        Intent signUp = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), signUp.getComponent().getClassName());
        // The default is true, so this passes only when the extra is present and false.
        assertFalse(signUp.getBooleanExtra("com.symevik.gomall.IS_FROM_SPLASH", true));

        // The same screen is then checked again with a signed-in session.
        newUserSession();
        Activity user = open(SettingsActivity.class);
        assertEquals(View.GONE, user.findViewById(R.id.linearSignUp).getVisibility());
        for (int id : userOnly) {
            assertEquals(View.VISIBLE, user.findViewById(id).getVisibility());
        }
        for (int id : everyone) {
            assertEquals(View.VISIBLE, user.findViewById(id).getVisibility());
        }
    }

    @Test
    public void aDrawerRowTappedAsTheScreenGoesOpensNothing() {
        // No session is created here; the drawer fragment is added by hand so its rows can be
        // reached from the fragment's own view.
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        NavigationDrawerFragment drawer = new NavigationDrawerFragment();
        // commitNow adds the fragment at once, so getView() below is not null.
        screen.get().getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, drawer).commitNow();
        drawer.getView().findViewById(R.id.linearSearch).performClick();
        // The screen is paused, stopped and destroyed right after the tap. The following second of
        // looper time would run any start that was still pending, and none may happen.
        screen.pause().stop().destroy();
        idle(1000);
        assertNull(lastStarted());
    }

    // ------------------------------------------------------------ settings and terms

    @Test
    public void arabicSwitchStoresTheLanguageRelaunchesAndLaterCallsAskForArabic() {
        Activity settings = open(SettingsActivity.class);
        // Toggling the switch stores the language; the 600 ms idle lets the delayed relaunch into
        // a cleared sign-in task run.
        settings.findViewById(R.id.switchArabic).performClick();
        idle(600);
        assertTrue(session().isArabic());
        Intent relaunch = lastStarted();
        assertEquals(SignInActivity.class.getName(), relaunch.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, relaunch.getFlags());

        final Activity faq = open(FAQActivity.class);
        // An FAQ screen opened afterwards must show the Arabic question from the backend, which
        // shows that later calls ask for Arabic.
        TestBackend.waitFor(() -> TestBackend.visibleTexts(faq).contains("كيف أدفع؟"));

        settings = open(SettingsActivity.class);
        // A second toggle switches the language back off and relaunches sign-in again.
        settings.findViewById(R.id.switchArabic).performClick();
        idle(600);
        assertFalse(session().isArabic());
        assertEquals(SignInActivity.class.getName(), lastStarted().getComponent().getClassName());
    }

    @Test
    public void feedbackWithAStarRatingIsSentAndThankedAndAnEmptyOneIsRefused() {
        // The new user's id, as a string, is what the stored feedback row is looked up by.
        final String uid = String.valueOf(newUserSession());
        final Activity activity = open(SettingsActivity.class);
        final EditText feedback = (EditText) activity.findViewById(R.id.edtAppFeedback);
        // Done with no text only shows the toast; nothing is sent.
        feedback.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Feedback cannot be empty", ShadowToast.getTextOfLatestToast());

        feedback.setText("Lovely app, quick delivery");
        ((RatingView) activity.findViewById(R.id.ratingView)).setRating(5f);
        // With text and a five-star rating, Done sends the feedback. waitRunning polls until the
        // snackbar shows the thanks.
        feedback.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitRunning(() -> "Thank you for the feedback".equals(snackbar(activity)), () -> snackbar(activity));
        // The field is emptied after a successful send.
        assertEquals("", feedback.getText().toString());
        JsonObject stored = serverRow("feedback", "userId", uid);
        assertEquals("Lovely app, quick delivery", stored.get("review").getAsString());
        // The rating is stored as a number; a tolerance of 0 demands exactly 5.0.
        assertEquals(5.0, stored.get("rating").getAsDouble(), 0);
    }

    @Test
    public void aGuestSeesNoFeedbackAndTheTermsRowOpensTheTerms() {
        Activity activity = open(SettingsActivity.class);
        // No session exists here, so the feedback block is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.relativeFeedback).getVisibility());
        activity.findViewById(R.id.relativeTermsAndConditions).performClick();
        // The terms screen starts straight from the click, without any looper time.
        assertEquals(TermsAndConditionsActivity.class.getName(), lastStarted().getComponent().getClassName());
    }

    @Test
    public void termsShowTheAssetPageOfTheSessionLanguage() throws Exception {
        Activity english = open(TermsAndConditionsActivity.class);
        // With the session in English, the web view loads the English asset page; after
        // setIsArabic(true), a newly opened screen loads the Arabic one.
        assertEquals("file:///android_asset/nazik_en.htm", shadowOf((WebView) english.findViewById(R.id.webView)).getLastLoadedUrl());
        session().setIsArabic(true);
        Activity arabic = open(TermsAndConditionsActivity.class);
        assertEquals("file:///android_asset/nazik_ar.htm", shadowOf((WebView) arabic.findViewById(R.id.webView)).getLastLoadedUrl());
        // Each page must exist in the assets and hold at least one byte: read() returns -1 only at
        // the end of the stream.
        for (String page : new String[]{"nazik_en.htm", "nazik_ar.htm"}) {
            try (InputStream in = arabic.getAssets().open(page)) {
                assertTrue(in.read() >= 0);
            }
        }
    }

    // ------------------------------------------------------------ FAQ

    @Test
    public void faqListsTheServerQuestionsAndATapShowsAndHidesTheAnswer() {
        final Activity activity = open(FAQActivity.class);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerViewFAQ);
        // The adapter is set only once the server reply arrives, so its count can be read only
        // after this.
        TestBackend.waitFor(() -> list.getAdapter() != null);
        // Laying out makes the RecyclerView bind its rows, which
        // findViewHolderForAdapterPosition(0) needs.
        layout(activity);
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertTrue(TestBackend.visibleTexts(activity).contains("How do I pay?"));
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        ExpandableRelativeLayout answer = (ExpandableRelativeLayout) row.findViewById(R.id.expandableLayoutAnswer);
        // Answers start collapsed; each tap on the question row toggles its answer.
        assertFalse(answer.isShown());

        row.findViewById(R.id.linearQuestion).performClick();
        assertTrue(answer.isShown());
        assertTrue(TestBackend.visibleTexts(activity).contains("By card or cash on delivery where the vendor offers it."));
        row.findViewById(R.id.linearQuestion).performClick();
        assertFalse(answer.isShown());
    }

    // ------------------------------------------------------------ contact us

    @Test
    public void contactUsValidatesEachFieldThenSendsThanksAndClears() {
        final String uid = String.valueOf(newUserSession());
        final Activity activity = open(ContactUs2Activity.class);
        // The four fields, in the order the steps below index them.
        EditText[] fields = {(EditText) activity.findViewById(R.id.edtName), (EditText) activity.findViewById(R.id.edtEmail),
                (EditText) activity.findViewById(R.id.edtPhone), (EditText) activity.findViewById(R.id.edtMessage)};
        // Each step: the field to fill (its index), its text, and the message the submit then shows.
        String[][] steps = {
                {"-1", null, "Name cannot be empty"},
                {"0", "Ali", "Name is too short"},
                {"0", "Ali Hassan", "Email cannot be empty"},
                {"1", "ali@", "Enter a valid email"},
                {"1", "ali@example.com", "Phone number cannot be empty"},
                {"2", "+96550009999", "Message cannot be empty"},
                {"3", "Please add more sweets shops.", "Thank you, we will contact you soon"}};
        // The first step fills nothing and submits the empty form. Each later step fills one
        // field, so every submit fails at the next check in turn: name empty, name too short,
        // email empty, email malformed, phone empty, message empty. Only the last step sends the
        // form.
        for (final String[] step : steps) {
            if (step[1] != null) {
                fields[Integer.parseInt(step[0])].setText(step[1]);
            }
            activity.findViewById(R.id.btnSubmit).performClick();
            // A collection while the new snackbar waits for the shown one to leave must not lose it.
            System.gc();
            // Each step waits for its own message before the next field is filled.
            waitRunning(() -> step[2].equals(snackbar(activity)), () -> snackbar(activity));
        }
        // A successful send empties every field.
        for (EditText field : fields) {
            assertEquals("", field.getText().toString());
        }
        // The stored row holds the last value entered in each field.
        JsonObject stored = serverRow("contacts", "userId", uid);
        assertEquals("Ali Hassan", stored.get("name").getAsString());
        assertEquals("ali@example.com", stored.get("email").getAsString());
        assertEquals("+96550009999", stored.get("phone").getAsString());
        assertEquals("Please add more sweets shops.", stored.get("message").getAsString());
    }

    // ------------------------------------------------------------ expired session

    private static void expireSession() {
        // Signs in the seeded account, then writes a session whose token carries System.nanoTime()
        // and so changes on every call; the test expects the backend to refuse it as unauthorized.
        TestBackend.signIn("omar@example.com", "secret2");
        session().createLoginSession(2, "Omar Khaled", "omar@example.com", "", "expired-" + System.nanoTime(), "{}");
    }

    private static void assertLoggedOutWithMessage() {
        // An unauthorized reply must show this toast, end the session and start sign-in.
        assertEquals("Unauthorized request, please sign in again", ShadowToast.getTextOfLatestToast());
        assertFalse(session().isLoggedIn());
        assertEquals(SignInActivity.class.getName(), lastStarted().getComponent().getClassName());
    }

    @Test
    public void anExpiredSessionOnSettingsOrContactUsShowsUnauthorizedAndLogsOut() {
        // On settings, sending non-empty feedback is the call that meets the expired token.
        expireSession();
        Activity settings = open(SettingsActivity.class);
        EditText feedback = (EditText) settings.findViewById(R.id.edtAppFeedback);
        feedback.setText("Nice");
        feedback.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TestBackend.waitFor(() -> !session().isLoggedIn());
        assertLoggedOutWithMessage();

        // The session is expired again, because the first refusal logged it out.
        expireSession();
        Activity contact = open(ContactUs2Activity.class);
        ((EditText) contact.findViewById(R.id.edtName)).setText("Omar Khaled");
        ((EditText) contact.findViewById(R.id.edtEmail)).setText("omar@example.com");
        ((EditText) contact.findViewById(R.id.edtPhone)).setText("+96550000002");
        ((EditText) contact.findViewById(R.id.edtMessage)).setText("Hello");
        // All four fields are valid, so the form passes its checks and the request reaches the
        // backend.
        contact.findViewById(R.id.btnSubmit).performClick();
        TestBackend.waitFor(() -> !session().isLoggedIn());
        assertLoggedOutWithMessage();
    }
}
