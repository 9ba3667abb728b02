/*
 * Tests the product detail, add to cart, calendar products, service booking and the promotion list
 * under Robolectric, with every request answered by TestBackend. Most tests open a screen with an
 * intent extra, wait for its content, click views, and then read the server state back through
 * TestBackend.call or serverTable. Helpers find views by text or tag, pick a day in next month's
 * calendar, and set a time on the picker dialog. Tests that add promotions change the server's
 * table in place and take their rows out again in finally, and an @After method puts the calendar
 * formatters and locale back to English defaults.
 */
package com.symevik.nazik;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.github.ornolfr.ratingview.RatingView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.symevik.nazik.activity.CartFirstActivity;
import com.symevik.nazik.activity.ImageSliderActivity;
import com.symevik.nazik.activity.ProductDetailCalendarActivity;
import com.symevik.nazik.activity.PromoDetailActivity;
import com.symevik.nazik.activity.PromotionActivity;
import com.symevik.nazik.activity.ReviewsActivity;
import com.symevik.nazik.activity.ServiceActivity;
import com.symevik.nazik.activity.SignInActivity;
import com.symevik.nazik.activity.SignUpActivity;
import com.symevik.nazik.activity.VendorProfileActivity;
import com.symevik.nazik.libCalendar.CalendarDay;
import com.symevik.nazik.libCalendar.CalendarUtils;
import com.symevik.nazik.libCalendar.MaterialCalendarView;
import com.symevik.nazik.libCalendar.format.CalendarWeekDayFormatter;
import com.symevik.nazik.libCalendar.format.DateFormatDayFormatter;
import com.symevik.nazik.libCalendar.format.DateFormatTitleFormatter;
import com.symevik.nazik.util.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Product detail and add to cart, calendar products, book a service, promotions. */
@RunWith(RobolectricTestRunner.class)
public class ProductJobsTest {

    @Before
    public void setUp() {
        // Runs before every test, since every screen and helper below sends its requests to
        // TestBackend.
        TestBackend.start();
    }

    @After
    public void resetCalendarLanguage() {
        // These are process-wide statics; they are reset after each test so that a test run in
        // Arabic does not pass its locale or formatting on to the next.
        SessionManager.LOCALE = "en";
        DateFormatDayFormatter.DEFAULT = new DateFormatDayFormatter();
        MaterialCalendarView.DEFAULT_TITLE_FORMATTER = new DateFormatTitleFormatter();
        // The week-day formatter is built from CalendarUtils' calendar instance, matching how the
        // calendar tests compute their expected texts.
        CalendarWeekDayFormatter.DEFAULT = new CalendarWeekDayFormatter(CalendarUtils.getInstance());
    }

    // ------------------------------------------------------------ product detail

    @Test
    public void detailShowsTheServerProductWithPricesInTheSessionCurrency() {
        // The session currency and rate are stored before the detail opens, so every price is
        // shown converted.
        setCurrency("USD", 0.5f);
        PromoDetailActivity a = detail(201);
        // Read straight from the server so that the review count and rating shown on screen can be
        // compared with the stored values.
        JsonObject product = TestBackend.call("GET", "product/201", null, null).getAsJsonObject("response");
        List<String> texts = TestBackend.visibleTexts(a);
        // Price 15 with 20% off, at a rate of 0.5: offer 6, list 7.5.
        for (String text : new String[]{"Red Rose Bouquet", "Twelve red roses", "Rose Garden", "USD 6", "USD 7.5",
                product.get("totalReviews").getAsInt() + " Reviews", "Size", "Large", "Wrap", "Box", "1"}) {
            // The failure message lists every visible text, which shows what the screen had
            // instead.
            assertTrue(text + " in " + texts, texts.contains(text));
        }
        // Compared with a 0.01 tolerance because both values are floats.
        assertEquals(product.get("rating").getAsFloat(), ((RatingView) a.findViewById(R.id.reivew_rating)).getRating(), 0.01);

        // Without a promotion only the list price shows, under the "Actual Price" label.
        texts = TestBackend.visibleTexts(detail(204));
        assertTrue(texts.toString(), texts.contains("USD 2.5") && texts.contains("Actual Price") && !texts.contains("Offer Price"));
    }

