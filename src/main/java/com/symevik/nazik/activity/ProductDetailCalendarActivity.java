/*
 * Lets the user pick a day from today onward and adds a product to the cart for that day. The
 * quantity, parameters and note arrive as intent extras under the three keys below. The product id
 * comes in "id", and the title extra is shown as the product name. The button builds an
 * AddToCartRequest, hands it to CartController with the session's location, country, city and
 * language, and shows a progress dialog. The controller answers through INetwork, and on success
 * the cart opens and this screen closes.
 */
package com.symevik.nazik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.symevik.nazik.R;
import com.symevik.nazik.controller.CartController;
import com.symevik.nazik.controller.ProgressCustomDialogController;
import com.symevik.nazik.libCalendar.CalendarDay;
import com.symevik.nazik.libCalendar.MaterialCalendarView;
import com.symevik.nazik.rest.INetwork;
import com.symevik.nazik.rest.request.AccessToken;
import com.symevik.nazik.rest.request.AddToCartRequest;
import com.symevik.nazik.rest.response.APIResponse;
import com.symevik.nazik.util.SessionManager;
import com.symevik.nazik.util.ToastUtil;

import retrofit2.Response;

/**
 * A date on the calendar for the product in the "id" extra, then adds it to the cart with the
 * quantity, parameters and note PromoDetailFragment passed in, and opens the cart.
 */
public class ProductDetailCalendarActivity extends AppCompatActivity implements INetwork<Object> {
    /**
     * These are the intent extra keys the caller fills before starting this screen.
     */
    public final static String QUANTITY = "com.symevik.gomall.fragment.QUANTITY";
    public final static String PARAMETERS = "com.symevik.gomall.fragment.PARAMETERS";
    public final static String DESC = "com.symevik.gomall.fragment.DESC";

    private MaterialCalendarView calendarView;
    private CartController<Object> cartController;
    private ProgressCustomDialogController progressCustomDialogController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail_calendar);

        TextView txtProductName = (TextView) findViewById(R.id.txtProductName);
        calendarView = (MaterialCalendarView) findViewById(R.id.calendarView);
        Button btnAddToCart = (Button) findViewById(R.id.btnAddToCart);

        txtProductName.setText(getIntent().getStringExtra(SingleFragmentActivity.SCREEN_TITLE));
        // Sets today as the earliest day the calendar offers.
        calendarView.setMinimumDate(CalendarDay.today());

        // The stored access token is sent as a Bearer token on the cart call.
        AccessToken accessToken = new AccessToken("Bearer", SessionManager.get(this).getAccessToken());
        cartController = new CartController<Object>(this, accessToken);
        progressCustomDialogController = new ProgressCustomDialogController(this, R.string.please_wait);

        btnAddToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalendarDay selectedDate = calendarView.getSelectedDate();
                // If no day is chosen, a toast appears and no request is sent.
                if (selectedDate == null) {
                    new ToastUtil(ProductDetailCalendarActivity.this).showToastLongTime(R.string.please_select_product_details);
                    return;
                }
                // Dividing milliseconds by 1000 below truncates, so 1,500,000,000,999 ms becomes
                // 1,500,000,000 s.
                AddToCartRequest addToCartRequest = new AddToCartRequest();
                // A missing quantity becomes 1, and missing parameters or a missing note become
                // null.
                addToCartRequest.setQuantity(getIntent().getIntExtra(QUANTITY, 1));
                addToCartRequest.setParameter(getIntent().getParcelableArrayListExtra(PARAMETERS));
                addToCartRequest.setNote(getIntent().getStringExtra(DESC));
                // Seconds since the epoch of the chosen day.
                addToCartRequest.setDate(selectedDate.getDate().getTime() / 1000);
                // The session keeps latitude and longitude as strings, and they are parsed to
                // doubles for the call.
                SessionManager sessionManager = SessionManager.get(ProductDetailCalendarActivity.this);
                // The same arguments, in the same order, as PromoDetailFragment's add to cart.
                cartController.addToCartRequest(addToCartRequest, getIntent().getIntExtra("id", -1),
                        Double.parseDouble(sessionManager.getLatitude()), Double.parseDouble(sessionManager.getLongitude()),
                        sessionManager.getCountry(), sessionManager.getCity(), sessionManager.isArabic() ? "ar" : "en");
                // The dialog stays up until one of the four callbacks hides it.
                progressCustomDialogController.showDialog();
            }
        });
    }

    @Override
    public void onResponse(Response<APIResponse<Object>> response) {
        progressCustomDialogController.hideDialog();
        // The cart opens and this screen finishes, so back does not return to the calendar.
        startActivity(new Intent(this, CartFirstActivity.class));
        finish();
    }

    @Override
    public void onError(Response<APIResponse<Object>> response) {
        progressCustomDialogController.hideDialog();
        // The first message in the server's error list decides which branch follows.
        String message = String.valueOf(cartController.parseError(response).getErrorResponse().getMessage().get(0));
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
        // An empty reply and a network failure each show a fixed message, and the button can be
        // tapped again.
        progressCustomDialogController.hideDialog();
        new ToastUtil(this).showToastLongTime(R.string.something_went_wrong);
    }
}
