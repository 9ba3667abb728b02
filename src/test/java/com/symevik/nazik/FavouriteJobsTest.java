/*
 * Robolectric tests for FavouriteTabActivity, whose two tabs list favourite products and services
 * and favourite vendors. setUp starts TestBackend and creates a user. favourite() seeds that
 * user's favourites through the backend API with the user's token before the screen opens, and
 * served() reads back what the backend still holds. open() waits until both tabs have loaded.
 * page() and list() find each tab inside the child fragment manager of the fragment in
 * fragmentContainer. The tests then tap rows and hearts, scroll, and rebuild views, checking
 * started intents, toasts, adapter counts and served data.
 */
package com.symevik.nazik;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.symevik.nazik.activity.FavouriteTabActivity;
import com.symevik.nazik.activity.PromoDetailActivity;
import com.symevik.nazik.activity.ServiceActivity;
import com.symevik.nazik.activity.SignInActivity;
import com.symevik.nazik.activity.VendorProfileActivity;
import com.symevik.nazik.fragment.FavouriteFragment;
import com.symevik.nazik.fragment.VendorFavouriteFragment;
import com.symevik.nazik.util.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


import static com.symevik.nazik.ProfileJobsTest.row;
import static com.symevik.nazik.ProfileJobsTest.scrollToEnd;
import static com.symevik.nazik.ProfileJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Favourites (FavouriteTabActivity: FavouriteFragment and VendorFavouriteFragment) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FavouriteJobsTest {

    /**
     * Seed ids: a product, a service and two vendors. They are used both as favourites and as the
     * rows that extra() copies.
     */
    private static final int ROSES = 201;       // product
    private static final int HAIR = 301;        // service
    private static final int ROSE_GARDEN = 101;
    private static final int GLOW_SALON = 103;

    /**
     * The product tab comes first, then the vendor tab; loops over TABS check both in that order.
     */
    private static final List<Class<? extends Fragment>> TABS =
            Arrays.<Class<? extends Fragment>>asList(FavouriteFragment.class, VendorFavouriteFragment.class);

    /**
     * The token setUp gets from TestBackend.newUser; favourite() and served() send it with each
     * call.
     */
    private String token;

    @Before
    public void setUp() {
        TestBackend.start();
        token = TestBackend.newUser("Maha Ali");
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void favouriteProductsAndServicesShowAndATapOpensThem() {
        // Favourites are seeded before the screen opens, so its first page already holds them.
        favourite("user_favorite/", ROSES);
        favourite("user_favorite/", HAIR);
        FavouriteTabActivity activity = open();

        RecyclerView list = list(activity, FavouriteFragment.class);
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 2);
        View roses = row(list, 0);
        assertEquals("Red Rose Bouquet", text(roses, R.id.txtCategoryTypeName));
        assertEquals("Twelve red roses", text(roses, R.id.txtCategoryTypeDesc));
        // On a product row, tapping the name opens PromoDetailActivity with the id in
        // promo_prod_id. On a service row, below, tapping the image opens ServiceActivity with the
        // id in "id".
        roses.findViewById(R.id.txtCategoryTypeName).performClick();
        Intent product = shadowOf(activity).getNextStartedActivity();
        assertEquals(PromoDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(ROSES, product.getIntExtra("promo_prod_id", 0));

        View hair = row(list, 1);
        assertEquals("Hair Styling", text(hair, R.id.txtCategoryTypeName));
        hair.findViewById(R.id.imgCategoryType).performClick();
        Intent service = shadowOf(activity).getNextStartedActivity();
        assertEquals(ServiceActivity.class.getName(), service.getComponent().getClassName());
        assertEquals(HAIR, service.getIntExtra("id", 0));
    }

    @Test
    public void theHeartRemovesAFavouriteOnTheServerAndAnEmptiedListShowsItsEmptyState() {
        favourite("user_favorite/", ROSES);
        favourite("user_favorite/", HAIR);
        final FavouriteTabActivity activity = open();
        // No favourite vendors from the start: that tab shows its empty state.
        assertEquals(View.VISIBLE, page(activity, VendorFavouriteFragment.class).findViewById(R.id.txtNoDataFound).getVisibility());

        final RecyclerView list = list(activity, FavouriteFragment.class);
        // The heart on the first row removes it on the backend; the list shrinks, and the backend
        // serves one favourite.
        row(list, 0).findViewById(R.id.imgHeart).performClick();
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Hair Styling", text(row(list, 0), R.id.txtCategoryTypeName));
        assertEquals(1, served("user_favourite").size());

        row(list, 0).findViewById(R.id.imgHeart).performClick();
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, served("user_favourite").size());
        // Once the last row is gone, the tab shows its empty text and hides linearParent.
        View tab = page(activity, FavouriteFragment.class);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.txtNoDataFound).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.linearParent).getVisibility());
    }

    @Test
    public void favouriteVendorsShowATapOpensTheVendorAndTheHeartRemovesIt() {
        favourite("user_favourite_vendor/", ROSE_GARDEN);
        favourite("user_favourite_vendor/", GLOW_SALON);
        FavouriteTabActivity activity = open();

        final RecyclerView list = list(activity, VendorFavouriteFragment.class);
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 2);
        View glow = row(list, 1);
        assertEquals("Glow Salon", text(glow, R.id.txtCategoryTypeName));
        assertEquals("Hair styling, nails and perfumes", text(glow, R.id.txtCategoryTypeDesc));
        // Tapping the description opens the vendor profile with both the vendor id and the name as
        // extras.
        glow.findViewById(R.id.txtCategoryTypeDesc).performClick();
        Intent vendor = shadowOf(activity).getNextStartedActivity();
        assertEquals(VendorProfileActivity.class.getName(), vendor.getComponent().getClassName());
        assertEquals(GLOW_SALON, vendor.getIntExtra("vendor_Id", 0));
        assertEquals("Glow Salon", vendor.getStringExtra(VendorProfileActivity.VENDOR_NAME));

        // Removing the first vendor leaves only the other one on the backend.
        row(list, 0).findViewById(R.id.imgHeart).performClick();
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 1);
        JsonArray left = served("user_favourite_vendor");
        assertEquals(1, left.size());
        assertEquals("Glow Salon", left.get(0).getAsJsonObject().get("name").getAsString());
        row(list, 0).findViewById(R.id.imgHeart).performClick();
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, page(activity, VendorFavouriteFragment.class).findViewById(R.id.txtNoDataFound).getVisibility());
    }

    @Test
    public void bothListsLoadTheirNextPageOfTenAtTheEnd() {
        // The copies are kept so the finally block can remove them from the backend tables, even
        // when an assert fails.
        List<JsonObject> products = new ArrayList<>();
        List<JsonObject> vendors = new ArrayList<>();
        try {
            // Eleven more products and vendors than the seed holds, for the time of this test.
            for (int i = 1; i <= 11; i++) {
                // The new user has only these eleven favourites per list, ids 901 to 911. With
                // pages of ten, page one has 10 rows and page two has 1, so the last row sits at
                // position 10.
                products.add(extra("products", ROSES, 900 + i, "Extra product " + i));
                vendors.add(extra("vendors", ROSE_GARDEN, 900 + i, "Extra vendor " + i));
                favourite("user_favorite/", 900 + i);
                favourite("user_favourite_vendor/", 900 + i);
            }
            FavouriteTabActivity activity = open();
            for (Class<? extends Fragment> tab : TABS) {
                final RecyclerView list = list(activity, tab);
                // Before any scroll, only the first page of ten has loaded.
                assertEquals(10, list.getAdapter().getItemCount());
                scrollToEnd(list);
                // The loading row (a null entry) stands last until the page arrives in its place.
                TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 11 && list.getAdapter().getItemViewType(10) == 0);
                String kind = tab == FavouriteFragment.class ? "product" : "vendor";
                // Position 10 holds the eleventh copy, named with the number 11.
                assertEquals("Extra " + kind + " 11", text(row(list, 10), R.id.txtCategoryTypeName));
            }
        } finally {
            // removeAll matches the copies added to each table, which extra() returned.
            TestBackend.serverTable("products").removeAll(products);
            TestBackend.serverTable("vendors").removeAll(vendors);
        }
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    public void aHeartRefusedAsUnauthorizedEndsTheSessionAndKeepsTheRow() {
        favourite("user_favorite/", ROSES);
        favourite("user_favourite_vendor/", ROSE_GARDEN);
        FavouriteTabActivity activity = open();
        final SessionManager session = SessionManager.get(RuntimeEnvironment.getApplication());
        for (Class<? extends Fragment> tab : TABS) {
            // The heart reads the token from the session at the tap: a token the server does not know.
            session.createLoginSession(1, "Maha Ali", "maha@example.com", "", "stale-token", "{}");
            // Resetting means the toast read below is the one from this tab's tap.
            ShadowToast.reset();
            RecyclerView list = list(activity, tab);
            row(list, 0).findViewById(R.id.imgHeart).performClick();
            TestBackend.waitFor(() -> !session.isLoggedIn());
            assertEquals("Unauthorized request, please sign in again", ShadowToast.getTextOfLatestToast());
            assertEquals(SignInActivity.class.getName(),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
            // The refused row stays, so the list keeps its single item.
            TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 1);
        }
        // The backend still holds both favourites.
        assertEquals(1, served("user_favourite").size());
        assertEquals(1, served("user_favourite_vendor").size());
    }

    @Test
    public void aHeartRefusedWithA200ShowsTheServersMessageAndKeepsTheRow() {
        favourite("user_favorite/", ROSES);
        favourite("user_favourite_vendor/", ROSE_GARDEN);
        FavouriteTabActivity activity = open();
        for (Class<? extends Fragment> tab : TABS) {
            // The refusal is set for the PUT route of the current tab, just before its heart is
            // tapped.
            TestBackend.refuseNextWith200(tab == FavouriteFragment.class ? "PUT user_favorite/#" : "PUT user_favourite_vendor/#", "Favourite not changed");
            ShadowToast.reset();
            RecyclerView list = list(activity, tab);
            row(list, 0).findViewById(R.id.imgHeart).performClick();
            TestBackend.waitFor(() -> "Favourite not changed".equals(ShadowToast.getTextOfLatestToast()));
            // The row stays after the toast with the server's message.
            assertEquals(1, list.getAdapter().getItemCount());
        }
    }

    @Test
    public void aTabWhoseViewIsBuiltAgainShowsItsFavouritesAgain() {
        favourite("user_favorite/", ROSES);
        favourite("user_favourite_vendor/", ROSE_GARDEN);
        FavouriteTabActivity activity = open();
        // The tab fragments live in the child fragment manager of the fragment in
        // fragmentContainer.
        FragmentManager tabs = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getChildFragmentManager();
        // The list is copied because the detach and attach transactions change the manager while
        // the loop runs.
        for (Fragment f : new ArrayList<>(tabs.getFragments())) {
            // As on the way back from the back stack: the same fragment builds a new view.
            tabs.beginTransaction().detach(f).commitNow();
            tabs.beginTransaction().attach(f).commitNow();
            final RecyclerView list = (RecyclerView) f.getView().findViewById(R.id.recyclerViewFavourite);
            // The rebuilt view has a new RecyclerView, which must get an adapter and the one
            // favourite again.
            TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        }
    }

    // ---------------------------------------------------------------- helpers

    private void favourite(String path, int id) {
        // Marks the id as a favourite through the API and requires the reply's status to be true.
        assertTrue(TestBackend.call("PUT", path + id + "?favourite=true&lang=en", null, token).get("status").getAsBoolean());
    }

    private JsonArray served(String path) {
        // Asks for one page of up to 100 items, more than any test here stores, and returns the
        // reply's response array.
        return TestBackend.call("GET", path + "?page=1&limit=100&lang=en", null, token).getAsJsonArray("response");
    }

    /** Opens the favourites and waits until both tabs have their first page. */
    private static FavouriteTabActivity open() {
        final FavouriteTabActivity activity = Robolectric.buildActivity(FavouriteTabActivity.class).setup().get();
        // Waits until both tabs have loaded, so tests can read either list right away.
        TestBackend.waitFor(() -> loaded(activity, FavouriteFragment.class) && loaded(activity, VendorFavouriteFragment.class));
        return activity;
    }

    private static boolean loaded(FavouriteTabActivity activity, Class<? extends Fragment> tab) {
        View page = page(activity, tab);
        // A tab counts as loaded once it has a view and either its list has an adapter or its
        // empty text is visible. The second case covers a tab with no favourites.
        return page != null && (((RecyclerView) page.findViewById(R.id.recyclerViewFavourite)).getAdapter() != null
                || page.findViewById(R.id.txtNoDataFound).getVisibility() == View.VISIBLE);
    }

    /**
     * Returns the view of the first child fragment of the given class, or null when none is there
     * yet. loaded() allows for null; list() expects the tab to be there.
     */
    private static View page(FavouriteTabActivity activity, Class<? extends Fragment> tab) {
        Fragment tabs = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return f.getView();
            }
        }
        return null;
    }

    private static RecyclerView list(FavouriteTabActivity activity, Class<? extends Fragment> tab) {
        return (RecyclerView) page(activity, tab).findViewById(R.id.recyclerViewFavourite);
    }

    /** A copy of a seed row under a new id and name, added to the server's table. */
    private static JsonObject extra(String table, int copyOf, int id, String name) {
        // Reparsing the seed row's JSON text gives a copy, so setting the new id and name and
        // dropping nameAr leave the seed row untouched. A missing source id fails the test with an
        // AssertionError.
        for (JsonObject row : TestBackend.serverTable(table)) {
            if (row.get("id").getAsInt() == copyOf) {
                JsonObject copy = new JsonParser().parse(row.toString()).getAsJsonObject();
                copy.addProperty("id", id);
                copy.addProperty("name", name);
                copy.remove("nameAr");
                TestBackend.serverTable(table).add(copy);
                return copy;
            }
        }
        throw new AssertionError("no row " + copyOf + " in " + table);
    }
}