    @Test
    public void detailOpensTheImagesTheReviewsAndTheVendorAndShares() {
        PromoDetailActivity a = detail(201);
        JsonObject product = TestBackend.call("GET", "product/201", null, null).getAsJsonObject("response");

        // started() clicks the view, waits for the start and checks the target screen, and returns
        // the intent for its extras to be checked.
        Intent images = started(a, R.id.vendor_detail_carousel_view, ImageSliderActivity.class);
        assertEquals(0, images.getIntExtra("com.symevik.laki.fragment.KEY_IMAGE_POSITION", -1));
        // The server's image array and the extra's string list are both turned into JSON text, so
        // the images must match in value and in order.
        assertEquals(product.getAsJsonArray("images").toString(),
                new Gson().toJson(images.getStringArrayListExtra("com.symevik.laki.fragment.KEY_IMAGES")));

        Intent reviews = started(a, R.id.promo_detail_review_text_view, ReviewsActivity.class);
        assertEquals(201, reviews.getIntExtra("id", 0));
        assertTrue(reviews.getBooleanExtra("isForProduct", false));
        assertEquals(product.get("countryFlag").getAsString(), reviews.getStringExtra("country"));
        assertEquals(product.get("totalReviews").getAsInt(), reviews.getIntExtra("total_reviews", -1));

        // Tapping the product title opens the vendor's profile, with vendor id 101 and name in the
        // extras.
        Intent vendor = started(a, R.id.promo_prod_title, VendorProfileActivity.class);
        assertEquals(101, vendor.getIntExtra("vendor_Id", 0));
        assertEquals("Rose Garden", vendor.getStringExtra("com.symevik.gomall.VENDOR_NAME"));

        a.findViewById(R.id.promo_prod_detail_share).performClick();
        // The activity's shadow is read directly here rather than through started(): a chooser
        // intent carries no component to compare.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text starts with the name and the description, each followed by CRLF.
        assertTrue(shared, shared.startsWith("Red Rose Bouquet\r\nTwelve red roses\r\n"));
    }

    @Test
    public void favouriteTogglesOnTheServer() {
        // A signed-in user is needed to favourite; the token is used to read that user's
        // favourites list.
        String token = TestBackend.newUser("Lina Fares");
        PromoDetailActivity a = detail(206);
        // The first click adds the product and the second removes it; settle() waits for each
        // request's progress dialog to close before the server list is read.
        a.findViewById(R.id.promo_prod_detail_favt).performClick();
        settle();
        assertTrue(favourites(token, "user_favourite").contains(206));
        a.findViewById(R.id.promo_prod_detail_favt).performClick();
        settle();
        assertFalse(favourites(token, "user_favourite").contains(206));
    }

    @Test
    public void writeAReviewSendsItAndReloadsTheDetail() {
        TestBackend.newUser("Lina Fares");
        PromoDetailActivity a = detail(206);
        // The review count before writing, so that the reloaded detail is expected to show one
        // more.
        int before = TestBackend.call("GET", "product_review/206", null, null).getAsJsonArray("response").size();
        a.findViewById(R.id.promo_prod_detail_write_review).performClick();
        // The review popup is the dialog shown last.
        Dialog popup = ShadowDialog.getLatestDialog();
        ((RatingView) popup.findViewById(R.id.reivew_popup_rating)).setRating(4.5f);
        ((EditText) popup.findViewById(R.id.review_edit_text)).setText("Lasts all day");
        popup.findViewById(R.id.reivew_submit).performClick();
        TestBackend.waitFor(() -> TestBackend.visibleTexts(a).contains((before + 1) + " Reviews"));
        assertFalse(popup.isShowing());
        // Takes the first review in the reply as the one just written.
        JsonObject review = TestBackend.call("GET", "product_review/206", null, null).getAsJsonArray("response").get(0).getAsJsonObject();
        assertEquals("Lasts all day", review.get("review").getAsString());
        assertEquals(4.5, review.get("rating").getAsDouble(), 0.01);
    }

