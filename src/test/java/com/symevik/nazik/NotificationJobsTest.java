/*
 * Tests the notification list against TestBackend: each test starts the backend and signs up a new
 * user, creates bookings or orders through ProfileJobsTest helpers, then opens
 * NotificationActivity and reads its rows with ProfileJobsTest.row and text. Expected dates and
 * times are formatted locally from DATE with the JVM default locale and time zone, and the Arabic
 * case converts their digits through arabic(). The tests cover price conversion, recycled rows,
 * paging by ten, pause and resume, and the empty state.
 */
package com.symevik.nazik;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.symevik.nazik.activity.NotificationActivity;
import com.symevik.nazik.util.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;

import static com.symevik.nazik.ProfileJobsTest.row;
import static com.symevik.nazik.ProfileJobsTest.scrollToEnd;
import static com.symevik.nazik.ProfileJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Notifications (NotificationActivity, NotificationFragment) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {

    private static final int CACTUS = 204;   // product, 5.0, Green Leaf (shipment 1.0)
    private static final int HAIR = 301;     // service, 12.0, cash on delivery
    /**
     * Seconds since the epoch, as format() multiplies it by 1000; bookings set an hour apart add
     * multiples of 3600 to it.
     */
    private static final long DATE = 1719849600L;

    /**
     * The new user's token from setUp, passed to the helpers that book and order for that user.
     */
    private String token;

    @Before
    public void setUp() {
        TestBackend.start();
        token = TestBackend.newUser("Huda Nasser");
    }

    @Test
    public void notificationsShowTheServiceDateAndTimeTheConvertedPriceAndCashOnDelivery() {
        // At a rate of 3, the order of 5.0 plus 1.0 shipment shows as SAR 18, and the 12.0 service
        // as SAR 36.
        ProfileJobsTest.setCurrency("SAR", 3f);
        ProfileJobsTest.bookService(token, HAIR, DATE);
        ProfileJobsTest.order(token, CACTUS, false);
        RecyclerView list = open();

        // A short list asks for its next page at once; its loading row goes when the empty page comes.
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // The order was placed after the booking and the list shows the newest first, so the order
        // is row 0.
        View order = row(list, 0);
        assertTrue(text(order, R.id.txtName).startsWith("Order "));
        assertEquals("SAR 18", text(order, R.id.txtPrice));
        assertTrue(order.findViewById(R.id.txtPrice).isShown());
        // An order row hides the time block completely and keeps the cash-on-delivery label
        // INVISIBLE, holding its space, while the service row shows both.
        assertEquals(View.GONE, order.findViewById(R.id.relativeTime).getVisibility());
        assertEquals(View.INVISIBLE, order.findViewById(R.id.txtCashOnDelivery).getVisibility());

        View service = row(list, 1);
        assertEquals("Hair Styling", text(service, R.id.txtName));
        assertEquals("Your booking is received; the vendor will confirm it", text(service, R.id.txtMessage));
        assertEquals(format("dd MMM yyyy"), text(service, R.id.txtDate));
        assertEquals(format("hh:mm a"), text(service, R.id.txtTimeAt));
        assertEquals(View.VISIBLE, service.findViewById(R.id.relativeTime).getVisibility());
        assertEquals("SAR 36", text(service, R.id.txtPrice));
        assertEquals(View.VISIBLE, service.findViewById(R.id.txtCashOnDelivery).getVisibility());

        // A row that showed the order and is bound to the booking shows its date, time and labels.
        RecyclerView.Adapter adapter = list.getAdapter();
        // A fresh holder of row 0's view type is bound to the order and then to the booking, as
        // recycling would do; every field the order's binding hid must be visible again for the
        // booking.
        RecyclerView.ViewHolder recycled = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(recycled, 0);
        adapter.bindViewHolder(recycled, 1);
        assertTrue(recycled.itemView.findViewById(R.id.relativeTime).getVisibility() == View.VISIBLE
                && recycled.itemView.findViewById(R.id.txtDate).getVisibility() == View.VISIBLE
                && recycled.itemView.findViewById(R.id.txtTimeAt).getVisibility() == View.VISIBLE
                && recycled.itemView.findViewById(R.id.linearLbl).getVisibility() == View.VISIBLE);
    }

    @Test
    public void inArabicTheMessageIsArabicAndTheDateAndTimeHaveArabicDigits() {
        // Arabic is set before the screen opens, so the rows are bound in Arabic.
        SessionManager.get(RuntimeEnvironment.getApplication()).setIsArabic(true);
        ProfileJobsTest.bookService(token, HAIR, DATE);
        View service = row(open(), 0);

        assertEquals("تم استلام حجزك وسيؤكده البائع", text(service, R.id.txtMessage));
        assertEquals(arabic(format("dd MMM yyyy")), text(service, R.id.txtDate));
        assertEquals(arabic(format("hh:mm a")), text(service, R.id.txtTimeAt));
        // No ASCII digit may be left in the date once it is shown in Arabic.
        assertFalse(text(service, R.id.txtDate).matches(".*[0-9].*"));
    }

    @Test
    public void theNextPageOfTenLoadsAtTheEndOfTheList() {
        // Twelve bookings an hour apart, while the first page holds ten.
        for (int i = 0; i < 12; i++) {
            ProfileJobsTest.bookService(token, HAIR, DATE + i * 3600);
        }
        final RecyclerView list = open();
        assertEquals(10, list.getAdapter().getItemCount());
        // The rows the list is told of, as they come and go.
        final int[] told = {10};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                told[0] += count;
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                told[0] -= count;
            }
        });

        scrollToEnd(list);
        // Waits for view type 0 at the last index too, so that a trailing loading row in the
        // twelfth slot does not end the wait early.
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 12 && list.getAdapter().getItemViewType(11) == 0);
        assertEquals(12, told[0]);
        // Newest first: the last one is the first booking.
        assertEquals(format("hh:mm a"), text(row(list, 11), R.id.txtTimeAt));
    }

    @Test
    public void comingBackToTheScreenKeepsTheRowsItShows() {
        for (int i = 0; i < 10; i++) {
            ProfileJobsTest.bookService(token, HAIR, DATE + i * 3600);
        }
        ActivityController<NotificationActivity> screen = Robolectric.buildActivity(NotificationActivity.class).setup();
        final RecyclerView list = (RecyclerView) screen.get().findViewById(R.id.recyclerViewNotification);
        TestBackend.waitFor(() -> list.getAdapter() != null);
        // Pausing and resuming, as when leaving the screen and coming back, must keep the list
        // visible with the same ten rows.
        screen.pause().resume();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(10, list.getAdapter().getItemCount());
    }

    @Test
    public void aUserWithoutNotificationsSeesTheEmptyState() {
        final NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // A new user has no bookings, so the empty-state text appears instead of the list.
        TestBackend.waitFor(() -> activity.findViewById(R.id.txtNoDataFound).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerViewNotification).getVisibility());
        assertTrue(TestBackend.visibleTexts(activity).contains("No notifications"));
    }

    // ---------------------------------------------------------------- helpers

    private static RecyclerView open() {
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerViewNotification);
        // The adapter is set once the first page has arrived, so callers can read rows straight
        // away.
        TestBackend.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static String format(String pattern) {
        // DATE is in seconds and Date takes milliseconds; SimpleDateFormat uses the JVM default
        // locale and time zone.
        return new SimpleDateFormat(pattern).format(new Date(DATE * 1000));
    }

    private static String arabic(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            // Each ASCII digit becomes the Arabic-Indic digit at the same offset from '٠', so '3'
            // becomes '٣'; every other character is kept.
            out.append(c >= '0' && c <= '9' ? (char) ('٠' + c - '0') : c);
        }
        return out.toString();
    }
}
