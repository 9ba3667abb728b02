/*
 * Exercises the reviews, contact and chat screens under Robolectric against the local test backend
 * that setUp starts. Each test opens a screen through a helper, idles the main looper with
 * TestBackend.waitFor until the network reply has been handled, and then checks the visible texts,
 * dialogs, toasts and started intents. It reads the server's state back with TestBackend.call or
 * serverTable. The session lives in SessionManager, so newUser or signIn must run before a screen
 * opens for it to act as a signed-in user; otherwise it acts as a guest.
 */
package com.symevik.nazik;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.github.ornolfr.ratingview.RatingView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.symevik.nazik.activity.ChatActivity;
import com.symevik.nazik.activity.ContactUsActivity;
import com.symevik.nazik.activity.ReviewsActivity;
import com.symevik.nazik.activity.SignInActivity;
import com.symevik.nazik.activity.SignUpActivity;
import com.symevik.nazik.util.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reviews of a vendor or a product, contact a vendor, chat with a vendor. */
@RunWith(RobolectricTestRunner.class)
public class ReviewsChatJobsTest {

    @Before
    public void setUp() {
        // Starts the server on first use only and clears the static SnackbarManager each time, so
        // every test talks to the same server with no snackbar left queued.
        TestBackend.start();
    }

    // ------------------------------------------------------------ reviews

    @Test
    public void vendorReviewsShowTheHeaderFromTheExtrasAndTheReviewsFromTheServer() {
        // reviews() returns only after the loading indicator hides, so the server's list is
        // already on screen.
        ReviewsActivity a = reviews(101, false);
        // Asks for the same page and limit as the screen does, so the expected count and texts
        // match what the screen received.
        JsonArray server = TestBackend.call("GET", "vendor_review/101?page=1&limit=1000", null, null).getAsJsonArray("response");
        // 4.5 comes from the "rating" extra that reviews() passes, not from the server, and is
        // compared within 0.01.
        assertEquals(4.5f, ((RatingView) a.findViewById(R.id.reivew_rating)).getRating(), 0.01);
        // The count is checked against the size of the server list rather than against the
        // total_reviews extra.
        assertEquals(String.valueOf(server.size()), ((TextView) a.findViewById(R.id.review_count)).getText().toString());
        List<String> texts = TestBackend.visibleTexts(a);
        for (JsonElement review : server) {
            // Passing texts.toString() as the message shows everything that was visible when an
            // assertion fails.
            assertTrue(texts.toString(), texts.contains(review.getAsJsonObject().get("review").getAsString()));
            assertTrue(texts.toString(), texts.contains(review.getAsJsonObject().get("name").getAsString()));
        }
        // A known review of vendor 101 is named here, so an empty server list cannot pass the loop
        // above with no checks.
        assertTrue(texts.contains("Lovely fresh roses."));

        // The same screen for a product.
        texts = TestBackend.visibleTexts(reviews(201, true));
        // Product 201 must show its own review and none of vendor 101's.
        assertTrue(texts.toString(), texts.contains("Good value.") && !texts.contains("Lovely fresh roses."));

        // An id the server does not know shows the server's own message.
        ReviewsActivity unknown = reviews(9999, false);
        assertTrue(TestBackend.visibleTexts(unknown).contains("Vendor not found"));
    }

    @Test
    public void aReviewWithTextIsSentAndTheListReloadsAndAnEmptyOneSendsNothing() {
        // A session must exist first; a guest's tap on the write button opens sign-up instead, as
        // tested below.
        TestBackend.newUser("Lina Fares");
        ReviewsActivity a = reviews(103, false);
        // Vendor 103 starts with no reviews, so the one sent below becomes the only row.
        TestBackend.waitFor(() -> TestBackend.visibleTexts(a).contains("No reviews yet"));
        a.findViewById(R.id.write_a_review).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        // Submitting with no rating and no text must neither close the popup nor open another
        // dialog.
        popup.findViewById(R.id.reivew_submit).performClick();
        assertTrue(popup.isShowing());
        assertEquals(popup, ShadowDialog.getLatestDialog());

        ((RatingView) popup.findViewById(R.id.reivew_popup_rating)).setRating(4f);
        ((EditText) popup.findViewById(R.id.review_edit_text)).setText("Great haircut");
        popup.findViewById(R.id.reivew_submit).performClick();
        // The list reloads after the server accepts the review, so its text on screen shows the
        // round trip is complete.
        TestBackend.waitFor(() -> TestBackend.visibleTexts(a).contains("Great haircut"));
        assertFalse(popup.isShowing());
        // Index 0 holds the new review because the list was empty before.
        JsonArray server = TestBackend.call("GET", "vendor_review/103", null, null).getAsJsonArray("response");
        assertEquals("Great haircut", server.get(0).getAsJsonObject().get("review").getAsString());
        // The author's name comes from the session that newUser stored, not from the form.
        assertEquals("Lina Fares", server.get(0).getAsJsonObject().get("name").getAsString());
    }