    @Test
    public void aGuestIsSentToSignUpToFavouriteReviewOrAddToCart() {
        // With no session, each of the three actions opens sign-up with isNotLoggedIn set instead
        // of doing its work.
        PromoDetailActivity a = detail(201);
        for (int id : new int[]{R.id.promo_prod_detail_favt, R.id.promo_prod_detail_write_review, R.id.promo_detail_add_to_cart}) {
            assertTrue(started(a, id, SignUpActivity.class).getBooleanExtra("isNotLoggedIn", false));
        }
    }

    @Test
    public void anUnknownProductShowsTheServerMessageAndAStaleTokenLogsOut() {
        // No product on the server has id 9999, so the screen shows the server's message.
        final PromoDetailActivity missing = open(PromoDetailActivity.class, new Intent().putExtra("promo_prod_id", 9999));
        TestBackend.waitFor(() -> TestBackend.visibleTexts(missing).contains("Product not found"));

        // A session whose token the server does not know: the favourite request is refused, which
        // must log out, show a toast and open sign-in.
        SessionManager.get(RuntimeEnvironment.getApplication()).createLoginSession(1, "Sara Ahmed", "sara@example.com", "", "stale", "{}");
        PromoDetailActivity a = detail(201);
        a.findViewById(R.id.promo_prod_detail_favt).performClick();
        TestBackend.waitFor(() -> !SessionManager.get(a).isLoggedIn());
        assertEquals("Unauthorized request, please sign in again", ShadowToast.getTextOfLatestToast());
        assertEquals(SignInActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    // ------------------------------------------------------------ add to cart

    @Test
    public void addToCartPutsTheLineInTheServerCartAndOpensTheCart() {
        String token = TestBackend.newUser("Lina Fares");
        PromoDetailActivity a = detail(204);
        TextView quantity = (TextView) a.findViewById(R.id.quantity_text_view);
        // Decreasing at 1 leaves the quantity at 1; then up, up and down gives 2.
        a.findViewById(R.id.promo_detail_decrease).performClick();
        assertEquals("1", quantity.getText().toString());
        a.findViewById(R.id.promo_detail_increase).performClick();
        a.findViewById(R.id.promo_detail_increase).performClick();
        a.findViewById(R.id.promo_detail_decrease).performClick();
        assertEquals("2", quantity.getText().toString());
        // Chooses the colour option by its visible text.
        clickText(a, "Blue");
        ((EditText) a.findViewById(R.id.promo_detail_description)).setText("Gift wrap please");

        // A successful add opens the cart and finishes the detail screen.
        started(a, R.id.promo_detail_add_to_cart, CartFirstActivity.class);
        assertTrue(a.isFinishing());
        JsonObject line = cartLine(token, 204);
        assertEquals(2, line.get("quantity").getAsInt());
        // The chosen options are stored as a JSON array of key and value objects.
        assertEquals("[{\"key\":\"Color\",\"value\":\"Blue\"}]", line.get("parameter").toString());
        // The note is checked in the stored row, as the cart reply does not return it.
        assertEquals("Gift wrap please", storedCartLine(line.get("cartId").getAsInt()).get("note").getAsString());
    }

    @Test
    public void addToCartRefusesAnUnchosenParameterAndAnUnavailableProduct() {
        String token = TestBackend.newUser("Lina Fares");
        PromoDetailActivity a = detail(201);
        // Choosing only "Large" leaves the other option unchosen, so the refusal toast appears at
        // once without a request.
        clickText(a, "Large");
        a.findViewById(R.id.promo_detail_add_to_cart).performClick();
        assertEquals("Please select the product details", ShadowToast.getTextOfLatestToast());

        // Product 203 is out of stock; the server refuses it, so the toast comes later, nothing is
        // started and the cart stays empty.
        PromoDetailActivity outOfStock = detail(203);
        outOfStock.findViewById(R.id.promo_detail_add_to_cart).performClick();
        TestBackend.waitFor(() -> "Your selected product is not available".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(outOfStock).getNextStartedActivity());
        assertEquals(0, TestBackend.call("GET", "cart", null, token).getAsJsonArray("response").size());
    }

    // ------------------------------------------------------------ calendar products

    @Test
    public void aCalendarProductIsAddedOnTheChosenDayInTheSessionLanguage() {
        String token = TestBackend.newUser("Lina Fares");
        // Arabic is set before the detail opens, so the calendar screen that follows is in Arabic.
        SessionManager.get(RuntimeEnvironment.getApplication()).setIsArabic(true);
        PromoDetailActivity a = detail(202);
        a.findViewById(R.id.promo_detail_increase).performClick();
        ((EditText) a.findViewById(R.id.promo_detail_description)).setText("White ribbon");
        // A calendar product opens the day picker instead of the cart, passing the product id 202.
        Intent intent = started(a, R.id.promo_detail_add_to_cart, ProductDetailCalendarActivity.class);
        assertEquals(202, intent.getIntExtra("id", 0));

        ProductDetailCalendarActivity calendar = open(ProductDetailCalendarActivity.class, intent);
        Locale arabic = new Locale("ar");
        List<String> texts = TestBackend.visibleTexts(calendar);
        // The month title is expected as the current month in the "MMMM yyyy" pattern of the
        // Arabic locale.
        assertTrue(texts.toString(), texts.contains(new SimpleDateFormat("MMMM yyyy", arabic).format(CalendarUtils.getInstance().getTime())));
        // The week-day row names the days from Sunday on, whatever day today is.
        List<String> week = new ArrayList<>();
        // getShortWeekdays leaves index 0 empty and runs from Sunday at Calendar.SUNDAY, so
        // skipping empty names leaves the seven days from Sunday to Saturday.
        for (String name : new DateFormatSymbols(arabic).getShortWeekdays()) {
            if (!name.isEmpty()) {
                week.add(name);
            }
        }
        // indexOfSubList needs the seven names to be consecutive visible texts in this order.
        assertTrue(texts.toString(), Collections.indexOfSubList(texts, week) >= 0);

        // No day is chosen yet, so adding to the cart is refused.
        calendar.findViewById(R.id.btnAddToCart).performClick();
        assertEquals("Please select the product details", ShadowToast.getTextOfLatestToast());
        // Day 15 of next month is always in the future.
        CalendarDay day = pickDayNextMonth(calendar, 15);
        // The chosen day's number must appear in Arabic digits.
        assertTrue(TestBackend.visibleTexts(calendar).contains(new SimpleDateFormat("d", arabic).format(day.getDate())));
        started(calendar, R.id.btnAddToCart, CartFirstActivity.class);
        JsonObject line = cartLine(token, 202);
        assertEquals(2, line.get("quantity").getAsInt());
        JsonObject stored = storedCartLine(line.get("cartId").getAsInt());
        // The server stores the day in seconds, so the chosen date's milliseconds are divided by
        // 1000.
        assertEquals(day.getDate().getTime() / 1000, stored.get("date").getAsLong());
        assertEquals("White ribbon", stored.get("note").getAsString());
    }

    // ------------------------------------------------------------ book a service

    @Test
    public void aServiceIsBookedOnTheChosenDayAndTimeAndShowsAsPending() {
        String token = TestBackend.newUser("Lina Fares");
        ServiceActivity a = open(ServiceActivity.class, new Intent().putExtra("id", 302)
                .putExtra("com.symevik.gomall.SCREEN_TITLE", "Manicure"));
        // The price text appearing marks the service detail as loaded.
        TestBackend.waitFor(() -> TestBackend.visibleTexts(a).contains("KWD 8"));
        assertTrue(TestBackend.visibleTexts(a).contains("Manicure"));

        CalendarDay day = pickDayNextMonth(a, 15);
        // A day alone is not enough; booking without a time is refused.
        a.findViewById(R.id.btnBookService).performClick();
        assertEquals("Please select the product details", ShadowToast.getTextOfLatestToast());

        pickTime(a, 10, 30);
        assertEquals("10:30", ((TextView) a.findViewById(R.id.btnSelectTime)).getText().toString());

        a.findViewById(R.id.btnBookService).performClick();
        // A successful booking finishes the screen.
        TestBackend.waitFor(a::isFinishing);
        // The expected time is the chosen day at 10:30 in the default time zone, compared in
        // seconds with the pending service's date.
        Calendar booked = day.getCalendar();
        booked.set(Calendar.HOUR_OF_DAY, 10);
        booked.set(Calendar.MINUTE, 30);
        // The first page of ten pending items, whose services list must hold only this booking.
        JsonArray pending = TestBackend.call("GET", "profile?type=pending&page=1&limit=10", null, token)
                .getAsJsonObject("response").getAsJsonArray("services");
        assertEquals(1, pending.size());
        assertEquals("Manicure", pending.get(0).getAsJsonObject().get("name").getAsString());
        assertEquals(booked.getTimeInMillis() / 1000, pending.get(0).getAsJsonObject().get("date").getAsLong());
    }

    @Test
    public void bookingShowsTheServerRefusalAndAGuestIsSignedOut() {
        TestBackend.newUser("Lina Fares");
        // Product 201 opened in the service screen: the server refuses to book it and the screen
        // stays open.
        ServiceActivity product = open(ServiceActivity.class, new Intent().putExtra("id", 201));
        pickDayNextMonth(product, 15);
        pickTime(product, 9, 0);
        product.findViewById(R.id.btnBookService).performClick();
        TestBackend.waitFor(() -> "This product is not a service".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(product.isFinishing());

        SessionManager.get(RuntimeEnvironment.getApplication()).logoutUser();
        // getNextStartedActivity takes the next queued start, if any, off the queue, so the check
        // below reads the start caused by the refused guest booking.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A guest booking a real service is refused as unauthorized, which must open sign-in.
        ServiceActivity guest = open(ServiceActivity.class, new Intent().putExtra("id", 302));
        pickDayNextMonth(guest, 15);
        pickTime(guest, 9, 0);
        guest.findViewById(R.id.btnBookService).performClick();
        TestBackend.waitFor(() -> "Unauthorized request, please sign in again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(SignInActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTimeSetOnThePickerAfterARotationIsKept() {
        // The controller is kept so the activity can be recreated.
        ActivityController<ServiceActivity> screen = Robolectric.buildActivity(ServiceActivity.class, new Intent().putExtra("id", 302)).setup();
        screen.get().findViewById(R.id.btnSelectTime).performClick();
        // The picker is a DialogFragment tagged "timePicker", added after the click, so the test
        // waits until it is there.
        TestBackend.waitFor(() -> screen.get().getSupportFragmentManager().findFragmentByTag("timePicker") != null);
        // recreate() stands for a configuration change; the picker is found again by its tag in
        // the new activity, and the time set there must reach the new activity's button.
        screen.recreate();
        TimePickerDialog picker = (TimePickerDialog) ((DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("timePicker")).getDialog();
        picker.updateTime(10, 30);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertEquals("10:30", ((TextView) screen.get().findViewById(R.id.btnSelectTime)).getText().toString());
    }

    // ------------------------------------------------------------ promotions

    @Test
    public void promotionsListAndOpenTheProductOrTheService() {
        // Opened with an empty intent, as the list needs no extras.
        PromotionActivity a = open(PromotionActivity.class, new Intent());
        RecyclerView list = promotions(a, 3);
        assertTrue(TestBackend.visibleTexts(a).containsAll(java.util.Arrays.asList("Roses 20% off", "Hair styling 10% off", "Sweet week")));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The row click starts the screen from this activity, so its own shadow holds the intent.
        Intent product = shadowOf(a).getNextStartedActivity();
        assertEquals(PromoDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(201, product.getIntExtra("promo_prod_id", 0));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent service = shadowOf(a).getNextStartedActivity();
        assertEquals(ServiceActivity.class.getName(), service.getComponent().getClassName());
        assertEquals(301, service.getIntExtra("id", 0));
    }

    @Test
    public void promotionsComeFifteenAPageAndTheNextPageOnScroll() {
        // The live table list: rows added here are served at once and are removed in finally so
        // other tests see the usual three.
        List<JsonObject> table = TestBackend.serverTable("promotions");
        List<JsonObject> extra = extraPromotions(15);
        table.addAll(extra);
        try {
            PromotionActivity a = open(PromotionActivity.class, new Intent());
            final RecyclerView list = (RecyclerView) a.findViewById(R.id.promotion_recyclerview);
            TestBackend.waitFor(() -> list.getAdapter().getItemCount() > 0);
            // Three usual promotions plus fifteen extra make 18; the first page holds 15.
            assertEquals(15, list.getAdapter().getItemCount());
            // Scrolling to the last row of page 1 and laying the list out lets it reach its end
            // and ask for page 2, which holds the remaining three.
            list.scrollToPosition(14);
            layout(list);
            TestBackend.waitFor(() -> list.getAdapter().getItemCount() > 15);
            assertEquals(18, list.getAdapter().getItemCount());
            list.scrollToPosition(17);
            layout(list);
            // Index 17 is the last of the 18 rows and holds the last extra promotion.
            assertEquals("Extra 15", ((TextView) list.findViewHolderForAdapterPosition(17).itemView.findViewById(R.id.promo_title)).getText().toString());
        } finally {
            table.removeAll(extra);
        }
    }

    @Test
    public void aFlingAtTheEndAsksForTheNextPageOnceAndARetryShowsTheListAgain() throws Exception {
        // Three usual promotions plus thirty extra make 33, so page 2 is a full page of fifteen.
        List<JsonObject> table = TestBackend.serverTable("promotions");
        List<JsonObject> extra = extraPromotions(30);
        table.addAll(extra);
        try {
            PromotionActivity a = open(PromotionActivity.class, new Intent());
            final RecyclerView list = promotions(a, 15);
            // The page 2 request is answered with status 200 but carries a refusal message.
            TestBackend.refuseNextWith200("GET promotions", "Try again later");
            list.scrollToPosition(14);
            layout(list);
            // Up and down again at the end while page 2 is on its way; then every reply is in.
            list.scrollBy(0, -10);
            list.scrollBy(0, 10);
            // A real pause so that any repeated page 2 request has time to come back before the
            // checks.
            Thread.sleep(1000);
            TestBackend.waitFor(() -> TestBackend.visibleTexts(a).contains("Try again later"));
            a.findViewById(R.id.btnRetry).performClick();
            TestBackend.waitFor(() -> list.getVisibility() == View.VISIBLE);
            // Thirty rows, pages 1 and 2, shows that page 2 was added exactly once after the
            // retry.
            assertEquals(30, list.getAdapter().getItemCount());
        } finally {
            table.removeAll(extra);
        }
    }

    @Test
    public void promotionsShownAgainWhenTheViewIsBuiltAgainAreNotDoubled() {
        PromotionActivity a = open(PromotionActivity.class, new Intent());
        promotions(a, 3);
        // As on the way back from the back stack: the same fragment builds a new view.
        FragmentManager fm = a.getSupportFragmentManager();
        Fragment f = fm.findFragmentById(R.id.fragmentContainer);
        // Detaching destroys the fragment's view and attaching builds a new one; commitNow runs
        // each transaction at once.
        fm.beginTransaction().detach(f).commitNow();
        fm.beginTransaction().attach(f).commitNow();
        final RecyclerView list = (RecyclerView) a.findViewById(R.id.promotion_recyclerview);
        TestBackend.waitFor(() -> list.getVisibility() == View.VISIBLE);
        // Still three rows, not the old ones and the reloaded ones together.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    // ------------------------------------------------------------ helpers

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static PromoDetailActivity detail(int id) {
        final PromoDetailActivity a = open(PromoDetailActivity.class, new Intent().putExtra("promo_prod_id", id));
        // full_view turns visible once the product has loaded.
        TestBackend.waitFor(() -> a.findViewById(R.id.full_view).getVisibility() == View.VISIBLE);
        return a;
    }

    /** Clicks the view and waits until it starts the given screen; returns that intent. */
    static Intent started(final Activity a, int viewId, Class<?> screen) {
        a.findViewById(viewId).performClick();
        final Intent[] next = new Intent[1];
        // The lambda writes through a one-element array; each poll takes one start off the queue,
        // so the first start after the click is returned and any later ones stay queued.
        TestBackend.waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Waits until the request's progress dialog is hidden again. */
    private static void settle() {
        // The latest dialog right after a click is taken to be that request's progress dialog.
        final Dialog progress = ShadowDialog.getLatestDialog();
        TestBackend.waitFor(() -> !progress.isShowing());
    }

    private static void setCurrency(String code, float rate) {
        // Mode 0 is MODE_PRIVATE; the same preferences file as the session, which the screens read
        // for the currency code and rate.
        RuntimeEnvironment.getApplication().getSharedPreferences("nazik_session", 0).edit()
                .putString("currencyCode", code).putFloat("exchangeRate", rate).commit();
    }

    /**
     * Ids of the objects in the reply's response array; path selects the list, such as
     * "user_favourite".
     */
    static List<Integer> favourites(String token, String path) {
        List<Integer> ids = new ArrayList<>();
        for (JsonElement e : TestBackend.call("GET", path, null, token).getAsJsonArray("response")) {
            ids.add(e.getAsJsonObject().get("id").getAsInt());
        }
        return ids;
    }

    private static JsonObject cartLine(String token, int productId) {
        // The cart reply groups its lines, each group holding a products array; the first line
        // with the product id is returned, and an AssertionError is thrown when there is none.
        for (JsonElement group : TestBackend.call("GET", "cart", null, token).getAsJsonArray("response")) {
            for (JsonElement line : group.getAsJsonObject().getAsJsonArray("products")) {
                if (line.getAsJsonObject().get("productId").getAsInt() == productId) {
                    return line.getAsJsonObject();
                }
            }
        }
        throw new AssertionError("no cart line of product " + productId);
    }

    /** The cart keeps the note and the day, which no reply of the server carries back. */
    private static JsonObject storedCartLine(int cartId) {
        // Looks the line up by cartId in the server's own cart table, throwing an AssertionError
        // when it is absent.
        for (JsonObject line : TestBackend.serverTable("cart")) {
            if (line.get("cartId").getAsInt() == cartId) {
                return line;
            }
        }
        throw new AssertionError("no stored cart line " + cartId);
    }

    /**
     * Depth-first search that checks a view before its children and returns the first match, or
     * null when there is none; the ViewGroup test in the loop condition skips the loop for leaf
     * views.
     */
    private static View find(View view, Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void clickText(Activity a, String text) {
        // Clicks the first TextView, in depth-first order, whose text is exactly the given one.
        find(a.getWindow().getDecorView(), v -> v instanceof TextView && text.equals(((TextView) v).getText().toString())).performClick();
    }

    /** Shows the next month on the screen's calendar and taps the given day. */
    private static CalendarDay pickDayNextMonth(Activity a, int dayOfMonth) {
        MaterialCalendarView calendar = (MaterialCalendarView) a.findViewById(R.id.calendarView);
        // The view showing ">" moves the calendar to the next month; day views carry their
        // CalendarDay as a tag, and the first one with the given day number is tapped.
        find(calendar, v -> v instanceof TextView && ">".equals(((TextView) v).getText().toString())).performClick();
        find(calendar, v -> v.getTag() instanceof CalendarDay && ((CalendarDay) v.getTag()).getDay() == dayOfMonth).performClick();
        // Confirms that the tap selected the day before it is returned.
        assertEquals(dayOfMonth, calendar.getSelectedDate().getDay());
        return calendar.getSelectedDate();
    }

    /** Opens the time picker of the service screen and sets the time on it. */
    private static void pickTime(final ServiceActivity a, int hour, int minute) {
        a.findViewById(R.id.btnSelectTime).performClick();
        // The picker fragment is added after the click, so the test waits until it can be found by
        // its tag.
        TestBackend.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("timePicker") != null);
        TimePickerDialog picker = (TimePickerDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("timePicker")).getDialog();
        // The time is set on the dialog and then confirmed with the positive button, as a user
        // would.
        picker.updateTime(hour, minute);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
    }

    /** Promotions of the dates product named "Extra 1" to "Extra n", for the server's table. */
    private static List<JsonObject> extraPromotions(int n) {
        // Each promotion has only a product id, 205, and a name, and no other fields.
        List<JsonObject> extra = new ArrayList<>();
        for (int i = 1; i <= n; i++) {
            JsonObject promo = new JsonObject();
            promo.addProperty("productId", 205);
            promo.addProperty("name", "Extra " + i);
            extra.add(promo);
        }
        return extra;
    }

    private static RecyclerView promotions(Activity a, int count) {
        final RecyclerView list = (RecyclerView) a.findViewById(R.id.promotion_recyclerview);
        // Waits for at least count rows, so a fuller list also passes.
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() >= count);
        // Laid out so the rows have view holders to click.
        layout(list);
        return list;
    }

    /**
     * Measures and lays out only the list, at an exact 1080 by 1920 pixels, so its rows are placed
     * and the scroll position counts.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }
}
