/*
 * Robolectric tests drive the profile screen against the backend that TestBackend runs. Each test
 * gets a fresh user and token in setUp, seeds orders or service bookings through direct API calls,
 * opens ProfileActivity and polls with TestBackend.waitFor until the screen matches the server.
 * Assertions then check both the views and the server's own profile reply, so each change is
 * verified on both sides. openProfile blocks until the profile and both tab lists have loaded. The
 * static helpers without private can be called by other tests in the package, and rows are reached
 * by forcing a measure and layout pass at fixed sizes before looking up view holders.
 */
package com.symevik.nazik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.GenericRequest;
import com.bumptech.glide.request.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nguyenhoanglam.imagepicker.activity.ImagePickerActivity;
import com.symevik.nazik.activity.FavouriteTabActivity;
import com.symevik.nazik.activity.NotificationActivity;
import com.symevik.nazik.activity.ProfileActivity;
import com.symevik.nazik.activity.SignInActivity;
import com.symevik.nazik.util.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile (ProfileActivity) and its two tabs, confirmed orders and pending services, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /**
     * Product ids on the backend; the trailing notes give the prices the price assertions below
     * are derived from.
     */
    private static final int CACTUS = 204;   // Green Leaf, 5.0
    private static final int DATES = 205;    // Dubai Sweets, 6.5 less 15% = 5.53
    private static final int HAIR = 301;     // service, 12.0, cash on delivery
    private static final int NAILS = 302;    // service, 8.0, no cash on delivery

    /**
     * Token of the user created for the current test; every seeding call and every profile lookup
     * passes it.
     */
    private String token;

    @Before
    public void setUp() {
        // start returns the backend's base URL, which the avatar test below uses as a prefix for
        // an image URL.
        TestBackend.start();
        token = TestBackend.newUser("Lina Saleh");
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void profileShowsTheNameAndAvatarFromTheServer() {
        // The avatar is set on the server before the screen opens, so the screen can only show it
        // by reading the profile reply.
        final String url = TestBackend.start() + "images/lina.png";
        TestBackend.call("POST", "update", "{\"avatar\":\"" + url + "\"}", token);
        ProfileActivity activity = openProfile();

        List<String> texts = TestBackend.visibleTexts(activity);
        assertTrue(texts.toString(), texts.contains("Lina Saleh"));
        assertShows((ImageView) activity.findViewById(R.id.profile_image), url);
        // A fresh user has neither orders nor pending services.
        assertTrue(texts.toString(), texts.contains("No confirmed orders") && texts.contains("No pending services"));
    }

    @Test
    public void editingTheNameUpdatesItOnTheServerAndAnEmptyNameSendsNothing() {
        // The edit button reveals the name field, which must be visible before text can be typed
        // into it.
        final ProfileActivity activity = openProfile();
        activity.findViewById(R.id.profile_edit_btn).performClick();
        final TextView edit = (TextView) activity.findViewById(R.id.profile_name_edit);
        assertEquals(View.VISIBLE, edit.getVisibility());

        // Counts the dialogs already shown, so the next assertion proves the empty name added
        // none.
        int dialogs = ShadowDialog.getShownDialogs().size();
        edit.setText("");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // This condition holds at once; the check that follows relies on no request having been
        // made, not on waiting for a reply.
        TestBackend.waitFor(() -> true);
        assertEquals("no request, so no wait dialog", dialogs, ShadowDialog.getShownDialogs().size());
        // With nothing sent, the field stays open for another try.
        assertEquals(View.VISIBLE, edit.getVisibility());

        edit.setText("Lina Haddad");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The field hides only once the server has answered, so waiting on GONE waits for the
        // reply.
        TestBackend.waitFor(() -> edit.getVisibility() == View.GONE);
        assertEquals("Lina Haddad", ((TextView) activity.findViewById(R.id.profile_name)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.orignal_edit_layout).getVisibility());
        // Reads the name back from the server to confirm it was stored, not just shown.
        assertEquals("Lina Haddad", profile("confirmed").get("name").getAsString());
    }

    @Test
    public void aPickedPictureIsCompressedUploadedAndShown() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // 1300 by 1000 pixels; the stored image asserted below is 650 by 500, half of each side,
        // so the aspect ratio is kept.
        Bitmap picture = Bitmap.createBitmap(1300, 1000, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "me.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        final ProfileActivity activity = openProfile();

        activity.findViewById(R.id.profile_image_edit_btn).performClick();
        // Clicking the edit button starts the picker for a result; that intent is captured here
        // and used to build the real picker.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ImagePickerActivity.class.getName(), request.intent.getComponent().getClassName());
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, request.intent).setup().get();
        ((ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 0, 0);
        // Hands the picker's result code and intent back to the profile, as onActivityResult would
        // receive them.
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // The server keeps the compressed copy (a JPEG at most 612 wide) as the user's avatar.
        TestBackend.waitFor(() -> !profile("confirmed").get("avatar").getAsString().isEmpty());
        byte[] uploaded;
        try (InputStream in = new URL(profile("confirmed").get("avatar").getAsString()).openStream()) {
            uploaded = in.readAllBytes();
        }
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the PNG written above was re-encoded
        // before upload.
        assertEquals((byte) 0xFF, uploaded[0]);
        assertEquals((byte) 0xD8, uploaded[1]);
        Bitmap stored = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        assertEquals(650, stored.getWidth());
        assertEquals(500, stored.getHeight());

        // The avatar shown is the one loaded back from the server.
        String avatar = profile("confirmed").get("avatar").getAsString();
        assertShows((ImageView) activity.findViewById(R.id.profile_image), avatar);

        // A name edited afterwards keeps that avatar.
        activity.findViewById(R.id.profile_edit_btn).performClick();
        TextView edit = (TextView) activity.findViewById(R.id.profile_name_edit);
        edit.setText("Lina Haddad");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TestBackend.waitFor(() -> "Lina Haddad".equals(profile("confirmed").get("name").getAsString()));
        // The name update must not clear or replace the avatar uploaded earlier.
        assertEquals(avatar, profile("confirmed").get("avatar").getAsString());
    }

    @Test
    public void viewFavouritesOpensTheFavourites() {
        ProfileActivity activity = openProfile();
        activity.findViewById(R.id.linearViewFavourites).performClick();
        assertEquals(FavouriteTabActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void confirmedOrdersShowInAGridOfThreeWithTheConvertedPriceAndCashOnDelivery() {
        // With rate 2, the cactus at 5.0 shows as SAR 10 and the dates at 5.53 show as SAR 11.06.
        setCurrency("SAR", 2f);
        order(token, CACTUS, true);
        order(token, DATES, false);
        ProfileActivity activity = openProfile();

        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.confirm_orders_recyclerview);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Rows come newest first, so the dates, ordered second, are at position 0.
        TestBackend.waitFor(() -> grid.getAdapter().getItemCount() == 2);
        View dates = row(grid, 0);
        View cactus = row(grid, 1);
        assertEquals("Date Sweets Box", text(dates, R.id.product_name));
        // 6.5 less 15% is 5.525, shown as 5.53; times the rate 2 gives 11.06.
        assertEquals("SAR 11.06", text(dates, R.id.product_price));
        assertEquals(View.GONE, dates.findViewById(R.id.txtCOD).getVisibility());
        assertEquals("Cactus Pot", text(cactus, R.id.product_name));
        // 5.0 times 2 is 10, and a whole amount is shown without decimals.
        assertEquals("SAR 10", text(cactus, R.id.product_price));
        assertEquals(View.VISIBLE, cactus.findViewById(R.id.txtCOD).getVisibility());
    }

    @Test
    public void cancellingAPendingServiceRemovesItOnTheServerAndFromTheList() {
        long date = 1719835200L;
        bookService(token, HAIR, date);
        bookService(token, NAILS, date + 3600);
        ProfileActivity activity = openProfile();

        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.pending_service_recycler_view);
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Nails was booked an hour later, so it is listed first and hair second.
        View hair = row(list, 1);
        assertEquals("Hair Styling", text(hair, R.id.pending_service_name));
        assertEquals("Wash, cut and style", text(hair, R.id.pending_service_status));
        assertEquals(new SimpleDateFormat("dd MMM yyyy").format(new Date(date * 1000)), text(hair, R.id.pending_service_date));
        // No currency is stored for this test, so the amount appears with KWD and unconverted:
        // 12.0 shows as KWD 12.
        assertEquals("KWD 12", text(hair, R.id.pending_service_amount));
        assertEquals(View.VISIBLE, hair.findViewById(R.id.txtCOD).getVisibility());
        View nails = row(list, 0);
        assertEquals("Manicure", text(nails, R.id.pending_service_name));
        assertEquals(View.GONE, nails.findViewById(R.id.txtCOD).getVisibility());

        nails.findViewById(R.id.pending_service_cancel).performClick();
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // After nails is gone, hair moves up to position 0.
        assertEquals("Hair Styling", text(row(list, 0), R.id.pending_service_name));
        JsonArray left = profile("pending").getAsJsonArray("services");
        assertEquals(1, left.size());
        assertEquals("Hair Styling", left.get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void pendingServicesLoadTheNextPageAtTheEndOfTheList() {
        for (int i = 0; i < 16; i++) {
            // Only the first booking, with the earliest date, is nails; newest-first ordering puts
            // it last, on the second page.
            bookService(token, i == 0 ? NAILS : HAIR, 1719835200L + i * 3600);
        }
        ProfileActivity activity = openProfile();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.pending_service_recycler_view);
        // Only 15 of the 16 bookings arrive with the first page.
        assertEquals(15, list.getAdapter().getItemCount());

        scrollToEnd(list);
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 16);
        assertEquals("Manicure", text(row(list, 15), R.id.pending_service_name));
    }

    @Test
    public void scrollingAgainAtTheEndWhileAPageIsOnItsWayAsksForNoOtherPage() {
        for (int i = 0; i < 31; i++) {
            bookService(token, HAIR, 1719835200L + i * 3600);
        }
        final RecyclerView list = (RecyclerView) openProfile().findViewById(R.id.pending_service_recycler_view);
        scrollToEnd(list);
        // Leaving and reaching the end again while the second page is still pending must not
        // request a third.
        list.scrollBy(0, -50);
        list.scrollBy(0, 50);
        final long until = System.currentTimeMillis() + 500;
        // Besides the count, waits a further 500 ms so a stray third page would have time to
        // arrive and break the count of 30.
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() >= 30 && System.currentTimeMillis() > until);
        // 31 bookings, yet only two pages of 15 are shown: the second scroll asked for nothing.
        assertEquals(30, list.getAdapter().getItemCount());
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    public void cancellingAServiceAlreadyGoneShowsTheServersRefusalAndKeepsTheRow() {
        bookService(token, HAIR, 1719835200L);
        ProfileActivity activity = openProfile();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.pending_service_recycler_view);
        // Reads the id from the server and deletes the booking directly, so the row on screen
        // refers to something already gone.
        int orderId = profile("pending").getAsJsonArray("services").get(0).getAsJsonObject().get("orderId").getAsInt();
        TestBackend.call("DELETE", "service_remove/" + orderId, null, token);

        row(list, 0).findViewById(R.id.pending_service_cancel).performClick();
        TestBackend.waitFor(() -> "Service not found".equals(ShadowToast.getTextOfLatestToast()));
        // The row stays, since the server refused the removal.
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void aRefusedPageOfPendingServicesShowsTheServersMessage() {
        for (int i = 0; i < 16; i++) {
            bookService(token, HAIR, 1719835200L + i * 3600);
        }
        final ProfileActivity activity = openProfile();
        // Only the next-page request meets the refusal; the first pages were already loaded by
        // openProfile.
        TestBackend.refuseNextWith200("GET profile", "Try again later");
        scrollToEnd((RecyclerView) activity.findViewById(R.id.pending_service_recycler_view));
        // Keeps polling the snackbar text until it shows the server's message.
        HomeJobsTest.waitRunning(() -> "Try again later".equals(HomeJobsTest.snackbar(activity)), () -> HomeJobsTest.snackbar(activity));
    }

    @Test
    public void aRefusedTokenEndsTheSessionOnProfileNotificationsAndFavourites() {
        final Context app = RuntimeEnvironment.getApplication();
        for (Class<? extends Activity> screen : Arrays.<Class<? extends Activity>>asList(
                ProfileActivity.class, NotificationActivity.class, FavouriteTabActivity.class)) {
            // Stores a session with a token the server does not know, so the screen's first
            // request is refused.
            SessionManager.get(app).createLoginSession(1, "Lina Saleh", "lina@example.com", "", "stale-token", "{}");
            ShadowToast.reset();
            // Drains the activities already recorded as started, so the next one read belongs to
            // this screen.
            while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
                // forget the screens started before
            }
            // setup runs create, start and resume, which send the screen's first request with the
            // stale token.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            TestBackend.waitFor(() -> !SessionManager.get(app).isLoggedIn() && ShadowToast.getTextOfLatestToast() != null);
            assertEquals(screen.getSimpleName(), "Unauthorized request, please sign in again", ShadowToast.getTextOfLatestToast());
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
            // Replies still on their way find the screen gone and do nothing.
            controller.pause().stop().destroy();
        }
    }

    // ---------------------------------------------------------------- helpers

    /** The currency the session shows prices in; nothing in the app sets it. */
    static void setCurrency(String code, float rate) {
        // commit writes synchronously, so an activity built right after already reads these
        // values.
        RuntimeEnvironment.getApplication().getSharedPreferences("nazik_session", Context.MODE_PRIVATE).edit()
                .putString("currencyCode", code).putFloat("exchangeRate", rate).commit();
    }

    /** Orders one of the product through the cart, as CartFirst and CartSecond do. */
    static void order(String token, int productId, boolean cod) {
        // Puts one unit with no parameters in the cart, then books the whole cart with the given
        // cash-on-delivery flag.
        TestBackend.call("PUT", "cart/product/" + productId, "{\"quantity\":1,\"parameter\":[]}", token);
        TestBackend.call("PUT", "cart/book", "{\"name\":\"Lina\",\"phone\":\"+96550009999\",\"location\":\"Block 4\",\"cod\":" + cod + "}", token);
    }

    /** Books the service at the date (seconds), as ServiceActivity does. */
    static void bookService(String token, int productId, long date) {
        // A failed booking fails the test here, during seeding, rather than later as a confusing
        // count.
        assertTrue(TestBackend.call("PUT", "service/" + productId, "{\"date\":" + date + "}", token).get("status").getAsBoolean());
    }

    /**
     * Asks for page 1 with limit 1000, so the whole list comes back in one reply; returns only its
     * response object.
     */
    private JsonObject profile(String type) {
        return TestBackend.call("GET", "profile?type=" + type + "&page=1&limit=1000", null, token).getAsJsonObject("response");
    }

    /** Opens the profile and waits until the profile and both tabs have their replies. */
    private static ProfileActivity openProfile() {
        final ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // full_view appearing marks the profile reply; each tab counts as loaded once its list has
        // an adapter or shows its empty text.
        TestBackend.waitFor(() -> activity.findViewById(R.id.full_view).getVisibility() == View.VISIBLE
                && loaded(activity, R.id.confirm_orders_recyclerview) && loaded(activity, R.id.pending_service_recycler_view));
        return activity;
    }

    private static boolean loaded(Activity activity, int listId) {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        // Returns false while the list is not yet in the layout, so the wait keeps polling instead
        // of failing.
        if (list == null) {
            return false;
        }
        // The empty-state text is looked up beside the list, under the list's own parent, since
        // each tab has its own.
        View empty = ((View) list.getParent()).findViewById(R.id.no_data_found_text_view);
        return list.getAdapter() != null || empty.getVisibility() == View.VISIBLE;
    }

    /** Lays the list out shorter than its rows and scrolls it to its end, as a finger would. */
    static void scrollToEnd(RecyclerView list) {
        // 600 pixels is shorter than the rows, so the list has room to scroll.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 600);
        // A scroll far past the end is clamped to the last row and fires the list's scroll
        // listeners there.
        list.scrollBy(0, 100000);
    }

    /** The row at the adapter position, after a layout pass of the list. */
    static View row(RecyclerView list, int position) {
        // Scrolls first so the position is within the laid-out rows, then idles the main looper so
        // the scroll request is handled.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, which would
        // end in a NullPointerException here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits until Glide has put the picture loaded from the url in place of the placeholder. */
    static void assertShows(final ImageView view, final String url) {
        // The view's tag holds Glide's request; complete means the loaded picture replaced the
        // placeholder.
        TestBackend.waitFor(() -> view.getDrawable() instanceof GlideDrawable && ((Request) view.getTag()).isComplete());
        try {
            // The URL a request loads is kept in GenericRequest's private model field, read here
            // by reflection.
            Field model = GenericRequest.class.getDeclaredField("model");
            model.setAccessible(true);
            assertEquals(url, model.get(view.getTag()));
        } catch (ReflectiveOperationException e) {
            // Wraps reflection failures in AssertionError, so the test fails without callers
            // declaring checked exceptions.
            throw new AssertionError(e);
        }
    }

    static String text(View row, int id) {
        // Fails with a ClassCastException if the id names a view that is not a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
