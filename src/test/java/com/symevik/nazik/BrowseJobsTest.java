/*
 * Robolectric tests that drive the app's browsing screens (categories, vendors by city, stores,
 * search results, products, the vendor profile, its policy and the image slider) against the local
 * backend that setUp starts before each test. Each test opens a screen through the open helpers,
 * lets asynchronous loading settle by passing conditions to TestBackend.waitFor, and reads the
 * result either from the texts laid out on screen or from the intents the screen starts. Screens
 * that load lists must be laid out by screen() before their rows exist, so every text check goes
 * through it. The tests share state outside any one activity: the "nazik_session" preferences, the
 * latest toast and dialog shadows, the queue of started activities, and the nazik.api.url system
 * property, which two tests point elsewhere and restore in a finally block.
 */
package com.symevik.nazik;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.github.ornolfr.ratingview.RatingView;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.symevik.nazik.activity.*;
import com.symevik.nazik.fragment.*;
import com.symevik.nazik.rest.response.TypeVendorListResponse;
import com.symevik.nazik.util.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import me.relex.circleindicator.CircleIndicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browsing: categories, vendors by city, vendor profile, products and policy, search, products, slider. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

    /**
     * The four vendor names in alphabetical order: vendorOrder filters screen texts by this list,
     * and the stores test expects exactly this order after sorting by name.
     */
    private static final List<String> VENDORS = Arrays.asList("Dubai Sweets", "Glow Salon", "Green Leaf", "Rose Garden");
    /**
     * The order the stores test expects for the nearby sort once the stored location is set to
     * 29.3759, 47.9774.
     */
    private static final List<String> NEARBY_KUWAIT_CITY = Arrays.asList("Rose Garden", "Green Leaf", "Glow Salon", "Dubai Sweets");

    /**
     * Runs before every test, so each test starts with the backend reachable at the address the
     * app is pointed to.
     */
    @Before
    public void setUp() {
        // The returned base URL is ignored here; tests that need it call start() again and reuse
        // the value, as the slider and redirect tests do.
        TestBackend.start();
    }

    // ------------------------------------------------------------ helpers

    private static <T extends Activity> T open(Class<T> type, String key, int value, Object... more) {
        // The first key and value always become an int extra; more must hold key, value pairs of
        // String and Integer, or the casts below throw ClassCastException, and an odd length runs
        // past the end of the array.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra(key, value);
        // Steps by two over the pairs; products(101, 11) passes more = {CATEGORY_ID, 11}, so the
        // loop runs once.
        for (int i = 0; i < more.length; i += 2) {
            intent.putExtra((String) more[i], (Integer) more[i + 1]);
        }
        return open(type, intent);
    }

    /**
     * Tests pass null here for screens that need no extras and let Robolectric build the starting
     * intent.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() drives the activity through create, start and resume, so its first requests are
        // already under way when this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Uses the literal key "vendor_Id" and a made-up name "Vendor <id>"; the chat test later
     * expects that same name, "Vendor 101", to be forwarded.
     */
    private static VendorProfileActivity profile(int vendorId) {
        return open(VendorProfileActivity.class, new Intent(RuntimeEnvironment.getApplication(), VendorProfileActivity.class)
                .putExtra("vendor_Id", vendorId).putExtra(VendorProfileActivity.VENDOR_NAME, "Vendor " + vendorId));
    }

    /**
     * Goes through the int-pair overload, giving the product list both the vendor id and the
     * category id it filters by.
     */
    private static VendorProductListActivity products(int vendorId, int categoryId) {
        return open(VendorProductListActivity.class, VendorProductListFragment.VENDOR_ID, vendorId, VendorProductListFragment.CATEGORY_ID, categoryId);
    }

    /** Lays the screen out (so lists bind their rows) and returns the texts it shows. */
    private static List<String> screen(Activity activity) {
        // Measures and lays out the whole window at a fixed 1080 by 1920; without a layout pass a
        // RecyclerView creates no child views, so row texts would never appear.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // Tests compare indexOf values in this list, relying on it following the on-screen order
        // of the texts.
        return TestBackend.visibleTexts(activity);
    }

    /**
     * The layout is redone on every check, so rows bound after data arrive asynchronously are
     * picked up.
     */
    private static void waitForText(Activity activity, String text) {
        TestBackend.waitFor(() -> screen(activity).contains(text));
    }

    private static void waitForTexts(Activity activity, List<String> shown, String hidden) {
        // Holds only when every expected text is present and the excluded one is absent; screen()
        // runs twice per check, re-laying out the window each time.
        TestBackend.waitFor(() -> screen(activity).containsAll(shown) && !screen(activity).contains(hidden));
    }

    /** The vendor names on the screen, in the order shown. */
    private static List<String> vendorOrder(Activity activity) {
        // Copies first because retainAll changes the list in place; order and any repeats from the
        // screen are kept, and every other text is dropped.
        List<String> names = new ArrayList<>(screen(activity));
        names.retainAll(VENDORS);
        return names;
    }

    /** The row of the list that shows the text. */
    private static View row(Activity activity, int listId, String text) {
        // Lays out first so the list has children; only rows bound within the 1920-pixel area are
        // children, so a row scrolled below it is never found.
        screen(activity);
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        // Returns the first child whose subtree contains the text, so a text shown by two rows
        // always resolves to the upper one.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // Failing with AssertionError makes a missing row show up as a test failure instead of a
        // NullPointerException later on.
        throw new AssertionError("no row shows " + text);
    }

    /**
     * Collects texts depth first with each parent before its children, so the result follows the
     * view tree order; EditText is a TextView, so field contents are included.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        // The instanceof check sits in the loop condition, so a view that is not a group skips the
        // loop and the cast is only made on groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /**
     * Clicks the ids in the given order, which lets a test open a panel and then pick inside it,
     * such as imgFilter followed by radioName; an id absent from the screen gives a
     * NullPointerException.
     */
    private static void click(Activity activity, int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
    }

    /**
     * Sets the text, then fires the keyboard's search action on the field, which calls whatever
     * editor-action listener the screen set, just as the key would.
     */
    private static void search(Activity activity, int editId, String text) {
        EditText edit = (EditText) activity.findViewById(editId);
        edit.setText(text);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees the next one; it
     * returns null when nothing was started, which the search test checks with assertNull.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Consumes the next started intent and checks it targets the given activity by class name.
     */
    private static Intent opened(Activity activity, Class<?> type) {
        Intent intent = next(activity);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Taps the row's heart twice: the server holds the favourite after the first tap and not after the second. */
    private static void heartTwice(Activity activity, int listId, String name, String favourites, String token) {
        // Runs with count 1, then 0: after the first tap the server must list one favourite, after
        // the second none, which assumes the user had no favourites on that route beforehand.
        for (int count = 1; count >= 0; count--) {
            row(activity, listId, name).findViewById(R.id.imgFavourite).performClick();
            // Copies the loop variable into an effectively final local so the lambda can read it.
            int expected = count;
            // Asks the server directly with the user's token, so the check is on stored state and
            // not on the heart icon.
            TestBackend.waitFor(() -> TestBackend.call("GET", favourites, null, token).getAsJsonArray("response").size() == expected);
            // Waits for the dialog shown during the request to close before the next tap, so the
            // second tap is not made while the first request is still open.
            TestBackend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
    }

    /** Taps the row's heart while the server refuses it with HTTP 200; its message is shown. */
    private static void heartRefusedWith200(Activity activity, int listId, String name, String route) {
        // Asks the backend to answer the next request on this route with HTTP 200 carrying this
        // refusal text; the route is written as the backend expects it.
        TestBackend.refuseNextWith200(route, name + " cannot be a favourite now");
        row(activity, listId, name).findViewById(R.id.imgFavourite).performClick();
        // Passes only when the screen shows the server's text as a toast.
        TestBackend.waitFor(() -> (name + " cannot be a favourite now").equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void assertShares(Activity activity, int listId, String name) {
        // A share must start a chooser whose wrapped intent carries text beginning with the row's
        // name.
        row(activity, listId, name).findViewById(R.id.imgShare).performClick();
        Intent chooser = next(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).startsWith(name));
    }

    /**
     * Writes to the "nazik_session" preferences file; a Float goes in with putFloat and anything
     * else is cast to String, so other types throw ClassCastException.
     */
    private static void preferences(String key, Object value) {
        android.content.SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
                .getSharedPreferences("nazik_session", Context.MODE_PRIVATE).edit();
        (value instanceof Float ? editor.putFloat(key, (Float) value) : editor.putString(key, (String) value)).commit();
    }

    /** Runs a search on the search screen with the advanced choice (0: the basic search) and returns the screen it opens. */
    private static Intent searchFor(int radioId, String text) {
        // commit() writes synchronously, so values set just before this are in place when the
        // screen reads them on creation.
        SearchActivity activity = open(SearchActivity.class, null);
        // 0 means the basic search: the advanced panel stays closed and no choice is made.
        if (radioId != 0) {
            // txtAdvancedSearch is clicked first so the choice buttons are reachable, then radioId
            // picks the kind of search.
            click(activity, R.id.txtAdvancedSearch, radioId);
        }
        ((EditText) activity.findViewById(R.id.edtSearch)).setText(text);
        click(activity, R.id.btnSearch);
        // A one-element array lets the lambda store the intent; because next() consumes it, the
        // first non-null one has to be kept here.
        Intent[] started = new Intent[1];
        TestBackend.waitFor(() -> (started[0] = next(activity)) != null);
        return started[0];
    }

    // ------------------------------------------------------------ category drill-down

    @Test
    public void categoryWithChildrenListsThemAndATapDrillsDown() {
        // Category 1 is a parent, so the screen lists its children rather than vendors.
        CategoryTypeActivity activity = open(CategoryTypeActivity.class, CategoryTypeFragment.CATEGORY_ID, 1);
        // The children are shown and the parent's own name, "Flowers", is not.
        waitForTexts(activity, Arrays.asList("Bouquets", "Plants"), "Flowers");
        // The first layout reaches the end of the list and asks for the next page; the empty page
        // takes its loading row away again.
        TestBackend.waitFor(() -> ((RecyclerView) activity.findViewById(R.id.recyclerViewCategoryType)).getAdapter().getItemCount() == 2);

        // Tapping a child opens the same screen again for that child, passing its id 12 and its
        // name.
        row(activity, R.id.recyclerViewCategoryType, "Plants").performClick();
        Intent intent = opened(activity, CategoryTypeActivity.class);
        assertEquals(12, intent.getIntExtra(CategoryTypeFragment.CATEGORY_ID, 0));
        assertEquals("Plants", intent.getStringExtra(CategoryTypeFragment.CATEGORY_NAME));
    }

    @Test
    public void leafCategoryListsVendorsUnderCityHeadersAndATapOpensTheirProducts() {
        // Category 21 has no children, so the screen lists vendors grouped under city headers.
        CategoryTypeActivity activity = open(CategoryTypeActivity.class, CategoryTypeFragment.CATEGORY_ID, 21);
        waitForText(activity, "Glow Salon");
        List<String> texts = screen(activity);
        // The city header's text sits just before the vendor's, showing the header is directly
        // above its vendor.
        assertEquals(texts.indexOf("Glow Salon") - 1, texts.indexOf("Hawalli, Kuwait"));

        row(activity, R.id.recyclerViewVendors, "Glow Salon").performClick();
        Intent intent = opened(activity, VendorProductListActivity.class);
        // The tap forwards both the vendor's id, 103, and the category it was reached from, 21.
        assertEquals(103, intent.getIntExtra(VendorProductListFragment.VENDOR_ID, 0));
        assertEquals(21, intent.getIntExtra(CategoryTypeFragment.CATEGORY_ID, 0));
    }

    @Test
    public void categoryAndVendorSearchFieldsSearchAndTheClearIconsReload() {
        CategoryTypeActivity activity = open(CategoryTypeActivity.class, CategoryTypeFragment.CATEGORY_ID, 1);
        waitForText(activity, "Plants");
        // An empty search is refused with a message and sends nothing.
        search(activity, R.id.edtSearch, "");
        waitForText(activity, "Search text cannot be empty");
        search(activity, R.id.edtSearch, "bouq");
        waitForTexts(activity, Arrays.asList("Bouquets"), "Plants");
        // The clear icon brings back the full list of children after the narrowed one.
        click(activity, R.id.imgClearText);
        waitForText(activity, "Plants");

        CategoryTypeActivity vendors = open(CategoryTypeActivity.class, CategoryTypeFragment.CATEGORY_ID, 21);
        waitForText(vendors, "Glow Salon");
        // The vendor field of the leaf category searches separately from the category field above.
        search(vendors, R.id.edtSearchVendors, "garden");
        waitForTexts(vendors, Arrays.asList("Rose Garden"), "Glow Salon");
        click(vendors, R.id.imgClearTextVendor);
        // After clearing, the category's own vendors return, and Rose Garden, which only the
        // search showed, is gone.
        waitForTexts(vendors, Arrays.asList("Glow Salon"), "Rose Garden");
    }

    @Test
    public void sortingVendorsReplacesTheListAfterTheNextPageWasAsked() {
        CategoryTypeActivity activity = open(CategoryTypeActivity.class, CategoryTypeFragment.CATEGORY_ID, 21);
        waitForText(activity, "Glow Salon");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerViewVendors);
        // Waits for the adapter to settle at two items, the count the first load leaves.
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 2);

        // Opens the filter panel and picks sorting by name, after the next page was already asked
        // for.
        click(activity, R.id.imgFilter, R.id.radioName);
        waitForText(activity, "Glow Salon");
        // The count is two again, so the sorted list replaced the old one rather than being
        // appended to it.
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 2);
        List<String> texts = screen(activity);
        assertEquals(texts.indexOf("Glow Salon") - 1, texts.indexOf("Hawalli, Kuwait"));
    }

    @Test
    public void categoryVendorHeartFavouritesAndUnfavouritesOnTheServerAndShareOpensTheChooser() {
        // newUser's token is used below to read the server's favourites; the app is expected to be
        // signed in as this user afterwards.
        String token = TestBackend.newUser("Browse");
        CategoryTypeActivity activity = open(CategoryTypeActivity.class, CategoryTypeFragment.CATEGORY_ID, 21);
        waitForText(activity, "Glow Salon");
        heartTwice(activity, R.id.recyclerViewVendors, "Glow Salon", "user_favourite_vendor", token);
        assertShares(activity, R.id.recyclerViewVendors, "Glow Salon");
    }

    @Test
    public void categoryVendorHeartSendsAGuestToSignUpAndAStaleSessionIsLoggedOut() {
        CategoryTypeActivity activity = open(CategoryTypeActivity.class, CategoryTypeFragment.CATEGORY_ID, 21);
        waitForText(activity, "Glow Salon");
        // With no session a heart tap sends the guest to sign up with the isNotLoggedIn flag set.
        row(activity, R.id.recyclerViewVendors, "Glow Salon").findViewById(R.id.imgFavourite).performClick();
        assertTrue(opened(activity, SignUpActivity.class).getBooleanExtra("isNotLoggedIn", false));

        // Stores a session whose token the server does not know, so the next favourite request is
        // refused as unauthorized.
        SessionManager.get(activity).createLoginSession(1, "Sara", "sara@example.com", "", "stale-token", "{}");
        row(activity, R.id.recyclerViewVendors, "Glow Salon").findViewById(R.id.imgFavourite).performClick();
        TestBackend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Unauthorized request, please sign in again", ShadowToast.getTextOfLatestToast());
        assertFalse(SessionManager.get(activity).isLoggedIn());
        // The sign-in screen is started from the application, not the activity, so the
        // application's shadow is asked for it.
        assertEquals(SignInActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aHeartRefusedWithA200ShowsTheServersMessageOnEachList() {
        // Only the signed-in session matters here; the token is not needed.
        TestBackend.newUser("Browse");
        CategoryTypeActivity category = open(CategoryTypeActivity.class, CategoryTypeFragment.CATEGORY_ID, 21);
        waitForText(category, "Glow Salon");
        // Each list uses its own route: vendors go through user_favourite_vendor, products through
        // user_favorite.
        heartRefusedWith200(category, R.id.recyclerViewVendors, "Glow Salon", "PUT user_favourite_vendor/#");
        VendorCityWiseActivity vendors = open(VendorCityWiseActivity.class, null);
        waitForText(vendors, "Green Leaf");
        heartRefusedWith200(vendors, R.id.recyclerViewVendors, "Green Leaf", "PUT user_favourite_vendor/#");
        VendorProductListActivity products = products(102, 12);
        waitForText(products, "Cactus Pot");
        heartRefusedWith200(products, R.id.recyclerViewVendorProducts, "Cactus Pot", "PUT user_favorite/#");
    }

    // ------------------------------------------------------------ search, category results, products

    @Test
    public void vendorSearchOpensTheVendorsScreenWithTheResults() {
        // A vendor search hands its results to the vendors screen through the intent, grouped by
        // city.
        Intent intent = searchFor(R.id.radioVendor, "rose");
        assertEquals(VendorCityWiseActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra(VendorCityWiseFragment.IS_FROM_SEARCH, false));
        assertEquals("rose", intent.getStringExtra(VendorCityWiseFragment.SEARCH_TEXT));
        ArrayList<TypeVendorListResponse> cities = intent.getParcelableArrayListExtra(VendorCityWiseFragment.VENDORS);
        assertEquals("Rose Garden", cities.get(0).getVendors().get(0).getName());

        // Opening that intent shows only the found vendor under its city, with no other vendor
        // loaded.
        List<String> texts = screen(open(VendorCityWiseActivity.class, intent));
        assertTrue(texts.contains("Kuwait City, Kuwait") && texts.contains("Rose Garden") && !texts.contains("Glow Salon"));
    }

    @Test
    public void searchShowsItsMessagesForEmptyTextAndNoResultAndViewAllOpensAllVendors() {
        SearchActivity activity = open(SearchActivity.class, null);
        // No text was entered yet, so the search is refused with a message.
        click(activity, R.id.btnSearch);
        waitForText(activity, "Search text cannot be empty");
        click(activity, R.id.txtAdvancedSearch, R.id.radioVendor);
        ((EditText) activity.findViewById(R.id.edtSearch)).setText("nothing like it");
        click(activity, R.id.btnSearch);
        waitForText(activity, "No vendors found");
        // Switches the same text to a category search; each kind shows its own no-result message.
        click(activity, R.id.radioCategory, R.id.btnSearch);
        waitForText(activity, "No categories found");
        // None of the failed searches started a screen.
        assertNull(next(activity));

        click(activity, R.id.relativeViewAllVendors);
        // The default is true, so this passes only if View all sets the flag to false explicitly.
        assertFalse(opened(activity, VendorCityWiseActivity.class).getBooleanExtra(VendorCityWiseFragment.IS_FROM_SEARCH, true));
    }

    @Test
    public void categorySearchOpensTheCategoryResultsWhichSearchClearAndOpen() {
        Intent intent = searchFor(R.id.radioCategory, "plants");
        assertEquals(CategoryTypeSearchActivity.class.getName(), intent.getComponent().getClassName());
        CategoryTypeSearchActivity activity = open(CategoryTypeSearchActivity.class, intent);
        // The "plants" search finds Flowers and Plants but not Bouquets.
        waitForTexts(activity, Arrays.asList("Flowers", "Plants"), "Bouquets");
        search(activity, R.id.edtSearch, "bouq");
        waitForTexts(activity, Arrays.asList("Bouquets"), "Plants");
        click(activity, R.id.imgClearText);
        waitForTexts(activity, Arrays.asList("Flowers", "Plants"), "Bouquets");

        row(activity, R.id.recyclerViewCategoryType, "Plants").performClick();
        // A result row opens the category screen for that category, id 12.
        assertEquals(12, opened(activity, CategoryTypeActivity.class).getIntExtra(CategoryTypeFragment.CATEGORY_ID, 0));
    }

    @Test
    public void categoryResultsWithoutASearchLoadTheTopCategoriesAndClearRestoresThemAfterAnEmptySearch() {
        // With no search in the intent the screen loads the top categories by itself.
        CategoryTypeSearchActivity activity = open(CategoryTypeSearchActivity.class, null);
        waitForTexts(activity, Arrays.asList("Flowers", "Beauty", "Sweets"), "Bouquets");
        search(activity, R.id.edtSearch, "nothing like it");
        waitForTexts(activity, Arrays.asList("No categories found"), "Flowers");
        click(activity, R.id.imgClearText);
        // Clear after a search with no result brings back the top categories and removes the
        // message.
        waitForTexts(activity, Arrays.asList("Flowers", "Beauty", "Sweets"), "No categories found");
    }

    @Test
    public void categoryResultsClearedBeforeTheFirstListArrivesShowNoRows() throws Exception {
        // start() is called again only to read the backend's address for restoring the property
        // afterwards.
        String real = TestBackend.start();
        // A server socket on a free loopback port with a backlog of one that never accepts:
        // requests to it connect but get no answer, so the first list never arrives.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The app reads its API address from this property, so it is set before the screen is
            // opened.
            System.setProperty("nazik.api.url", "http://127.0.0.1:" + silent.getLocalPort() + "/");
            CategoryTypeSearchActivity activity = open(CategoryTypeSearchActivity.class, null);
            ((EditText) activity.findViewById(R.id.edtSearch)).setText("flo");
            click(activity, R.id.imgClearText);
            screen(activity);
            // Clearing while the first request is still pending leaves the list empty.
            assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recyclerViewCategoryType)).getAdapter().getItemCount());
        } finally {
            // Restored in finally so a failure here cannot leave later tests pointed at the silent
            // socket.
            System.setProperty("nazik.api.url", real);
        }
    }

    @Test
    public void productSearchOpensTheProductsWhichSearchClearAndOpen() {
        Intent intent = searchFor(R.id.radioProduct, "bouquet");
        assertEquals(ProductsActivity.class.getName(), intent.getComponent().getClassName());
        // The product search passes its two results to the products screen through the intent.
        assertEquals(2, intent.getParcelableArrayListExtra(ProductsFragment.PRODUCTS).size());
        ProductsActivity activity = open(ProductsActivity.class, intent);
        waitForTexts(activity, Arrays.asList("Red Rose Bouquet", "Wedding Bouquet"), "Cactus Pot");
        search(activity, R.id.edtSearch, "cactus");
        waitForTexts(activity, Arrays.asList("Cactus Pot"), "Wedding Bouquet");
        click(activity, R.id.imgClearText);
        waitForTexts(activity, Arrays.asList("Red Rose Bouquet", "Wedding Bouquet"), "Cactus Pot");

        row(activity, R.id.recyclerViewFavourite, "Wedding Bouquet").performClick();
        // A product row opens the product detail with the product's id under "promo_prod_id".
        assertEquals(202, opened(activity, PromoDetailActivity.class).getIntExtra("promo_prod_id", 0));
    }

    @Test
    public void productsSearchWithoutResultShowsItsMessageAndClearBringsTheListBack() {
        // The basic search for "olive" opens the products screen with its results.
        ProductsActivity activity = open(ProductsActivity.class, searchFor(0, "olive"));
        search(activity, R.id.edtSearch, "");
        waitForText(activity, "Search text cannot be empty");
        search(activity, R.id.edtSearch, "nothing like it");
        waitForTexts(activity, Arrays.asList("No products found"), "Olive Tree");
        click(activity, R.id.imgClearText);
        waitForTexts(activity, Arrays.asList("Olive Tree"), "No products found");
    }

    // ------------------------------------------------------------ vendors by city and stores

    @Test
    public void vendorsByCityListsAllVendorsUnderTheirCitiesAndATapOpensTheProfile() {
        VendorCityWiseActivity activity = open(VendorCityWiseActivity.class, null);
        waitForText(activity, "Glow Salon");
        List<String> texts = screen(activity);
        // All four vendors and a city header appear without any filter.
        assertTrue(vendorOrder(activity).containsAll(VENDORS) && texts.contains("Kuwait City, Kuwait"));
        // Each vendor's city header sits directly above it, checked for two different cities.
        assertEquals(texts.indexOf("Dubai Sweets") - 1, texts.indexOf("Dubai, United Arab Emirates"));
        assertEquals(texts.indexOf("Glow Salon") - 1, texts.indexOf("Hawalli, Kuwait"));

        row(activity, R.id.recyclerViewVendors, "Glow Salon").performClick();
        Intent intent = opened(activity, VendorProfileActivity.class);
        // The tap opens the profile with the id under "vendor_Id" and the vendor's name.
        assertEquals(103, intent.getIntExtra("vendor_Id", 0));
        assertEquals("Glow Salon", intent.getStringExtra(VendorProfileActivity.VENDOR_NAME));
    }

    @Test
    public void storesSortByNameAndNearbyReplaceTheOrder() {
        // The stores screen reads the stored location as strings from the session preferences.
        preferences("latitude", "29.3759");
        preferences("longitude", "47.9774");
        StoresActivity activity = open(StoresActivity.class, null);
        waitForText(activity, "Glow Salon");
        // The first load is sorted by distance from the stored location.
        assertEquals(NEARBY_KUWAIT_CITY, vendorOrder(activity));
        click(activity, R.id.imgFilter, R.id.radioName);
        // Sorting by name gives the alphabetical order of VENDORS.
        TestBackend.waitFor(() -> vendorOrder(activity).equals(VENDORS));
        click(activity, R.id.radioNearby);
        // Switching back to nearby restores the distance order, so both sorts replace the list.
        TestBackend.waitFor(() -> vendorOrder(activity).equals(NEARBY_KUWAIT_CITY));
    }

    @Test
    public void vendorsSearchNarrowsTheListClearReloadsAllAndNoResultShowsItsMessage() {
        VendorCityWiseActivity activity = open(VendorCityWiseActivity.class, null);
        waitForText(activity, "Glow Salon");
        search(activity, R.id.edtSearchVendors, "");
        waitForText(activity, "Search text cannot be empty");
        search(activity, R.id.edtSearchVendors, "salon");
        TestBackend.waitFor(() -> vendorOrder(activity).equals(Arrays.asList("Glow Salon")));
        click(activity, R.id.imgClearTextVendor);
        // Four names means every vendor is back after clearing.
        TestBackend.waitFor(() -> vendorOrder(activity).size() == 4);
        search(activity, R.id.edtSearchVendors, "nothing like it");
        waitForText(activity, "No vendors found");
    }

    @Test
    public void vendorsHeartFavouritesOnTheServerAndShareOpensTheChooser() {
        String token = TestBackend.newUser("Browse");
        VendorCityWiseActivity activity = open(VendorCityWiseActivity.class, null);
        waitForText(activity, "Green Leaf");
        heartTwice(activity, R.id.recyclerViewVendors, "Green Leaf", "user_favourite_vendor", token);
        assertShares(activity, R.id.recyclerViewVendors, "Green Leaf");
    }

    // ------------------------------------------------------------ vendor profile

    @Test
    public void profileShowsTheVendorFromTheServerAndTheHeaderOpensTheSlider() {
        VendorProfileActivity activity = profile(103);
        // The contact text comes from the server, so its presence means the profile has loaded.
        waitForText(activity, "Contact: +96522000103");
        // The server's own answer gives the rating and review count the screen must show.
        JsonObject server = TestBackend.call("GET", "vendor/profile/103", null, null).getAsJsonObject("response");
        List<String> texts = screen(activity);
        assertTrue(texts.containsAll(Arrays.asList("Salons", "Perfumes", "https://example.com/videos/glow-salon.mp4",
                " " + server.get("totalReviews").getAsInt())));
        assertTrue(texts.contains("Open") || texts.contains("Closed"));
        // The rating bar must match the server's rating within 0.01.
        assertEquals(server.get("rating").getAsFloat(), ((RatingView) activity.findViewById(R.id.reivew_rating)).getRating(), 0.01);

        // A finger's tap on the images opens the slider at the image shown; the arrows move it.
        View images = activity.findViewById(R.id.vendor_detail_carousel_view);
        // A down and an up at the same point, 50 ms apart, make a tap rather than a swipe.
        long now = SystemClock.uptimeMillis();
        images.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        images.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        // Runs the main looper's queued work so the click the tap posts is handled before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        Intent slider = opened(activity, ImageSliderActivity.class);
        List<String> urls = slider.getStringArrayListExtra(ImageSliderFragment.KEY_IMAGES);
        // The slider receives three image URLs and starts at the first, position 0.
        assertEquals(3, urls.size());
        assertTrue(urls.get(0).endsWith("/images/glow-1.png"));
        assertEquals(0, slider.getIntExtra(ImageSliderFragment.KEY_IMAGE_POSITION, -1));
        // Forward, forward, back moves the carousel from 0 to 2 and back to 1; the carousel click
        // then opens the slider at 1.
        click(activity, R.id.farward_btn, R.id.farward_btn, R.id.backward_btn, R.id.vendor_detail_carousel_view);
        assertEquals(1, opened(activity, ImageSliderActivity.class).getIntExtra(ImageSliderFragment.KEY_IMAGE_POSITION, -1));
    }

    @Test
    public void profileRequestCarriesTheStoredLatitudeAndLongitude() throws Exception {
        // Stored as strings; the test expects them to appear unchanged in the profile request's
        // query.
        preferences("latitude", "29.5");
        preferences("longitude", "47.25");
        String real = TestBackend.start();
        List<String> queries = new ArrayList<>();
        // A recording proxy on a free loopback port: every request's raw query is kept, then the
        // request is repeated against the real backend.
        HttpServer recorder = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        recorder.createContext("/", exchange -> {
            queries.add(exchange.getRequestURI().getRawQuery());
            HttpURLConnection connection = (HttpURLConnection) new URL(real + exchange.getRequestURI().toString().substring(1)).openConnection();
            // The "\\A" delimiter makes the Scanner return the whole body as one token; an empty
            // body would throw NoSuchElementException.
            byte[] reply = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next().getBytes("UTF-8");
            // Every answer is sent with status 200 and the exact byte length of the forwarded
            // body.
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        recorder.start();
        // The app is pointed at the recorder, so its first request, the profile, lands there
        // first.
        System.setProperty("nazik.api.url", "http://localhost:" + recorder.getAddress().getPort() + "/");
        try {
            waitForText(profile(102), "Contact: +96522000102");
        } finally {
            System.setProperty("nazik.api.url", real);
            // The real address is restored and the recorder stopped before the assertion, so a
            // failure cannot leak them.
            recorder.stop(0);
        }
        // The first recorded query must carry lat=29.5 and long=47.25; the query itself is the
        // failure message.
        assertTrue(queries.get(0), queries.get(0).contains("lat=29.5") && queries.get(0).contains("long=47.25"));
    }

    @Test
    public void profileActionsOpenTheirScreensWithTheExtrasTheyRead() {
        String token = TestBackend.newUser("Browse");
        // Marks vendor 101 as a favourite on the server first, so the profile reads it as
        // favourite.
        TestBackend.call("PUT", "user_favourite_vendor/101?favourite=true", null, token);
        VendorProfileActivity activity = profile(101);
        waitForText(activity, "Contact: +96522000101");

        click(activity, R.id.reviews_layout);
        Intent reviews = opened(activity, ReviewsActivity.class);
        assertEquals(101, reviews.getIntExtra("id", 0));
        assertTrue(reviews.getBooleanExtra("is_favourite", false));
        // The review count forwarded to the reviews screen must equal the number of reviews the
        // server returns.
        assertEquals(TestBackend.call("GET", "vendor_review/101", null, null).getAsJsonArray("response").size(),
                reviews.getIntExtra("total_reviews", -1));
        click(activity, R.id.relativeChat);
        Intent chat = opened(activity, ChatActivity.class);
        assertEquals(101, chat.getIntExtra(ChatFragment.VENDOR_ID, 0));
        // The chat screen receives the name the profile was opened with, "Vendor 101".
        assertEquals("Vendor 101", chat.getStringExtra(ChatFragment.VENDOR_NAME));
        click(activity, R.id.relativePolicy);
        assertEquals(101, opened(activity, VendorPolicyActivity.class).getIntExtra(VendorPolicyFragment.VENDOR_ID, 0));
        click(activity, R.id.relativeContactUs);
        assertEquals(101, opened(activity, ContactUsActivity.class).getIntExtra("id", 0));
    }

    @Test
    public void profileSendsAGuestToSignUpForChatContactReviewAndFavourite() {
        VendorProfileActivity activity = profile(104);
        waitForText(activity, "Contact: +97140000104");
        // Each of these five controls needs a signed-in user; opened() consumes each sign-up
        // intent so the next click is checked alone.
        for (int id : new int[]{R.id.relativeChat, R.id.relativeContactUs, R.id.contact_us_btn, R.id.write_a_review, R.id.relativeFavourite}) {
            click(activity, id);
            assertTrue(opened(activity, SignUpActivity.class).getBooleanExtra("isNotLoggedIn", false));
        }
    }

    @Test
    public void profileFavouriteTogglesOnTheServer() {
        String token = TestBackend.newUser("Browse");
        VendorProfileActivity activity = profile(104);
        waitForText(activity, "Contact: +97140000104");
        // Two different controls toggle the same favourite: the first sets it, the second clears
        // it.
        int[] buttons = {R.id.relativeFavourite, R.id.vendor_detail_favour};
        for (int i = 0; i < 2; i++) {
            click(activity, buttons[i]);
            // Gives 1 after the first click and 0 after the second.
            int expected = 1 - i;
            TestBackend.waitFor(() -> TestBackend.call("GET", "user_favourite_vendor", null, token).getAsJsonArray("response").size() == expected);
            TestBackend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void writeAReviewSendsItAndReloadsTheProfile() {
        TestBackend.newUser("Browse");
        // The count before the review, to compare with what the profile shows after it.
        int before = TestBackend.call("GET", "vendor_review/102", null, null).getAsJsonArray("response").size();
        VendorProfileActivity activity = profile(102);
        waitForText(activity, "Contact: +96522000102");
        click(activity, R.id.write_a_review);
        // The review popup is the latest dialog once write_a_review is clicked.
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.review_edit_text)).setText("Healthy plants");
        ((RatingView) popup.findViewById(R.id.reivew_popup_rating)).setRating(4);
        popup.findViewById(R.id.reivew_submit).performClick();

        // The profile reloads after the review, showing the count one higher with its leading
        // space.
        waitForText(activity, " " + (before + 1));
        assertFalse(popup.isShowing());
        // The server now holds the review text.
        assertTrue(TestBackend.call("GET", "vendor_review/102", null, null).toString().contains("Healthy plants"));
    }

    // ------------------------------------------------------------ vendor products, policy, refusals

    @Test
    public void vendorProductsShowConvertedPricesAndOpenTheProductOrTheService() {
        // The rate is stored as a float and the currency code as a string in the session
        // preferences.
        preferences("exchangeRate", 3f);
        preferences("currencyCode", "USD");
        VendorProductListActivity activity = products(101, 11);
        // Prices are shown with the stored currency code; Olive Tree is in another category and
        // stays out.
        waitForTexts(activity, Arrays.asList("Red Rose Bouquet", "USD 45", "Wedding Bouquet", "USD 120"), "Olive Tree");
        row(activity, R.id.recyclerViewVendorProducts, "Red Rose Bouquet").performClick();
        assertEquals(201, opened(activity, PromoDetailActivity.class).getIntExtra("promo_prod_id", 0));

        VendorProductListActivity services = products(103, 21);
        waitForText(services, "Hair Styling");
        row(services, R.id.recyclerViewVendorProducts, "Hair Styling").performClick();
        // Vendor 103's items are services, so a tap opens the service screen with id 301 instead
        // of the product detail.
        assertEquals(301, opened(services, ServiceActivity.class).getIntExtra("id", 0));
    }

    @Test
    public void vendorProductHeartTogglesOnTheServerAndShareOpensTheChooser() {
        String token = TestBackend.newUser("Browse");
        VendorProductListActivity activity = products(102, 12);
        waitForText(activity, "Cactus Pot");
        heartTwice(activity, R.id.recyclerViewVendorProducts, "Cactus Pot", "user_favourite", token);
        assertShares(activity, R.id.recyclerViewVendorProducts, "Cactus Pot");
    }

    @Test
    public void policyShowsTheVendorsTerms() {
        waitForText(open(VendorPolicyActivity.class, VendorPolicyFragment.VENDOR_ID, 102),
                "Plants are delivered in their pots; no returns after 3 days.");
    }

    @Test
    public void noProductsShowItsMessageAndAnUnknownVendorIsRefusedWithTheRetryButton() {
        // Vendor 101 has nothing in category 12, so the empty message shows.
        waitForText(products(101, 12), "No products found");
        // Vendor 999 does not exist; the profile, its products and its policy each show a Retry
        // button.
        waitForText(profile(999), "Retry");
        waitForText(products(999, 11), "Retry");
        waitForText(open(VendorPolicyActivity.class, VendorPolicyFragment.VENDOR_ID, 999), "Retry");
    }

    // ------------------------------------------------------------ image slider

    @Test
    public void imageSliderShowsThePassedImagesFromTheChosenOneWithTheIndicator() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageSliderActivity.class)
                .putExtra(ImageSliderFragment.KEY_IMAGE_POSITION, 2)
                .putStringArrayListExtra(ImageSliderFragment.KEY_IMAGES, new ArrayList<>(Arrays.asList(
                        TestBackend.start() + "images/glow-1.png", TestBackend.start() + "images/glow-2.png", TestBackend.start() + "images/glow-3.png")));
        ImageSliderActivity activity = open(ImageSliderActivity.class, intent);
        screen(activity);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        // One page per passed image, three in all.
        assertEquals(3, pager.getAdapter().getCount());
        // The pager opens on the chosen image, index 2.
        assertEquals(2, pager.getCurrentItem());
        // The indicator has one child per page, three.
        assertEquals(3, ((CircleIndicator) activity.findViewById(R.id.viewPagerIndicator)).getChildCount());
    }
}
