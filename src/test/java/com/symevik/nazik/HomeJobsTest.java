/*
 * Tests the category home screen and push registration under Robolectric, with TestBackend
 * answering every request. Each test builds CategoryActivity, waits until the slider's loading
 * indicator is gone, and then forces a full 1080 by 1920 layout so that row positions and visible
 * texts can be checked. The place the promotions are asked for is written to the "nazik_session"
 * preferences before a screen opens. Offline cases are made by setting the connectivity shadow's
 * active network to null. The package-private static helpers near the top are meant for other
 * tests in the same package as well.
 */
package com.symevik.nazik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.symevik.nazik.activity.CategoryActivity;
import com.symevik.nazik.activity.CategoryTypeActivity;
import com.symevik.nazik.activity.PromoDetailActivity;
import com.symevik.nazik.activity.ServiceActivity;
import com.symevik.nazik.fcm.RegistrationIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen (categories, promotions slider, refresh, retry) and push registration. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    @Before
    public void setUp() {
        // Runs before every test: the helpers and every screen below send their requests to
        // TestBackend, so it has to be started first.
        TestBackend.start();
    }

    // ------------------------------------------------------------ helpers shared with DrawerSettingsJobsTest

    /** Signs up a new user over HTTP and stores the session; returns the user's id. */
    static int newUserSession() {
        // A random UUID in the address makes each call sign up a distinct user, so the signup is
        // not refused as a duplicate when tests share one server.
        String email = "home-" + UUID.randomUUID() + "@example.com";
        // The JSON body is built by string concatenation; this works because the generated address
        // holds no quotes or backslashes.
        TestBackend.call("PUT", "signup", "{\"name\":\"Hana Noor\",\"email\":\"" + email
                + "\",\"password\":\"secret9\",\"phone\":\"+96550001234\"}", null);
        // Signing in stores the session that the screens read afterwards.
        TestBackend.signIn(email, "secret9");
        // The id is read from the server's users table, not from the signup reply; serverRow
        // returns null when no row has this email, so this line depends on the signup above having
        // created the row.
        return serverRow("users", "email", email).get("id").getAsInt();
    }

    /**
     * Linear scan of the server table that returns the first row whose field, read as a string,
     * equals the value, or null when none does. Numbers are compared by their string form, so an
     * id of 7 matches "7"; this is why the push test passes the user id through String.valueOf.
     */
    static JsonObject serverRow(String table, String field, String value) {
        for (JsonObject row : TestBackend.serverTable(table)) {
            if (row.has(field) && row.get(field).getAsString().equals(value)) {
                return row;
            }
        }
        return null;
    }

    /** Like TestBackend.waitFor, but lets the clock run so that animations (snackbars, drawer) end. */
    static void waitRunning(Callable<Boolean> condition, Callable<String> shown) {
        // The 15 second deadline is measured on the wall clock, not on the looper's clock.
        long end = System.currentTimeMillis() + 15000;
        try {
            // The condition is checked before any step, so a condition that is already true
            // returns at once without moving the clock.
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for the app; it shows " + shown.call());
                }
                // Each round moves the main looper's clock on by 50 ms and runs the tasks due by
                // then, which is what lets delayed animation steps complete.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                // The short real sleep gives background threads, such as request callbacks, time
                // to post their results.
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The text of the newest snackbar on the screen, or null. */
    static String snackbar(Activity activity) {
        // Gathers every shown snackbar text view in depth-first order and takes the last one found
        // as the newest; an empty result gives null.
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), found);
        return found.isEmpty() ? null : ((TextView) found.get(found.size() - 1)).getText().toString();
    }

    private static void collect(View view, List<View> found) {
        // isShown skips snackbar views that are still attached but hidden.
        if (view.getId() == android.support.design.R.id.snackbar_text && view.isShown()) {
            found.add(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), found);
            }
        }
    }

    /**
     * Measures and lays out the whole window with exact sizes so that views get real positions;
     * the grid checks compare child tops and depend on this pass.
     */
    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** The last activity started since the previous call (a back stack starts several). */
    static Intent lastStarted() {
        // Drains the queue of started intents and keeps the last one, or null when nothing was
        // started. Because the queue is emptied, the next call sees only starts made after this
        // one.
        Intent last = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            last = i;
        }
        return last;
    }

    // ------------------------------------------------------------ home

    private static CategoryActivity openHome() {
        // setup() takes the activity through create, start and resume.
        final CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        // A GONE slider indicator is the sign that the promotions request has finished.
        TestBackend.waitFor(() -> activity.findViewById(R.id.avloadingIndicatorViewSlider).getVisibility() == View.GONE);
        layout(activity);
        return activity;
    }

    private static void setPlace(String city, String country) {
        // commit() writes synchronously, so the new place is already stored when the next screen
        // opens and sends its request.
        RuntimeEnvironment.getApplication().getSharedPreferences("nazik_session", Context.MODE_PRIVATE).edit()
                .putString("city", city).putString("country", country).commit();
    }

    @Test
    public void homeShowsCategoriesInTwoColumnsAndATapOpensTheCategory() {
        newUserSession(); // signed in, the home screen also asks Play services (absent here) first
        CategoryActivity activity = openHome();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerViewCategories);
        // Two columns: the first two children share a top edge, and the third starts lower, in the
        // second row.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertTrue(TestBackend.visibleTexts(activity).containsAll(Arrays.asList("Flowers", "Beauty", "Sweets")));
        assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(1).getTop());
        assertTrue(grid.getChildAt(2).getTop() > grid.getChildAt(0).getTop());

        // Position 1 is the second category; the extras checked below show it is "Beauty" with id
        // 2.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = lastStarted();
        assertEquals(CategoryTypeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("com.symevik.gomall.CATEGORY_ID", 0));
        assertEquals("Beauty", intent.getStringExtra("com.symevik.gomall.CATEGORY_NAME"));
    }

    @Test
    public void promotionSliderPagesOpenTheProductOrTheService() {
        CategoryActivity activity = openHome();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) pager.getAdapter();
        // With no place stored, the server returns three promotions.
        assertEquals(3, pages.getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relativeSlider).getVisibility());

        View product = pages.getItem(0).getView();
        assertEquals("Roses 20% off", ((TextView) product.findViewById(R.id.txtSplashText)).getText().toString());
        // Page 0 holds a product promotion and opens the product detail with id 201; page 1 holds
        // a service promotion and opens the service screen with id 301.
        product.findViewById(R.id.imgBackground).performClick();
        Intent intent = lastStarted();
        assertEquals(PromoDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(201, intent.getIntExtra("promo_prod_id", 0));

        pages.getItem(1).getView().findViewById(R.id.imgBackground).performClick();
        intent = lastStarted();
        assertEquals(ServiceActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(301, intent.getIntExtra("id", 0));
    }

    /** The session's city and country reach the server in their places. */
    @Test
    public void promotionsFollowTheSessionPlaceAndNoneShowsTheBanner() {
        // For this place the server has a single promotion, "Sweet week".
        setPlace("Dubai", "United Arab Emirates");
        CategoryActivity activity = openHome();
        FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter();
        assertEquals(1, pages.getCount());
        assertEquals("Sweet week", ((TextView) pages.getItem(0).getView().findViewById(R.id.txtSplashText)).getText().toString());

        // This city has no promotions, so the slider is hidden and the banner shows in its place,
        // while the categories still load.
        setPlace("Hawalli", "United Arab Emirates");
        activity = openHome();
        assertEquals(View.GONE, activity.findViewById(R.id.relativeSlider).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frameBanner).getVisibility());
        assertTrue(TestBackend.visibleTexts(activity).contains("Flowers"));
    }

    @Test
    public void pullToRefreshReloadsTheCategories() throws Exception {
        CategoryActivity activity = openHome();
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerViewCategories);
        final RecyclerView.Adapter<?> before = grid.getAdapter();
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout);
        // Reflection reads SwipeRefreshLayout's private mListener so that onRefresh, the callback
        // a pull gesture fires, can be called directly without simulating touch.
        // setRefreshing(true) first puts the spinner in the state a real pull leaves it in.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The content is hidden at once, while the reload is still running.
        assertEquals(View.GONE, activity.findViewById(R.id.linearParent).getVisibility());

        // A reload installs a new adapter instance, so it is compared by identity with the one
        // captured before, together with the spinner having stopped.
        TestBackend.waitFor(() -> grid.getAdapter() != before && !swipe.isRefreshing());
        // A separate wait, because the new adapter may be set before its three categories have
        // arrived.
        TestBackend.waitFor(() -> grid.getAdapter().getItemCount() == 3);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearParent).getVisibility());
    }

    /** The refresh spinner stops offline; a retry in another place shows that place's promotions. */
    @Test
    public void anOfflineRefreshStopsItsSpinnerAndRetryShowsTheNewPromotions() throws Exception {
        setPlace("Dubai", "United Arab Emirates");
        CategoryActivity activity = openHome();
        // Clearing the place after the first load makes the later retry ask with an empty city and
        // country, which returns the three promotions of the default case instead of this place's
        // single one.
        setPlace("", "");
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the online network can be restored after the offline refresh.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Checked with no waiting: offline, the refresh has already stopped its spinner by the
        // time onRefresh returns.
        assertFalse(swipe.isRefreshing());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        activity.findViewById(R.id.btnRetry).performClick();
        // A pager count of 3 shows that the retry loaded the promotions of the cleared place.
        TestBackend.waitFor(() -> ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter().getCount() == 3);
        // Laid out again so that the new pages have positions and their texts count as visible.
        layout(activity);
        assertTrue(TestBackend.visibleTexts(activity).contains("Roses 20% off"));
    }

    @Test
    public void aRefusedPromotionCallKeepsTheCategoriesAndShowsTheBanner() {
        // The next GET promotions is answered with status 200 but carries a refusal message; the
        // screen has to treat this as a failure and show the banner while keeping the categories.
        TestBackend.refuseNextWith200("GET promotions", "Promotions are paused");
        CategoryActivity activity = openHome();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frameBanner).getVisibility());
        assertTrue(TestBackend.visibleTexts(activity).contains("Flowers"));
    }

    @Test
    public void retryAfterAnOfflineStartLoadsTheHomeScreen() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline before the activity is built, so its first load is refused from the start.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        TestBackend.waitFor(() -> true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearHomeRetry).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.linearParent).getVisibility());

        // No earlier online NetworkInfo was saved here, so a connected Wi-Fi one is built with
        // ShadowNetworkInfo.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.findViewById(R.id.btnRetry).performClick();
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerViewCategories);
        // The grid has no adapter until the first successful load.
        TestBackend.waitFor(() -> grid.getAdapter() != null);
        TestBackend.waitFor(() -> grid.getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, activity.findViewById(R.id.linearHomeRetry).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearParent).getVisibility());
    }

    // ------------------------------------------------------------ push registration

    @Test
    public void pushRegistrationSendsTheInstanceIdTokenForTheSignedInUser() {
        // Kept as a string because serverRow compares the field values in string form.
        final String uid = String.valueOf(newUserSession());
        // handleIntent() runs the service's work on the test thread, so the registration request
        // has been sent by the time it returns.
        Robolectric.buildIntentService(RegistrationIntentService.class,
                new Intent(RuntimeEnvironment.getApplication(), RegistrationIntentService.class)).create().handleIntent();
        // Read after the service has run, to compare with the token the server stored.
        final String pushToken = FirebaseInstanceId.getInstance().getToken();
        // The update may reach the server after the call returns, so the test waits until the user
        // row has a pushToken field.
        TestBackend.waitFor(() -> serverRow("users", "id", uid).has("pushToken"));
        assertEquals(pushToken, serverRow("users", "id", uid).get("pushToken").getAsString());
    }
}
