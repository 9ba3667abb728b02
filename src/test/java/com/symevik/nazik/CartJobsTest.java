/*
 * Robolectric tests that drive the cart list, checkout form and success screen of the app against
 * TestBackend, checking both what the screens show and what the server holds afterwards. Each test
 * starts the backend and registers a fresh user in setUp, puts products in that user's cart with
 * authenticated TestBackend calls, then opens a screen and taps its views. The helpers lay out the
 * RecyclerView so any row can be read, find dialogs and snackbars in the view tree, and advance
 * the main looper so queued work and short animations can finish. Server state is read back
 * through the same token, so every assertion about quantities, orders or notifications reflects
 * what the screens actually sent.
 */
package com.symevik.nazik;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.location.places.ui.PlaceAutocompleteActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.symevik.nazik.activity.CartFirstActivity;
import com.symevik.nazik.activity.CartSecondActivity;
import com.symevik.nazik.activity.CategoryActivity;
import com.symevik.nazik.activity.SignInActivity;
import com.symevik.nazik.activity.SuccessActivity;
import com.symevik.nazik.activity.WebViewActivity;
import com.symevik.nazik.fragment.CartSecondFragment;
import com.symevik.nazik.util.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cart and checkout: CartFirstActivity, CartSecondActivity and SuccessActivity against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CartJobsTest {

    private static final int CACTUS = 204;      // Green Leaf, 5.0, shipment 1.0, stock 50
    private static final int DATES = 205;       // Dubai Sweets, 6.5 less 15% = 5.53, shipment 5.0
    private static final int OLIVE = 203;       // Green Leaf, stock 0

    /** Answers every reverse lookup with Salmiya, Kuwait. */
    @Implements(Geocoder.class)
    public static class SalmiyaGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.ENGLISH);
            address.setLocality("Salmiya");
            address.setCountryName("Kuwait");
            return Collections.singletonList(address);
        }
    }

    /**
     * Token of the user created in setUp; every add, cart read and notification read uses it, so
     * each test sees only its own cart and orders.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        // The backend is started before each test, and a new user is made right after, so no cart
        // lines or orders carry over between tests.
        TestBackend.start();
        token = TestBackend.newUser("Cart Buyer");
    }

    // ---------------------------------------------------------------- cart

    @Test
    public void cartShowsVendorBlocksAndTotalsInTheSessionCurrency() {
        // With a rate of 2 every amount is doubled: cactus 2 × 5.0 × 2 = 20 plus shipment 1.0 × 2
        // = 2 gives 22, and dates 1 × 5.53 × 2 = 11.06 plus shipment 5.0 × 2 = 10 gives 21.06. The
        // grand total is 22 + 21.06 = 43.06.
        prefs().edit().putString("currencyCode", "USD").putFloat("exchangeRate", 2f).commit();
        add(CACTUS, 2, "[{\"key\":\"Color\",\"value\":\"Green\"}]");
        add(DATES, 1, "[]");
        CartFirstActivity activity = openCart();

        // Each vendor takes three adapter positions: a header with the vendor name, one row per
        // product, and a footer with shipment and total. Two vendors with one product each
        // therefore give 6 rows, with products at positions 1 and 4.
        assertEquals(6, list(activity).getAdapter().getItemCount());
        assertEquals("Green Leaf", text(activity, 0, R.id.txtVendorName));
        assertEquals(" (1 product)", text(activity, 0, R.id.txtNumberOfProducts));
        assertEquals("Cactus Pot", text(activity, 1, R.id.txtProductName));
        assertEquals("USD 20", text(activity, 1, R.id.txtPrice));
        assertEquals("2", text(activity, 1, R.id.txtQty));
        // Each parameter is shown as two TextViews, the key with " : " appended and then the
        // value, so texts() yields them as separate entries.
        assertEquals("[Color : , Green]", texts(row(activity, 1).findViewById(R.id.linearParameters)).toString());
        assertEquals("USD 2", text(activity, 2, R.id.txtShipmentFees));
        assertEquals("USD 22", text(activity, 2, R.id.txtTotalCost));
        assertEquals("Dubai Sweets", text(activity, 3, R.id.txtVendorName));
        assertEquals("USD 11.06", text(activity, 4, R.id.txtPrice));
        assertEquals("USD 21.06", text(activity, 5, R.id.txtTotalCost));
        assertEquals("USD 43.06", ((TextView) activity.findViewById(R.id.txtGrandTotal)).getText().toString());
        // No stock alert appears because both quantities are within stock.
        assertNull(dialogWith(R.id.txtMessage));
    }

    @Test
    public void emptyCartShowsItsEmptyState() {
        CartFirstActivity activity = openCart();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNoDataFound).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.linearParent).getVisibility());
    }

    @Test
    public void linesOutOfStockAreListedInTheAlert() {
        add(OLIVE, 1, "[]");
        add(CACTUS, 500, "[]");
        add(DATES, 1, "[]");
        openCart();

        // Olive has no stock and 500 cactus exceeds its stock, so two alert lines are expected.
        // The dates line is within stock and adds none. The lines are joined with CRLF, so the
        // message is trimmed and then split on "\r\n".
        String[] lines = message(dialogWith(R.id.txtMessage)).trim().split("\r\n");
        assertEquals(2, lines.length);
        assertEquals("Out of stock", lines[0]);
        assertTrue(lines[1], lines[1].matches("Only \\d+ left in stock"));
    }

    @Test
    public void plusAndMinusUpdateTheLineOnTheServerAndTheTotals() {
        add(CACTUS, 1, "[]");
        final CartFirstActivity activity = openCart();

        // With no currency in the session the cart shows KWD. Two cactus cost 2 × 5 = 10, and
        // adding shipment 1 gives a vendor and grand total of 11. After the minus tap it is 5 + 1
        // = 6.
        row(activity, 1).findViewById(R.id.imgPlus).performClick();
        TestBackend.waitFor(() -> "2".equals(text(activity, 1, R.id.txtQty)));
        // The quantity is also read from the server, which shows the tap is sent to the backend
        // and is not only a local change.
        assertEquals(2, line(CACTUS).get("quantity").getAsInt());
        assertEquals("KWD 10", text(activity, 1, R.id.txtPrice));
        assertEquals("KWD 11", text(activity, 2, R.id.txtTotalCost));
        assertEquals("KWD 11", ((TextView) activity.findViewById(R.id.txtGrandTotal)).getText().toString());

        row(activity, 1).findViewById(R.id.imgMinus).performClick();
        TestBackend.waitFor(() -> "1".equals(text(activity, 1, R.id.txtQty)));
        assertEquals(1, line(CACTUS).get("quantity").getAsInt());
        assertEquals("KWD 6", ((TextView) activity.findViewById(R.id.txtGrandTotal)).getText().toString());
    }

    @Test
    public void aQuantityChangeRefusedWithA200ShowsTheServersMessage() {
        add(CACTUS, 1, "[]");
        final CartFirstActivity activity = openCart();
        // The next POST to a cart line is answered with status 200 but carries a refusal message.
        // The screen must show that message and keep the server quantity at 1.
        TestBackend.refuseNextWith200("POST cart/#", "Quantity not allowed");

        row(activity, 1).findViewById(R.id.imgPlus).performClick();
        TestBackend.waitFor(() -> snackbars(activity).contains("Quantity not allowed"));
        assertEquals(1, line(CACTUS).get("quantity").getAsInt());
    }

    @Test
    public void minusStopsAtOneAndOutOfStockLinesShowTheirMessageInstead() {
        add(CACTUS, 1, "[]");
        add(OLIVE, 2, "[]");
        CartFirstActivity activity = openCart();

        // At quantity 1 minus does nothing: no request is sent and no snackbar appears. settle()
        // gives a late snackbar time to show before the empty list is asserted.
        row(activity, 1).findViewById(R.id.imgMinus).performClick();
        settle();
        assertEquals("1", text(activity, 1, R.id.txtQty));
        assertEquals(Collections.emptyList(), snackbars(activity));

        // Olive is in the same vendor block as cactus, so it is row 2. Plus shows the stock
        // message, and minus leaves the line at 2 on the server and on screen.
        row(activity, 2).findViewById(R.id.imgPlus).performClick();
        assertSnackbar(activity, "Product is out of stock");
        row(activity, 2).findViewById(R.id.imgMinus).performClick();
        settle();
        assertEquals(1, line(CACTUS).get("quantity").getAsInt());
        assertEquals(2, line(OLIVE).get("quantity").getAsInt());
        assertEquals("2", text(activity, 2, R.id.txtQty));
    }

    @Test
    public void removeAsksFirstThenDropsTheLineItsEmptiedVendorAndAtLastTheCart() {
        add(CACTUS, 1, "[]");
        add(DATES, 2, "[]");
        final CartFirstActivity activity = openCart();

        row(activity, 1).findViewById(R.id.imgDelete).performClick();
        // Cancel in the confirmation dialog must leave the line in the server cart.
        dialogWith(R.id.btnCancel).findViewById(R.id.btnCancel).performClick();
        assertNotNull(line(CACTUS));

        row(activity, 1).findViewById(R.id.imgDelete).performClick();
        dialogWith(R.id.btnCancel).findViewById(R.id.btnOk).performClick();
        // Removing the only Green Leaf product also drops its header and footer, leaving three
        // rows for Dubai Sweets. Its total is then 2 × 5.53 + 5 = 16.06.
        TestBackend.waitFor(() -> list(activity).getAdapter().getItemCount() == 3);
        assertNull(line(CACTUS));
        assertEquals("Dubai Sweets", text(activity, 0, R.id.txtVendorName));
        assertEquals("KWD 16.06", ((TextView) activity.findViewById(R.id.txtGrandTotal)).getText().toString());

        // Row 1 is now the dates line. Removing it empties the server cart and switches the screen
        // to its empty state.
        row(activity, 1).findViewById(R.id.imgDelete).performClick();
        dialogWith(R.id.btnCancel).findViewById(R.id.btnOk).performClick();
        TestBackend.waitFor(() -> activity.findViewById(R.id.txtNoDataFound).getVisibility() == View.VISIBLE);
        assertEquals(0, serverCart().size());
        assertEquals(View.GONE, activity.findViewById(R.id.linearParent).getVisibility());
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnProductsParameters() {
        add(CACTUS, 1, "[{\"key\":\"Color\",\"value\":\"Green\"}]");
        add(DATES, 1, "[]");
        RecyclerView rv = list(openCart());
        // With a 50-pixel-high list and no view cache, rows that scroll out are rebound for new
        // positions. The cactus row's parameter views can therefore reach the dates row at
        // position 4, which must show no parameters.
        rv.setItemViewCacheSize(0);     // rows scrolled off go straight back to the pool, as in a long cart

        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 50);
        // Scrolls in 20-pixel steps until position 4 is bound. findViewHolderForAdapterPosition
        // returns null while that row is off screen.
        while (rv.findViewHolderForAdapterPosition(4) == null) {
            rv.scrollBy(0, 20);
        }
        assertEquals("[]", texts(rv.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.linearParameters)).toString());
    }

    @Test
    public void theFooterComesBackWhenAnEmptiedCartIsOpenedAgainWithProducts() {
        add(CACTUS, 1, "[]");
        ActivityController<CartFirstActivity> controller = Robolectric.buildActivity(CartFirstActivity.class).setup();
        final CartFirstActivity activity = controller.get();
        TestBackend.waitFor(() -> activity.findViewById(R.id.avloadingIndicatorView).getVisibility() != View.VISIBLE);
        row(activity, 1).findViewById(R.id.imgDelete).performClick();
        dialogWith(R.id.btnCancel).findViewById(R.id.btnOk).performClick();
        TestBackend.waitFor(() -> activity.findViewById(R.id.txtNoDataFound).getVisibility() == View.VISIBLE);

        add(DATES, 1, "[]");
        // The controller is restarted rather than rebuilt, so the same activity reloads the cart
        // in its start or resume step. The proceed button must be visible again after the earlier
        // empty state hid the list.
        controller.pause().stop().restart().start().resume();
        TestBackend.waitFor(() -> activity.findViewById(R.id.avloadingIndicatorView).getVisibility() != View.VISIBLE);
        assertTrue(activity.findViewById(R.id.btnProceed).isShown());
    }

    @Test
    public void proceedIsRefusedWhileOutOfStockLinesRemainThenOpensCheckoutWithTheTotal() {
        add(OLIVE, 1, "[]");
        add(CACTUS, 2, "[]");
        final CartFirstActivity activity = openCart();
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.btnProceed).performClick();
        // Proceeding with an out-of-stock line shows the alert and starts no activity.
        assertEquals("Please remove the out of stock items from your cart", message(dialogWith(R.id.txtMessage)));
        assertNull(shadow.getNextStartedActivity());

        // The lines keep the order they were added in, so row 1 is olive. Deleting it leaves
        // cactus alone, and its total of 2 × 5 + shipment 1 = 11 is passed to checkout.
        row(activity, 1).findViewById(R.id.imgDelete).performClick();
        dialogWith(R.id.btnCancel).findViewById(R.id.btnOk).performClick();
        TestBackend.waitFor(() -> list(activity).getAdapter().getItemCount() == 3);
        activity.findViewById(R.id.btnProceed).performClick();
        Intent next = shadow.getNextStartedActivity();
        assertEquals(CartSecondActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(11.0, next.getDoubleExtra(CartSecondFragment.TOTAL_CART_PRICE, 0), 0.001);
    }

    @Test
    public void anUnauthorizedCartLogsTheUserOut() {
        // A login session whose token the server does not accept. Loading the cart must show
        // "Unauthorized", show a toast, clear the session and start SignInActivity from the
        // application context.
        SessionManager.get(RuntimeEnvironment.getApplication()).createLoginSession(1, "Old", "old@example.com", "", "expired", "{}");
        CartFirstActivity activity = openCart();

        assertTrue(TestBackend.visibleTexts(activity).contains("Unauthorized"));
        assertEquals("Unauthorized request, please sign in again", ShadowToast.getTextOfLatestToast());
        assertFalse(SessionManager.get(activity).isLoggedIn());
        assertEquals(SignInActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    // ---------------------------------------------------------------- checkout

    @Test
    public void checkoutChecksNamePhoneAndPlaceInThatOrder() {
        add(CACTUS, 1, "[]");
        CartSecondActivity activity = openCheckout(6.0);
        // Each step fixes the previous error, so the snackbars must appear in this order. "Sara"
        // is too short as a name and "12345" is too short as a phone number, while the last pair
        // passes and only the location is missing.
        String[][] steps = {
                {"", "", "Name cannot be empty"},
                {"Sara", "", "Name is too short"},
                {"Sara Ahmed", "", "Phone number cannot be empty"},
                {"Sara Ahmed", "12345", "Phone number is too short"},
                {"Sara Ahmed", "96550001", "Please select your location on the map"}};
        for (String[] step : steps) {
            ((EditText) activity.findViewById(R.id.edtFullname)).setText(step[0]);
            ((EditText) activity.findViewById(R.id.edtPhoneNumber)).setText(step[1]);
            activity.findViewById(R.id.btnProceedToPayment).performClick();
            assertSnackbar(activity, step[2]);
        }
        // Nothing must be booked: the cactus line stays in the server cart and no next screen is
        // started.
        settle();
        assertNotNull(line(CACTUS));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    @Config(shadows = SalmiyaGeocoder.class)
    public void cardCheckoutBooksTheCartAtThePickedPlaceAndOpensSuccess() {
        add(CACTUS, 2, "[{\"key\":\"Color\",\"value\":\"Green\"}]");
        CartSecondActivity activity = openCheckout(11.0);
        fillForm(activity);
        // The picked address fills the shipping field. The geocoder result adds Salmiya and Kuwait
        // to the order message.
        pickPlace(activity, "Block 3, Street 10", "29.3339", "48.0763");
        assertEquals("Block 3, Street 10", ((EditText) activity.findViewById(R.id.edtShippingAddress)).getText().toString());
        activity.findViewById(R.id.radioCard).performClick();

        assertEquals(SuccessActivity.class.getName(), proceedAndAwaitNextScreen(activity));
        assertEquals(0, serverCart().size());
        JsonObject order = latestOrderNotification();
        assertEquals("Your order of 1 item(s) to Block 3, Street 10, Salmiya, Kuwait is confirmed", order.get("message").getAsString());
        // The order price is the total passed to checkout, 2 × 5 + 1 = 11. cod is false because
        // the card option was selected.
        assertEquals(11.0, order.get("price").getAsDouble(), 0.001);
        assertFalse(order.get("cod").getAsBoolean());
        // The first product in the user's profile must be the one just bought, and it is also
        // marked as not cash on delivery.
        JsonObject bought = TestBackend.call("GET", "profile?page=1&limit=50", null, token)
                .getAsJsonObject("response").getAsJsonArray("products").get(0).getAsJsonObject();
        assertEquals("Cactus Pot", bought.get("name").getAsString());
        assertFalse(bought.get("cod").getAsBoolean());
    }

    @Test
    public void cashCheckoutFallsBackToTheSessionCityAndAPaidOrderIsNotPaidTwice() {
        // These session values appear in the order message in place of a geocoded locality. 10.53
        // is 5.53 plus shipment 5.0.
        prefs().edit().putString("city", "Hawalli").putString("country", "Kuwait").commit();
        add(DATES, 1, "[]");
        CartSecondActivity activity = openCheckout(10.53);
        fillForm(activity);
        pickPlace(activity, "Tunis Street", "29.33", "48.02");

        assertEquals(SuccessActivity.class.getName(), proceedAndAwaitNextScreen(activity));
        JsonObject order = latestOrderNotification();
        assertEquals("Your order of 1 item(s) to Tunis Street, Hawalli, Kuwait is confirmed", order.get("message").getAsString());
        // The card radio button is never tapped, so the order is booked as cash on delivery.
        assertTrue(order.get("cod").getAsBoolean());

        // A second tap on the same screen must not book again and reports the order as already
        // paid.
        activity.findViewById(R.id.btnProceedToPayment).performClick();
        TestBackend.waitFor(() -> snackbars(activity).contains("This order is already paid"));
    }

    @Test
    public void aCardOrderIsBookedAsPaidByCardEvenWhenItsReceiptIsRefused() {
        add(CACTUS, 1, "[]");
        final CartSecondActivity activity = openCheckout(6.0);
        fillForm(activity);
        pickPlace(activity, "Tunis Street", "29.33", "48.02");
        activity.findViewById(R.id.radioCard).performClick();
        // Only the next PUT to payment is refused with status 200. The order created before it
        // must still be recorded as paid by card.
        TestBackend.refuseNextWith200("PUT payment", "Payment declined");

        activity.findViewById(R.id.btnProceedToPayment).performClick();
        TestBackend.waitFor(() -> snackbars(activity).contains("Payment declined"));
        assertFalse(latestOrderNotification().get("cod").getAsBoolean());
    }

    @Test
    public void aPickerErrorShowsItsStatusAndLeavesNoPlace() {
        CartSecondActivity activity = openCheckout(6.0);
        fillForm(activity);
        // Empty fields make the picker finish with an error status. Its text is shown as a
        // snackbar and no place is stored, so proceeding still asks for a location.
        pickPlace(activity, "", "", "");

        assertSnackbar(activity, "Enter an address, a latitude and a longitude");
        activity.findViewById(R.id.btnProceedToPayment).performClick();
        assertSnackbar(activity, "Please select your location on the map");
    }

    @Test
    public void productsTheServerRefusesAreListedAsNotAvailable() {
        add(OLIVE, 1, "[]");
        add(CACTUS, 1, "[]");
        // The total passed here does not have to match the cart, because the server's stock check
        // decides the outcome.
        final CartSecondActivity activity = openCheckout(6.0);
        fillForm(activity);
        pickPlace(activity, "Tunis Street", "29.33", "48.02");

        activity.findViewById(R.id.btnProceedToPayment).performClick();
        TestBackend.waitFor(() -> dialogWith(R.id.txtMessage) != null);
        // Only olive is refused, and the server cart keeps both lines in its single vendor group
        // because nothing was booked.
        assertEquals("Olive Tree: Out of stock", message(dialogWith(R.id.txtMessage)).trim());
        assertEquals(2, serverCart().get(0).getAsJsonObject().getAsJsonArray("products").size());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theWebPageScreenTakesAnActivityResult() {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        Intent request = new Intent(Intent.ACTION_GET_CONTENT);
        activity.startActivityForResult(request, 1);

        // An OK result for a request the page started must not close the screen.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void successSaysTheOrderIsPlacedAndLeadsHome() {
        SuccessActivity activity = Robolectric.buildActivity(SuccessActivity.class).setup().get();
        assertTrue(TestBackend.visibleTexts(activity).contains("Your order has been placed."));

        activity.findViewById(R.id.btnContinueShopping).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), home.getComponent().getClassName());
        // The home screen is started as a new task that clears the old one, and the success screen
        // finishes itself.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertTrue(activity.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    private static SharedPreferences prefs() {
        // Session preferences file. The cart test shows that the currency set here is what the
        // screens display.
        return RuntimeEnvironment.getApplication().getSharedPreferences("nazik_session", Context.MODE_PRIVATE);
    }

    private void add(int productId, int quantity, String parameters) {
        // The parameters string is inserted raw into the JSON body, so it must be a JSON array
        // literal such as "[]".
        TestBackend.call("PUT", "cart/product/" + productId, "{\"quantity\":" + quantity + ",\"parameter\":" + parameters + "}", token);
    }

    private JsonArray serverCart() {
        // The response is an array of vendor groups, each with its own "products" array.
        return TestBackend.call("GET", "cart", null, token).getAsJsonArray("response");
    }

    private JsonObject line(int productId) {
        // Searches every vendor group and returns the first line for the product. It returns null
        // when the product is not in the cart, which the removal tests rely on.
        for (JsonElement group : serverCart()) {
            for (JsonElement l : group.getAsJsonObject().getAsJsonArray("products")) {
                if (l.getAsJsonObject().get("productId").getAsInt() == productId) {
                    return l.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private JsonObject latestOrderNotification() {
        // Takes element 0 of the first page, so this relies on the newest notification being
        // listed first.
        return TestBackend.call("GET", "notifications?page=1&limit=10", null, token)
                .getAsJsonArray("response").get(0).getAsJsonObject();
    }

    private static CartFirstActivity openCart() {
        final CartFirstActivity activity = Robolectric.buildActivity(CartFirstActivity.class).setup().get();
        // Waits until the loading indicator is no longer visible, which means the cart request has
        // completed.
        TestBackend.waitFor(() -> activity.findViewById(R.id.avloadingIndicatorView).getVisibility() != View.VISIBLE);
        // The adapter can be missing, for example when the cart is empty or the request was
        // refused. Removing the item animator makes row changes land at once instead of after an
        // animation.
        if (list(activity).getAdapter() != null) {
            list(activity).setItemAnimator(null);
        }
        return activity;
    }

    private static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.recyclerViewCart);
    }

    /** The row at the adapter position, after a layout pass of the whole list. */
    private static View row(Activity activity, int position) {
        RecyclerView rv = list(activity);
        // An unspecified height lets the list lay out every row, so any valid position has a bound
        // view holder. A position past the end returns null and fails on itemView.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity activity, int position, int id) {
        return ((TextView) row(activity, position).findViewById(id)).getText().toString();
    }

    /**
     * Collects the text of every TextView under the view depth-first, in child order. EditTexts
     * are included because they are TextViews.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    private static Dialog dialogWith(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searches from the most recently shown dialog backwards. It returns the newest one still
        // showing that contains the id, or null if there is none.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.txtMessage)).getText().toString();
    }

    /** Lets queued work and short animations (snackbars coming and going) run. */
    private static void settle() {
        // 600 ms of main-looper time is enough for a snackbar to appear and for queued callbacks
        // to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static List<String> snackbars(Activity activity) {
        List<String> out = new ArrayList<>();
        collectSnackbars(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collectSnackbars(View view, List<String> out) {
        // Snackbar text uses the design library's snackbar_text id. Walking the whole decor view
        // finds every snackbar currently shown, including ones still animating.
        if (view.getId() == android.support.design.R.id.snackbar_text) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectSnackbars(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Waits (up to a second of main-looper time) for the snackbar with this text. */
    private static void assertSnackbar(Activity activity, String expected) {
        // Polls up to 20 times at 50 ms, which is one second of looper time. The final assert then
        // reports what was actually shown.
        for (int i = 0; i < 20 && !snackbars(activity).contains(expected); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(expected + " not in " + snackbars(activity), snackbars(activity).contains(expected));
    }

    private static CartSecondActivity openCheckout(double total) {
        // The checkout screen takes its total only from this extra, so each test passes the amount
        // it expects to see booked.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CartSecondActivity.class)
                .putExtra(CartSecondFragment.TOTAL_CART_PRICE, total);
        return Robolectric.buildActivity(CartSecondActivity.class, intent).setup().get();
    }

    private static void fillForm(Activity activity) {
        ((EditText) activity.findViewById(R.id.edtFullname)).setText("Sara Ahmed");
        ((EditText) activity.findViewById(R.id.edtPhoneNumber)).setText("96550001");
    }

    /** Taps the location icon, fills the stand-in picker and hands its result back as the real flow does. */
    private static void pickPlace(Activity activity, String address, String latitude, String longitude) {
        // Tapping the location icon starts the place picker for a result.
        activity.findViewById(R.id.imgLocation).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The same launch is also queued as a plain started activity. Consuming it here keeps
        // later getNextStartedActivity checks, such as the null asserts, from seeing the picker.
        shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaceAutocompleteActivity.class.getName(), request.intent.getComponent().getClassName());
        PlaceAutocompleteActivity picker = Robolectric.buildActivity(PlaceAutocompleteActivity.class, request.intent).setup().get();
        // The picker form is the first child of the content view: three text fields for address,
        // latitude and longitude, then a submit button.
        ViewGroup form = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(address);
        ((EditText) form.getChildAt(1)).setText(latitude);
        ((EditText) form.getChildAt(2)).setText(longitude);
        form.getChildAt(3).performClick();
        assertTrue(picker.isFinishing());
        // The picker's result code and intent are passed back to the checkout screen as the result
        // of the original request.
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static String proceedAndAwaitNextScreen(final Activity activity) {
        activity.findViewById(R.id.btnProceedToPayment).performClick();
        // peekNextStartedActivity does not consume the intent, so the wait can poll it.
        // getNextStartedActivity then takes it and returns the started class name.
        TestBackend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }
}
