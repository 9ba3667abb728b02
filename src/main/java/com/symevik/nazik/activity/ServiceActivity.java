/*
 * Loads a service's detail on creation, lets the user choose a day from today onward and a time,
 * and books the service for that moment. The service id comes from the "id" extra, and the title
 * extra fills the name until the detail arrives. One PromotionProductController serves both the
 * detail request and the booking. Both replies therefore come back through the same INetwork
 * callbacks and are told apart by the type of the response body. A booking needs both a date and a
 * picked time, and a successful booking shows a toast and closes the screen.
 */
package com.symevik.nazik.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.symevik.nazik.Interfaces.TimeSelectedListener;
import com.symevik.nazik.R;
import com.symevik.nazik.controller.ProgressCustomDialogController;
import com.symevik.nazik.controller.PromotionProductController;
import com.symevik.nazik.fragment.TimePickerFragment;
import com.symevik.nazik.libCalendar.CalendarDay;
import com.symevik.nazik.libCalendar.MaterialCalendarView;
import com.symevik.nazik.rest.INetwork;
import com.symevik.nazik.rest.request.AccessToken;
import com.symevik.nazik.rest.request.BookServiceRequest;
import com.symevik.nazik.rest.response.APIResponse;
import com.symevik.nazik.rest.response.PromoProductDetailResponse;
import com.symevik.nazik.util.SessionManager;
import com.symevik.nazik.util.ToastUtil;
import com.symevik.nazik.util.Utils;

import java.util.Calendar;

import retrofit2.Response;

/**
 * Books the service in the "id" extra: its name and price, a date on the calendar and a time from
 * TimePickerFragment, then PromotionProductController.bookService.
 */
public class ServiceActivity extends AppCompatActivity implements INetwork<Object>, TimeSelectedListener {
    private TextView txtServiceName, txtServicePrice;
    private MaterialCalendarView calendarView;
    private Button btnSelectTime;
    private PromotionProductController<Object> promotionProductController;
    private ProgressCustomDialogController progressCustomDialogController;
    /**
     * Read once from the "id" extra, and -1 when that extra is missing.
     */
    private int serviceId;
    /**
     * The language code sent with both requests, fixed when the screen is created.
     */
    private String locale;
    /**
     * -1 until a time is picked.
     */
    private int selectedHour = -1, selectedMinute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);

        txtServiceName = (TextView) findViewById(R.id.txtServiceName);
        txtServicePrice = (TextView) findViewById(R.id.txtServicePrice);
        calendarView = (MaterialCalendarView) findViewById(R.id.calendarView);
        btnSelectTime = (Button) findViewById(R.id.btnSelectTime);
        Button btnBookService = (Button) findViewById(R.id.btnBookService);

        serviceId = getIntent().getIntExtra("id", -1);
        locale = SessionManager.get(this).isArabic() ? "ar" : "en";
        txtServiceName.setText(getIntent().getStringExtra(SingleFragmentActivity.SCREEN_TITLE));
        calendarView.setMinimumDate(CalendarDay.today());

        AccessToken accessToken = new AccessToken("Bearer", SessionManager.get(this).getAccessToken());
        promotionProductController = new PromotionProductController<Object>(this, accessToken);
        progressCustomDialogController = new ProgressCustomDialogController(this, R.string.please_wait);

        btnSelectTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This activity is handed to the picker, and the chosen time arrives in
                // onTimeSelected.
                new TimePickerFragment(ServiceActivity.this).show(getSupportFragmentManager(), "timePicker");
            }
        });

        btnBookService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalendarDay selectedDate = calendarView.getSelectedDate();
                // Both parts are required, and selectedHour stays -1 until onTimeSelected has run.
                if (selectedDate == null || selectedHour < 0) {
                    new ToastUtil(ServiceActivity.this).showToastLongTime(R.string.please_select_product_details);
                    return;
                }
                // Joins the chosen day with the chosen hour and minute in the default time zone
                // and clears seconds and milliseconds; for example, that day plus 14:30 gives
                // 14:30:00.000 on that day.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(selectedDate.getDate());
                calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
                calendar.set(Calendar.MINUTE, selectedMinute);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                BookServiceRequest bookServiceRequest = new BookServiceRequest();
                // Seconds since the epoch, as the server's service dates are.
                bookServiceRequest.setDate(calendar.getTimeInMillis() / 1000);
                // The booking reply also arrives in onResponse, where it takes the non-detail
                // branch.
                promotionProductController.bookService(serviceId, bookServiceRequest, locale);
                progressCustomDialogController.showDialog();
            }
        });

        // Sent on every creation, so the name and price are fetched again after a rotation.
        promotionProductController.callGetPromoProdDetail(serviceId, locale);
    }

    /**
     * The time chosen on the picker, also when the picker was rebuilt after a rotation.
     */
    @Override
    public void onTimeSelected(TimePicker timePicker, int hour, int minute) {
        selectedHour = hour;
        selectedMinute = minute;
        // Zero-pads both fields, so hour 9 and minute 5 show as "09:05".
        btnSelectTime.setText(String.format("%02d:%02d", hour, minute));
    }

    /**
     * Both replies arrive here: the service detail, then the booking.
     */
    @Override
    public void onResponse(Response<APIResponse<Object>> response) {
        progressCustomDialogController.hideDialog();
        // Any body that is not a service detail is taken as the booking's answer.
        if (response.body().getResponse() instanceof PromoProductDetailResponse) {
            PromoProductDetailResponse service = (PromoProductDetailResponse) response.body().getResponse();
            txtServiceName.setText(service.getName());
            // The price is multiplied by the session's exchange rate and prefixed with its
            // currency code; a price of 100 at rate 0.27 shows the code and then the formatted 27.
            txtServicePrice.setText(SessionManager.get(this).getCurrencyCode() + " "
                    + new Utils(this).formatDouble(SessionManager.get(this).getCurrentExchangeRate() * service.getPrice()));
        } else {
            // A successful booking leaves nothing more to do here, so the screen closes after the
            // toast.
            new ToastUtil(this).showToastLongTime(R.string.service_is_booked);
            finish();
        }
    }

    @Override
    public void onError(Response<APIResponse<Object>> response) {
        progressCustomDialogController.hideDialog();
        // The first message in the server's error list is checked for the unauthorized text and
        // otherwise shown.
        String message = String.valueOf(promotionProductController.parseError(response).getErrorResponse().getMessage().get(0));
        // As on the other screens: an unauthorized reply ends the session.
        if (message.toLowerCase().contains(getString(R.string.un_auth))) {
            new ToastUtil(this).showToastLongTime(R.string.unauthorized_request);
            SessionManager.get(this).logoutUser();
        } else {
            new ToastUtil(this).showToastLongTime(message);
        }
    }

    @Override
    public void onNullResponse() {
        progressCustomDialogController.hideDialog();
        new ToastUtil(this).showToastLongTime(R.string.response_null);
    }

    @Override
    public void onFailure(Throwable throwable) {
        // An empty reply and a network failure each show a fixed toast, and the screen stays open
        // for a retry.
        progressCustomDialogController.hideDialog();
        new ToastUtil(this).showToastLongTime(R.string.something_went_wrong);
    }
}