    /** The vendor favourite goes through the controller of single replies. */
    @Test
    public void favouriteTogglesTheVendorOrTheProductOnTheServer() {
        // The token is used to read the favourites back from the server.
        String token = TestBackend.newUser("Lina Fares");
        ReviewsActivity vendor = reviews(102, false);
        vendor.findViewById(R.id.review_favour).performClick();
        // Each click toggles the favourite; the test waits for the server first and for the icon
        // after.
        TestBackend.waitFor(() -> ProductJobsTest.favourites(token, "user_favourite_vendor").contains(102));
        waitForIcon(vendor, R.drawable.icon_favourite_active);
        vendor.findViewById(R.id.review_favour).performClick();
        TestBackend.waitFor(() -> !ProductJobsTest.favourites(token, "user_favourite_vendor").contains(102));
        waitForIcon(vendor, R.drawable.icon_favourite);

        // With isForProduct set, the same button writes to the product favourites in
        // user_favourite.
        ReviewsActivity product = reviews(205, true);
        product.findViewById(R.id.review_favour).performClick();
        TestBackend.waitFor(() -> ProductJobsTest.favourites(token, "user_favourite").contains(205));
        waitForIcon(product, R.drawable.icon_favourite_active);
    }

    @Test
    public void reviewsOpenedWithoutExtrasShowTheServersAnswer() {
        // With no id extra at all, the screen still loads and shows the server's error answer.
        ReviewsActivity a = open(ReviewsActivity.class, new Intent());
        TestBackend.waitFor(() -> TestBackend.visibleTexts(a).contains("Vendor not found"));
    }

    @Test
    public void aGuestIsSentToSignUpAndASignedInUserGetsTheContactForm() {
        // No session is stored before this, so the screen runs as a guest.
        ReviewsActivity guest = reviews(101, false);
        for (int id : new int[]{R.id.contact_us_btn, R.id.write_a_review, R.id.review_favour}) {
            guest.findViewById(id).performClick();
            // getNextStartedActivity consumes the intent, so each pass of the loop checks the
            // intent of its own click.
            Intent next = shadowOf(guest).getNextStartedActivity();
            assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(next.getBooleanExtra("isNotLoggedIn", false));
        }

        // The same button opens the contact form once a user is signed in.
        TestBackend.newUser("Lina Fares");
        ReviewsActivity a = reviews(101, false);
        a.findViewById(R.id.contact_us_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.contact_us_send_btn).isShown());
    }

    // ------------------------------------------------------------ contact a vendor

    @Test
    public void contactFormSendsNameEmailPhoneAndMessageAndCloses() {
        TestBackend.newUser("Lina Fares");
        // ContactUsActivity shows its form as a dialog as soon as it starts, for the vendor in the
        // "id" extra.
        ContactUsActivity host = open(ContactUsActivity.class, new Intent().putExtra("id", 104));
        Dialog form = ShadowDialog.getLatestDialog();
        fill(form, "Lina Fares", "lina@example.com", "+96550009999", "Can you ship to Kuwait?");
        form.findViewById(R.id.contact_us_send_btn).performClick();
        // After the server accepts the message, the form closes and its host activity finishes.
        TestBackend.waitFor(() -> !form.isShowing());
        assertTrue(host.isFinishing());
        JsonObject stored = lastVendorContact();
        assertEquals(104, stored.get("vendorId").getAsInt());
        assertEquals("Lina Fares", stored.get("name").getAsString());
        assertEquals("lina@example.com", stored.get("email").getAsString());
        assertEquals("+96550009999", stored.get("phone").getAsString());
        assertEquals("Can you ship to Kuwait?", stored.get("message").getAsString());
    }

    @Test
    public void theContactButtonOfAProductsReviewsWritesToTheProductsVendor() {
        TestBackend.newUser("Lina Fares");
        // Takes the intent that the detail of product 205 starts for its reviews, so the extras
        // are the ones the app itself sends.
        Intent intent = ProductJobsTest.started(ProductJobsTest.detail(205), R.id.promo_detail_review_text_view, ReviewsActivity.class);
        open(ReviewsActivity.class, intent).findViewById(R.id.contact_us_btn).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        // An empty phone is accepted.
        fill(form, "Lina Fares", "lina@example.com", "", "Is the box fresh?");
        form.findViewById(R.id.contact_us_send_btn).performClick();
        TestBackend.waitFor(() -> !form.isShowing());
        // Product 205 belongs to vendor 104, so the message must be stored under 104.
        assertEquals(104, lastVendorContact().get("vendorId").getAsInt());
    }

    @Test
    public void contactFormRefusesABadEmailOrAnEmptyMessageAndKeepsItsInputOnAServerRefusal() {
        TestBackend.newUser("Lina Fares");
        // The row count before the attempts proves that the refused sends store nothing.
        int stored = TestBackend.serverTable("vendorContacts").size();
        Dialog form = contactForm(101);
        // "lina@" fails the email check; the next fill keeps a valid email and clears the message.
        fill(form, "Lina", "lina@", "", "Hello");
        form.findViewById(R.id.contact_us_send_btn).performClick();
        assertEquals("Please enter a valid email or type a message", ShadowToast.getTextOfLatestToast());
        fill(form, "Lina", "lina@example.com", "", "");
        form.findViewById(R.id.contact_us_send_btn).performClick();
        assertEquals("Please enter a valid email or type a message", ShadowToast.getTextOfLatestToast());
        // Neither refusal closes or reopens the form, so only one dialog has been shown.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(stored, TestBackend.serverTable("vendorContacts").size());

        // The server refuses vendor 9999; the form must stay open and keep what was typed.
        Dialog unknown = contactForm(9999);
        fill(unknown, "Lina", "lina@example.com", "", "Hello");
        unknown.findViewById(R.id.contact_us_send_btn).performClick();
        TestBackend.waitFor(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(unknown.isShowing());
        assertEquals("Hello", ((EditText) unknown.findViewById(R.id.contact_message)).getText().toString());
    }

    // ------------------------------------------------------------ chat

    @Test
    public void chatShowsTheHistoryFromTheServer() {
        // The seeded account already has a chat history with vendor 101.
        String token = TestBackend.signIn("sara@example.com", "secret1");
        ChatActivity a = chat(101);
        JsonArray history = TestBackend.call("GET", "msgs/101?page=1&limit=1000", null, token).getAsJsonArray("response");
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recyclerViewChat);
        // The adapter can stay null until the reply arrives, so the test waits for both it and the
        // full count.
        TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == history.size());
        List<String> texts = TestBackend.visibleTexts(a);
        // "Rose Garden" comes from the vendor-name extra that chat() sets for 101.
        assertTrue(texts.toString(), texts.contains("Rose Garden"));
        assertTrue(texts.toString(), texts.contains("Do you deliver on Fridays?") && texts.contains("No, Friday is our day off."));
    }

    @Test
    public void sendingAppendsTheMessageAndStoresItAndAnEmptyTextSendsNothing() {
        // A new user starts with an empty history, so the first stored message is at index 0.
        String token = TestBackend.newUser("Lina Fares");
        ChatActivity a = chat(102);
        TestBackend.waitFor(() -> TestBackend.visibleTexts(a).contains("No messages yet"));
        // Sending an empty field must show no dialog and store nothing.
        a.findViewById(R.id.imgSend).performClick();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertEquals(0, messages(token, 102).size());

        ((EditText) a.findViewById(R.id.edtMessage)).setText("Is the olive tree back?");
        a.findViewById(R.id.imgSend).performClick();
        // The field clears when the server has confirmed the message.
        TestBackend.waitFor(() -> ((EditText) a.findViewById(R.id.edtMessage)).getText().length() == 0);
        assertTrue(TestBackend.visibleTexts(a).contains("Is the olive tree back?"));
        assertFalse(TestBackend.visibleTexts(a).contains("No messages yet"));
        assertEquals("Is the olive tree back?", messages(token, 102).get(0).getAsJsonObject().get("msg").getAsString());
    }

    @Test
    public void refreshReloadsTheHistory() {
        String token = TestBackend.newUser("Lina Fares");
        ChatActivity a = chat(103);
        TestBackend.waitFor(() -> TestBackend.visibleTexts(a).contains("No messages yet"));
        // The message is stored directly on the server, bypassing the app, so only a reload can
        // bring it onto the screen.
        TestBackend.call("PUT", "msgs", "{\"vendorId\":103,\"msg\":\"Sent from the web\"}", token);
        a.findViewById(R.id.imgRefresh).performClick();
        // Advances the main looper clock by 30 ms so that tasks the click posted with a delay can
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        TestBackend.waitFor(() -> TestBackend.visibleTexts(a).contains("Sent from the web"));
    }

    @Test
    public void aStaleTokenInTheChatLogsOut() {
        // A session whose token the server does not accept.
        SessionManager.get(RuntimeEnvironment.getApplication()).createLoginSession(1, "Sara Ahmed", "sara@example.com", "", "stale", "{}");
        chat(101);
        TestBackend.waitFor(() -> !SessionManager.get(RuntimeEnvironment.getApplication()).isLoggedIn());
        assertEquals("Unauthorized request, please sign in again", ShadowToast.getTextOfLatestToast());
        // The sign-in screen is read from the application's shadow rather than the activity's.
        assertEquals(SignInActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    // ------------------------------------------------------------ helpers

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() drives the activity through create, start and resume before returning it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The reviews screen as the vendor profile opens it, or for a product as the detail does. */
    private static ReviewsActivity reviews(int id, boolean product) {
        // The extras mirror those of the vendor profile; only rating 4.5 is checked, by the first
        // test.
        final ReviewsActivity a = open(ReviewsActivity.class, new Intent().putExtra("id", id).putExtra("isForProduct", product)
                .putExtra("vendor_image", "").putExtra("country", "").putExtra("rating", 4.5f)
                .putExtra("total_reviews", 7).putExtra("isOpen", true).putExtra("is_favourite", false));
        // The loading indicator hides once the reviews reply has been handled.
        TestBackend.waitFor(() -> a.findViewById(R.id.avloadingIndicatorView).getVisibility() != View.VISIBLE);
        return a;
    }

    private static Dialog contactForm(int vendorId) {
        // The activity shows the form while it starts, so the latest dialog is that form.
        open(ContactUsActivity.class, new Intent().putExtra("id", vendorId));
        Dialog form = ShadowDialog.getLatestDialog();
        assertTrue(form.isShowing());
        return form;
    }

    /**
     * Every field is overwritten, so a second call replaces all of the earlier input.
     */
    private static void fill(Dialog form, String name, String email, String phone, String message) {
        ((EditText) form.findViewById(R.id.contact_name)).setText(name);
        ((EditText) form.findViewById(R.id.contact_email_address)).setText(email);
        ((EditText) form.findViewById(R.id.contact_phone)).setText(phone);
        ((EditText) form.findViewById(R.id.contact_message)).setText(message);
    }

    /** No call of the app reads contact messages back, so the test looks into the stand-in's rows. */
    private static JsonObject lastVendorContact() {
        // The last row is taken as the message just sent.
        List<JsonObject> rows = TestBackend.serverTable("vendorContacts");
        return rows.get(rows.size() - 1);
    }

    private static void waitForIcon(final Activity a, final int drawable) {
        // The id of the resource the background drawable was created from tells which icon the
        // button shows.
        TestBackend.waitFor(() -> shadowOf(a.findViewById(R.id.review_favour).getBackground()).getCreatedFromResId() == drawable);
    }

    private static ChatActivity chat(int vendorId) {
        // The extra keys are used as they stand; vendor 101 gets the name that
        // chatShowsTheHistoryFromTheServer expects, and every other vendor gets "Vendor".
        return open(ChatActivity.class, new Intent().putExtra("com.symevik.gomall.fragment.VENDOR_ID", vendorId)
                .putExtra("com.symevik.gomall.fragment.VENDOR_NAME", vendorId == 101 ? "Rose Garden" : "Vendor"));
    }

    private static JsonArray messages(String token, int vendorId) {
        // Unlike the history read in chatShowsTheHistoryFromTheServer, this one sends no page or
        // limit.
        return TestBackend.call("GET", "msgs/" + vendorId, null, token).getAsJsonArray("response");
    }
}
