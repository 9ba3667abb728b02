/*
 * Runs the second checkout step: it collects a name, phone number and a picked place, books the
 * cart, then records the payment. The booking request goes through HomeDetailController, which
 * reports back through this fragment's INetwork methods. A successful booking stores the order id,
 * sets isBookCartCalled and posts a cash-on-delivery payment receipt; a successful receipt opens
 * SuccessActivity. A separate card path asks for a PayFort SDK token with a SHA-256 signature and
 * then registers a purchase with the SDK. The host activity must forward SDK activity results
 * through setPayFortCallback.
 */
package com.symevik.nazik.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.symevik.nazik.R;
import com.symevik.nazik.activity.SuccessActivity;
import com.symevik.nazik.controller.HomeDetailController;
import com.symevik.nazik.controller.ProgressCustomDialogController;
import com.symevik.nazik.rest.IAPIService;
import com.symevik.nazik.rest.INetwork;
import com.symevik.nazik.rest.RestClient;
import com.symevik.nazik.rest.request.AccessToken;
import com.symevik.nazik.rest.request.BookCartRequest;
import com.symevik.nazik.rest.request.PFSDKTokenRequest;
import com.symevik.nazik.rest.request.PaymentReceiptRequest;
import com.symevik.nazik.rest.response.APIResponse;
import com.symevik.nazik.rest.response.BookCartResponse;
import com.symevik.nazik.rest.response.CurrencyYahoo;
import com.symevik.nazik.rest.response.ErrorResponse;
import com.symevik.nazik.rest.response.NotificationResponse;
import com.symevik.nazik.rest.response.PFSDKTokenResponse;
import com.symevik.nazik.rest.response.PaymentReceiptResponse;
import com.symevik.nazik.util.SessionManager;
import com.symevik.nazik.util.SnackUtil;
import com.symevik.nazik.util.ToastUtil;
import com.symevik.nazik.util.Utils;
import com.payfort.fort.android.sdk.base.FortSdk;
import com.payfort.fort.android.sdk.base.callbacks.FortCallBackManager;
import com.payfort.sdk.android.dependancies.base.FortInterfaces;
import com.payfort.sdk.android.dependancies.models.FortRequest;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Serves as the view click handler, as the booking callback for HomeDetailController and as the
 * PayFort transaction listener. It keeps state across these callbacks: the order id, the booked
 * flag, the picked coordinates and the payment mode.
 */
public class CartSecondFragment extends Fragment implements View.OnClickListener, INetwork<BookCartResponse>, FortInterfaces.OnTnxProcessed {

    /**
     * Request code passed to FortSdk.registerCallback; activity results with this code reach
     * fortCallback only when the host activity hands them to setPayFortCallback.
     */
    public static final int RESPONSE_PURCHASE = 222;

    /**
     * Filled from the book-cart response and sent back in the payment receipt, so a receipt retry
     * reuses the same order.
     */
    private int orderId;
    /**
     * isBookCartCalled becomes true once booking returns an order and false again after a
     * successful rollback; while true, the proceed button skips booking and only resends the
     * receipt.
     */
    private boolean isArabic, isBookCartCalled;
    /**
     * Either "ar" or "en", chosen from the stored language preference; it is sent with the
     * booking, rollback, SDK token and PayFort purchase requests.
     */
    private String locale;
    private ProgressCustomDialogController progressCustomDialogControllerPleaseWait,
            progressCustomDialogControllerJustAMoment;
    private SnackUtil snackUtil;
    private Utils utils;
    /**
     * Starts as cash-on-delivery until the radio group reports a change; both the booking and the
     * receipt request carry this flag.
     */
    private boolean isCOD = true;
    private HomeDetailController homeDetailController;
    private Dialog dialog;
    /**
     * Matched in onActivityResult to recognise the place-autocomplete result.
     */
    private int PLACE_AUTOCOMPLETE_REQUEST_CODE = 2;
    private ImageView imgLocation;
    private TextInputEditText edtFullname, edtPhoneNumber, edtShippingAddress;
    private Button btnProceedToPayment;
    private RadioButton radioCash, radioCard;
    private RadioGroup radioGroupPaymentMethod;
    /**
     * Seeded from the session, then overwritten by reverse geocoding whenever a picked place has
     * coordinates.
     */
    private String city, country;
    /**
     * The pair (0, 0) means no place has been picked yet; validateInputFields rejects exactly that
     * pair.
     */
    private double latitude = 0, longitude = 0;
    /**
     * totalCartPrice comes from the activity intent and is the amount sent in the receipt and to
     * PayFort; totalPrice is written only by the currency conversion.
     */
    private double totalPrice = 0, totalCartPrice = 0;
    /**
     * Intent extra key under which the calling activity passes the cart total.
     */
    public static final String TOTAL_CART_PRICE = "com.symevik.gomall.fragment.TOTAL_CART_PRICE";
    /**
     * Created in onCreate so it exists before any purchase is registered, and fed by
     * setPayFortCallback.
     */
    private FortCallBackManager fortCallback = null;
    /**
     * Base URL for the Retrofit client built in getRetrofit, which is used for the SDK token
     * request.
     */
    public static final String TEST_BASE_URL = "https://sbpaymentservices.payfort.com";
    /**
     * Action URL of the HTML payment form built in initializeSadadModule.
     */
    public static final String TEST_SADAD_URL = "https://sbcheckout.payfort.com/FortAPI/paymentPage";

    /**
     * Field values for the PayFort requests; the SDK token and SADAD signature strings embed them
     * verbatim.
     */
    public static final String PARAM_VALUE_SDK_TOKEN           = "SDK_TOKEN";
    public static final String PARAM_VALUE_MERCHANT_IDENTIFIER = "YOUR_MERCHANT_IDENTIFIER";
    public static final String PARAM_VALUE_ACCESS_CODE         = "YOUR_ACCESS_CODE";
    public static final String PARAM_VALUE_PAYMENT_OPTION_SADAD    = "SADAD";
    public static final String PARAM_VALUE_SADAD_OLP               = "SABBP2P_UAT2";
    public static final String PARAM_VALUE_PURCHASE                = "PURCHASE";

    /**
     * The request phrase is placed at both the start and the end of each signature string before
     * it is hashed.
     */
    public static final String PARAM_VALUE_SHA_REQUEST_PHRASE      = "YOUR_SHA_REQUEST_PHRASE";
    public static final String PARAM_VALUE_SHA_REPONSE_PHRASE      = "YOUR_SHA_RESPONSE_PHRASE";

    /**
     * Parameter names used as keys in the purchase map and as the left-hand sides of the signed
     * "name=value" pairs.
     */
    public static final String PARAM_SDK_TOKEN                 = "sdk_token";
    public static final String PARAM_AMOUNT                    = "amount";
    public static final String PARAM_CUSTOMER_EMAIL            = "customer_email";
    public static final String PARAM_CURRENCY                  = "currency";
    public static final String PARAM_COMMAND                   = "command";
    public static final String PARAM_LANGUAGE                  = "language";
    public static final String PARAM_MERCHANT_REFERENCE        = "merchant_reference";

    /**
     * The signed pairs are joined in ascending order of these names with no separators, so any
     * reordering or extra character changes the resulting hash.
     */
    public static final String PARAM_SERVICE_COMMAND           = "service_command";
    public static final String PARAM_MERCHANT_IDENTIFIER       = "merchant_identifier";
    public static final String PARAM_ACCESS_CODE               = "access_code";
    public static final String PARAM_DEVICE_ID                 = "device_id";

    public static final String PARAM_PAYMENT_OPTION            = "payment_option";
    public static final String PARAM_SADAD_OLP                 = "sadad_olp";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the total from the host activity's intent; if the extra is missing, the total is 0
        // and that value goes into the receipt and the PayFort amount.
        totalCartPrice = getActivity()
                .getIntent()
                .getDoubleExtra(TOTAL_CART_PRICE, 0);
        fortCallback = FortCallBackManager.Factory.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_cart_second, container, false);
        initializeViews(view);
        return view;
    }

    /**
     * Must run before any click or network callback, because those use the listeners, controller,
     * snackbar helper, utils and progress dialogs set up here.
     */
    private void initializeViews(View view) {
        imgLocation = view.findViewById(R.id.imgLocation);
        imgLocation.setOnClickListener(this);
        edtFullname = view.findViewById(R.id.edtFullname);
        edtPhoneNumber = view.findViewById(R.id.edtPhoneNumber);
        edtShippingAddress = view.findViewById(R.id.edtShippingAddress);
        btnProceedToPayment = view.findViewById(R.id.btnProceedToPayment);
        btnProceedToPayment.setOnClickListener(this);
        radioCash = view.findViewById(R.id.radioCash);
        radioCard = view.findViewById(R.id.radioCard);
        radioGroupPaymentMethod = view.findViewById(R.id.radioGroupPaymentMethod);
        // Keeps isCOD in step with the selection: the cash button sets true, the card button sets
        // false, and any other id leaves it unchanged.
        radioGroupPaymentMethod.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == radioCash.getId()) {
                            isCOD = true;
                        }
                        if (checkedId == radioCard.getId()) {
                            isCOD = false;
                        }
                    }
                });
        // get locale info from preference
        isArabic = SessionManager.get(getActivity()).isArabic();
        // Selects the language code sent with later requests from the stored preference.
        if (isArabic) {
            locale = "ar";
        } else {
            locale = "en";
        }
        // Builds a bearer token from the stored access token; passing this fragment makes the
        // booking result arrive in onResponse, onNullResponse, onError or onFailure below.
        AccessToken accessToken = new AccessToken("Bearer", SessionManager.get(getActivity()).getAccessToken());
        homeDetailController = new HomeDetailController(this, accessToken);
        snackUtil = new SnackUtil(getActivity());
        utils = new Utils(getActivity());
        // There are two dialogs: "please wait" covers booking, rollback, conversion and the SDK
        // token, while "just a moment" covers the payment receipt; each path hides the dialog it
        // showed.
        progressCustomDialogControllerPleaseWait = new ProgressCustomDialogController(getActivity(), R.string.please_wait);
        progressCustomDialogControllerJustAMoment = new ProgressCustomDialogController(getActivity(), R.string.just_a_moment);
        // Default city and country, used in the booking request when no place has been geocoded.
        city = SessionManager.get(getActivity()).getCity();
        country = SessionManager.get(getActivity()).getCountry();
    }

    @Override
    public void onClick(View v) {

        // Dispatches on the clicked view id; only the location icon and the proceed button are
        // handled.
        switch (v.getId()) {

            case (R.id.imgLocation):
                // Opens full-screen place autocomplete; the chosen place returns to
                // onActivityResult under PLACE_AUTOCOMPLETE_REQUEST_CODE.
                try {
                    Intent intent =
                            new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                                    .build(getActivity());
                    startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
                } catch (GooglePlayServicesRepairableException e) {
                    // A repairable Play Services problem shows the standard error dialog; an
                    // unavailable service shows a snackbar instead.
                    GooglePlayServicesUtil.getErrorDialog(e.getConnectionStatusCode(), getActivity(), 0).show();
                } catch (GooglePlayServicesNotAvailableException e) {
                    snackUtil.showSnackBarLongTime(edtShippingAddress, R.string.play_services_not_available);
                }
                break;
            case (R.id.btnProceedToPayment):

                // The order of checks is validation first, then connectivity, then either a
                // receipt-only retry or a fresh booking.
                if(validateInputFields()) {
                    if (utils.isInternetAvailable()) {
                        // When booking already succeeded but the receipt failed, pressing again
                        // resends the receipt with the stored orderId instead of booking a second
                        // time.
                        if (isBookCartCalled) {
                            makePaymentObjectAndCallAPI();
                        } else {
                            // The request takes the current field text and payment mode; the
                            // coordinates, city, country and locale go as separate arguments to
                            // callBookCart.
                            BookCartRequest bookCartRequest = new BookCartRequest();
                            bookCartRequest.setName(edtFullname.getText()
                                    .toString());
                            bookCartRequest.setPhone(edtPhoneNumber.getText()
                                    .toString());
                            bookCartRequest.setLocation(edtShippingAddress.getText()
                                    .toString());
                            bookCartRequest.setCod(isCOD);
                            progressCustomDialogControllerPleaseWait.showDialog();
                            homeDetailController.callBookCart(bookCartRequest, latitude, longitude, city, country, locale);
                        }
                    } else {
                        snackUtil.showSnackBarLongTime(btnProceedToPayment, R.string.please_check_internet_connection);
                    }
                }

        }

    }

    /**
     * Checks run in a fixed order and stop at the first failure, with a short snackbar anchored to
     * the failing field. For example, the name "Abcd" has 4 characters and fails the check that
     * requires at least 5; the phone "123456" has 6 digits and fails the check that requires at
     * least 7.
     */
    private boolean validateInputFields() {
        if (utils.isEditTextNullOrEmpty(edtFullname)) {
            snackUtil.showSnackBarShortTime(edtFullname, R.string.name_cannot_be_empty);
            return false;
        }

        // The length counts raw characters, including spaces, so "A B C" passes at 5.
        if (edtFullname.getText().toString().length() < 5) {
            snackUtil.showSnackBarShortTime(edtFullname, R.string.name_length_too_short);
            return false;
        }

        if (utils.isEditTextNullOrEmpty(edtPhoneNumber)) {
            snackUtil.showSnackBarShortTime(edtPhoneNumber, R.string.phone_number_cannot_be_empty);
            return false;
        }

        if (edtPhoneNumber.getText().toString().length() < 7) {
            snackUtil.showSnackBarShortTime(edtPhoneNumber, R.string.phone_number_length_too_short);
            return false;
        }

        // Only the exact pair (0, 0) counts as unset; a place with latitude 0 and a non-zero
        // longitude passes.
        if (latitude == 0 && longitude == 0) {
            snackUtil.showSnackBarShortTime(edtShippingAddress, R.string.select_location_from_pin);
            return false;
        }

        return true;
    }

    @Override
    public void onResponse(Response<APIResponse<BookCartResponse>> response) {
        if (getActivity() == null) {
            return;
        }

        // If the inner response is null, this method does nothing further.
        BookCartResponse bookCartResponse = response.body().getResponse();
        if (bookCartResponse != null) {
            progressCustomDialogControllerPleaseWait.hideDialog();
            // Saves the order id and sets the flag before starting the receipt, so a later retry
            // goes straight to makePaymentObjectAndCallAPI.
            orderId = bookCartResponse.getOrderId();
            isBookCartCalled = true;
            makePaymentObjectAndCallAPI();
        }

    }

    @Override
    public void onNullResponse() {
        if (getActivity() == null) {
            return;
        }

        progressCustomDialogControllerPleaseWait.hideDialog();
        snackUtil.showSnackBarLongTime(btnProceedToPayment, R.string.response_null);
    }

    @Override
    public void onError(Response<APIResponse<BookCartResponse>> response) {
        if (getActivity() == null) {
            return;
        }

        progressCustomDialogControllerPleaseWait.hideDialog();

        ErrorResponse errorResponse = homeDetailController.parseError(response).getErrorResponse();
        if (errorResponse != null) {
            if (errorResponse.getMessage() != null) {
                List<String> products = errorResponse.getMessage();
                showOutOfStockProductsDialog(products);
            }
        }
    }

    @Override
    public void onFailure(Throwable t) {
        if (getActivity() == null) {
            return;
        }

        progressCustomDialogControllerPleaseWait.hideDialog();
        if (!utils.isInternetAvailable()) {
            snackUtil.showSnackBarLongTime(btnProceedToPayment, R.string.please_check_internet_connection);
        } else {
            snackUtil.showSnackBarLongTime(btnProceedToPayment, R.string.something_went_wrong);
        }

        t.printStackTrace();
    }

    /**
     * Fetches an exchange rate, multiplies totalCartPrice by it and stores the result in
     * totalPrice. For example, a rate of "3.25" and a total of 10 give 32.5. This method does not
     * show the please-wait dialog itself, but its response paths hide it.
     */
    private void callCurrencyConverterAPI() {
        Call<CurrencyYahoo> currencyYahooCall =
                RestClient.get(new AccessToken("Bearer", SessionManager.get(getActivity()).getAccessToken())).getApiService().convertCurrency();

        currencyYahooCall.enqueue(new Callback<CurrencyYahoo>() {
            @Override
            public void onResponse(Call<CurrencyYahoo> call, Response<CurrencyYahoo> response) {
                if (getActivity() == null) {
                    return;
                }

                // A null response, an unsuccessful status and a null body are all treated as
                // conversion failures, and totalPrice keeps its old value.
                if (response == null) {
                    Log.d("GOMALL_LOGS", "response is null");
                    snackUtil.showSnackBarLongTime(btnProceedToPayment, R.string.error_while_converting_currency);
                    progressCustomDialogControllerPleaseWait.hideDialog();
                    return;
                }

                if (response.isSuccessful()) {

                    if (response.body() == null) {
                        Log.d("GOMALL_LOGS", "response.body() is null");
                        progressCustomDialogControllerPleaseWait.hideDialog();
                        return;
                    }

                    progressCustomDialogControllerPleaseWait.hideDialog();
                    // The rate arrives as a string and is parsed with Double.parseDouble, which
                    // throws NumberFormatException inside this callback for non-numeric text.
                    double rate = Double.parseDouble(
                            response.body()
                                    .getQuery()
                                    .getResults()
                                    .getRate()
                                    .getRate());
                    double convertedAmount = rate * totalCartPrice;
                    totalPrice = convertedAmount;
                } else {
                    Log.d("GOMALL_LOGS", "reponse is not success");
                    snackUtil.showSnackBarLongTime(btnProceedToPayment, R.string.error_while_converting_currency);
                    progressCustomDialogControllerPleaseWait.hideDialog();
                }
            }

            @Override
            public void onFailure(Call<CurrencyYahoo> call, Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                t.printStackTrace();
            }
        });
    }

    /**
     * Builds the receipt from the stored orderId, the cart total and the current payment mode,
     * shows the "just a moment" dialog and hands the request to callPayment.
     */
    private void makePaymentObjectAndCallAPI() {

        PaymentReceiptRequest paymentReceiptRequest =
                new PaymentReceiptRequest();

        paymentReceiptRequest.setOrderId(orderId);
        paymentReceiptRequest.setAmount(totalCartPrice);

        // Converts the current time through Utils. If that throws, it falls back to epoch seconds
        // from the system clock; for example, 12,345 ms becomes 12.
        try {
            paymentReceiptRequest.setPaymentDate(
                    utils.getGMTTimestampByJavaDateString(new Date()
                            .toString()));
        } catch (Exception e) {
            paymentReceiptRequest.setPaymentDate(System.currentTimeMillis() / 1000);
        }

        // The transaction id and response are fixed cash-on-delivery markers; JsonParser turns the
        // literal into a JsonElement object with one "COD" field.
        paymentReceiptRequest.setTransactionId("COD");
        paymentReceiptRequest.setTransactionResponse(
                new JsonParser().parse("{\"COD\":\"COD\"}"));
        paymentReceiptRequest.setCod(isCOD);

        progressCustomDialogControllerJustAMoment.showDialog();
        callPayment(paymentReceiptRequest);
    }

    /**
     * Sends the receipt with the language path chosen by isArabic. A null response or null body
     * goes to handleNullResponse, a successful body with status true goes to
     * handleSuccessResponse, and a false status or HTTP error goes to handleErrorResponse.
     */
    private void callPayment(PaymentReceiptRequest paymentReceiptRequest) {

        AccessToken accessToken = new AccessToken("Bearer", SessionManager.get(getActivity()).getAccessToken());

        Call<APIResponse<PaymentReceiptResponse>> paymentReceiptResponseCall;
        if (isArabic) {
            paymentReceiptResponseCall =
                    RestClient.get(accessToken)
                            .getApiService()
                            .paymentReceipt(paymentReceiptRequest, "ar");
        } else {
            paymentReceiptResponseCall =
                    RestClient.get(accessToken)
                            .getApiService()
                            .paymentReceipt(paymentReceiptRequest, "en");
        }

        paymentReceiptResponseCall.enqueue(new Callback<APIResponse<PaymentReceiptResponse>>() {
            @Override
            public void onResponse(Call<APIResponse<PaymentReceiptResponse>> call, Response<APIResponse<PaymentReceiptResponse>> response) {

                // Checks for null first so that isSuccessful and body are never called on a null
                // response.
                if (response == null) {
                    handleNullResponse();
                    return;
                }

                if (response.isSuccessful()) {

                    if (response.body() == null) {
                        handleNullResponse();
                        return;
                    }

                    if (response.body()
                            .getStatus()) {
                        handleSuccessResponse(response);

                    } else {
                        handleErrorResponse(response);
                    }
                } else {
                    handleErrorResponse(response);
                }

            }

            @Override
            public void onFailure(Call<APIResponse<PaymentReceiptResponse>> call, Throwable t) {
                // Hides the receipt dialog and picks the snackbar text by the connectivity check,
                // as in the booking failure path.
                if (getActivity() == null) {
                    return;
                }
                progressCustomDialogControllerJustAMoment.hideDialog();
                if (!utils.isInternetAvailable()) {
                    snackUtil.showSnackBarLongTime(btnProceedToPayment, R.string.please_check_internet_connection);
                } else {
                    snackUtil.showSnackBarLongTime(btnProceedToPayment, R.string.something_went_wrong);
                }

                t.printStackTrace();
            }
        });

    }


    /**
     * Hides the receipt dialog and reports an empty reply.
     */
    private void handleNullResponse() {
        if (getActivity() == null) {
            return;
        }

        progressCustomDialogControllerJustAMoment.hideDialog();
        snackUtil.showSnackBarLongTime(btnProceedToPayment, R.string.response_null);
    }

    /**
     * The parsed error must carry at least one message; the first one is shown. When its lowercase
     * form contains the un_auth string, the user is warned with a toast and logged out. The
     * resource string itself is not lowercased, so it matches only if it is already in lowercase.
     */
    private void handleErrorResponse(Response<APIResponse<PaymentReceiptResponse>> response) {
        if (getActivity() == null) {
            return;
        }

        progressCustomDialogControllerJustAMoment.hideDialog();
        APIResponse<PaymentReceiptResponse> paymentReceiptResponse = homeDetailController.parseError(response);
        String errorMessage = paymentReceiptResponse.getErrorResponse()
                .getMessage()
                .get(0);
        snackUtil.showSnackBarLongTime(btnProceedToPayment, errorMessage);
        if (errorMessage.toLowerCase()
                .contains(getResources().getString(R.string.un_auth))) {
            //Unauthorized access
            new ToastUtil(getActivity()).showToastLongTime(R.string.unauthorized_request);
            SessionManager.get(getActivity()).logoutUser();
        }
    }

    /**
     * Hides the receipt dialog and opens SuccessActivity; this fragment's state, including
     * isBookCartCalled, is left as it was.
     */
    private void handleSuccessResponse(Response<APIResponse<PaymentReceiptResponse>> response) {
        if (getActivity() == null) {
            return;
        }

        progressCustomDialogControllerJustAMoment.hideDialog();
        PaymentReceiptResponse paymentReceiptResponse = response.body()
                .getResponse();

        Intent intent = new Intent(getActivity(), SuccessActivity.class);
        startActivity(intent);

    }

    /**
     * Rolls back the booked cart on the backend.
     */
    private void callRollbackCart() {

        // Uses the please-wait dialog and the same null, status and error split as callPayment. On
        // success, handleNotificationSuccessResponse clears isBookCartCalled, so the next proceed
        // books the cart again.
        Call<APIResponse<NotificationResponse>> rollbackCartResponseCall =
                RestClient.get(new AccessToken("Bearer", SessionManager.get(getActivity()).getAccessToken()))
                        .getApiService()
                        .rollbackCart(locale);

        progressCustomDialogControllerPleaseWait.showDialog();

        rollbackCartResponseCall.enqueue(new Callback<APIResponse<NotificationResponse>>() {
            @Override
            public void onResponse(Call<APIResponse<NotificationResponse>> call, Response<APIResponse<NotificationResponse>> response) {

                // A null response and a null body both go to the null handler before any body
                // field is read.
                if (response == null) {
                    handleNotificationNullResponse();
                    return;
                }

                if (response.isSuccessful()) {

                    if (response.body() == null) {
                        handleNotificationNullResponse();
                        return;
                    }

                    if (response.body()
                            .getStatus()) {
                        handleNotificationSuccessResponse(response);

                    } else {
                        handleNotificationErrorResponse(response);
                    }
                } else {
                    handleNotificationErrorResponse(response);
                }

            }

            @Override
            public void onFailure(Call<APIResponse<NotificationResponse>> call, Throwable t) {
                // Hides the rollback dialog and reports the failure according to the connectivity
                // check.
                if (getActivity() == null) {
                    return;
                }

                progressCustomDialogControllerPleaseWait.hideDialog();
                if (!utils.isInternetAvailable()) {
                    snackUtil.showSnackBarLongTime(btnProceedToPayment, R.string.please_check_internet_connection);
                } else {
                    snackUtil.showSnackBarLongTime(btnProceedToPayment, R.string.something_went_wrong);
                }

                t.printStackTrace();

            }
        });

    }

    /**
     * Counterpart of handleNullResponse for the rollback call; it hides the please-wait dialog
     * rather than the receipt dialog.
     */
    private void handleNotificationNullResponse() {
        if (getActivity() == null) {
            return;
        }

        progressCustomDialogControllerPleaseWait.hideDialog();
        snackUtil.showSnackBarLongTime(btnProceedToPayment, R.string.response_null);
    }

    /**
     * Uses the same first-message and un_auth logout rule as handleErrorResponse, applied to the
     * rollback reply.
     */
    private void handleNotificationErrorResponse(Response<APIResponse<NotificationResponse>> response) {
        if (getActivity() == null) {
            return;
        }

        progressCustomDialogControllerPleaseWait.hideDialog();
        APIResponse<NotificationResponse> notificationResponse = homeDetailController.parseError(response);
        String errorMessage = notificationResponse.getErrorResponse()
                .getMessage()
                .get(0);
        snackUtil.showSnackBarLongTime(btnProceedToPayment, errorMessage);
        if (errorMessage.toLowerCase()
                .contains(getResources().getString(R.string.un_auth))) {
            //Unauthorized access
            new ToastUtil(getActivity()).showToastLongTime(R.string.unauthorized_request);
            SessionManager.get(getActivity()).logoutUser();
        }
    }

    /**
     * Hides the dialog and clears the booked flag, so the cart is no longer treated as booked.
     */
    private void handleNotificationSuccessResponse(Response<APIResponse<NotificationResponse>> response) {
        if (getActivity() == null) {
            return;
        }

        progressCustomDialogControllerPleaseWait.hideDialog();
        NotificationResponse notificationResponse = response.body()
                .getResponse();
        // With the flag cleared, onClick sends a new booking request before any receipt.
        isBookCartCalled = false;
    }

    /**
     * Reverse-geocodes the coordinates with an English-locale Geocoder and keeps only the first
     * result. The call runs synchronously on the caller's thread. An empty list leaves city and
     * country unchanged, and any exception is logged with the old values kept. A result without a
     * locality or country name stores that null.
     */
    private void setCityAndCountryFromLatLong(double lat, double lng) {
        try {
            Geocoder gcd = new Geocoder(getActivity(), new Locale("en"));
            List<Address> addresses = gcd.getFromLocation(lat, lng, 1);
            if (addresses.size() > 0) {
                String cityName = addresses.get(0)
                        .getLocality();
                String countryName = addresses.get(0)
                        .getCountryName();
                city = cityName;
                country = countryName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The host activity calls this from its own onActivityResult so that PayFort results reach
     * fortCallback; the fragment's onActivityResult below does not forward them.
     */
    public void setPayFortCallback(int requestCode, int responseCode, Intent data) {
        fortCallback.onActivityResult(requestCode, responseCode, data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(getActivity(), data);
                Locale locale = place.getLocale();
                String address = place.getAddress()
                        .toString();
                // Coordinates and address are set together, so the validation of (0, 0) stays in
                // step with what the address field shows.
                if (place.getLatLng() != null) {
                    latitude = place.getLatLng().latitude;
                    longitude = place.getLatLng().longitude;
                    edtShippingAddress.setText(address);
                    setCityAndCountryFromLatLong(latitude, longitude);
                }
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(getActivity(), data);
                snackUtil.showSnackBarLongTime(edtShippingAddress, status.getStatusMessage());
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // The user canceled the operation.
            }
        }
    }

    /**
     * Builds a new dialog on every call and stores it in the field, so the OK button dismisses the
     * one just shown. The text is cleared, then each entry is appended followed by CRLF; for
     * example, ["A","B"] gives "A\r\nB\r\n", and an empty list gives an empty message.
     */
    private void showOutOfStockProductsDialog(List<String> products) {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_up_not_available);

        TextView txtMessage = dialog.findViewById(R.id.txtMessage);
        txtMessage.setText("");
        for (int i = 0; i < products.size(); i++) {
            txtMessage.append(products.get(i));
            txtMessage.append("\r\n");
        }

        Button btnOk = dialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Callback when a transaction is processed.
     *
     * @param requestParams Request params
     * @param responseParams Response params
     */
    @Override
    public void onSuccess(Map<String, String> requestParams, Map<String, String> responseParams) {
    }

    /**
     * Callback when transaction is failed.
     *
     * @param requestParams Request params
     * @param responseParams Response params
     */
    @Override
    public void onFailure(Map<String, String> requestParams, Map<String, String> responseParams) {
    }

    /**
     * Callback when transaction is cancelled.
     *
     * @param requestParams Request params
     * @param responseParams Response params
     */
    @Override
    public void onCancel(Map<String, String> requestParams, Map<String, String> responseParams) {
    }

    /**
     * Signs an SDK token request and sends it. The signature string is the request phrase, then
     * access_code, device_id, language, merchant_identifier and service_command as "name=value"
     * pairs in that ascending order, then the phrase again, hashed by sha256. Any exception is
     * logged, and because it would occur before showDialog, no dialog is left open.
     */
    private void generateSDKToken() {

        try {
            String SERVICE_COMMAND = PARAM_VALUE_SDK_TOKEN;
            String ACCESS_CODE = PARAM_VALUE_ACCESS_CODE;
            // The device id goes into both the signature and the request, so both must use this
            // single value.
            String DEVICE_ID = FortSdk.getDeviceId(getActivity());
            String MERCHANT_IDENTIFIER = PARAM_VALUE_MERCHANT_IDENTIFIER;
            String LANGUAGE = locale;
            // For example, with locale "en" the middle part reads
            // "...device_id=<id>language=enmerchant_identifier=...", with no separators between
            // pairs.
            String signatureFormat = PARAM_VALUE_SHA_REQUEST_PHRASE+"access_code="+ACCESS_CODE+"device_id="+DEVICE_ID+"language="+LANGUAGE+"merchant_identifier="+MERCHANT_IDENTIFIER+"service_command="+SERVICE_COMMAND+PARAM_VALUE_SHA_REQUEST_PHRASE;
            String signature = sha256(signatureFormat);
            PFSDKTokenRequest request = new PFSDKTokenRequest();
            request.setServiceCommand(SERVICE_COMMAND);
            request.setDeviceId(DEVICE_ID);
            request.setLanguage(LANGUAGE);
            request.setAccessCode(ACCESS_CODE);
            request.setMerchantIdentifier(MERCHANT_IDENTIFIER);
            request.setSignature(signature);

            progressCustomDialogControllerPleaseWait.showDialog();
            callGetSDKToken(request);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh Retrofit client on every call, aimed at TEST_BASE_URL rather than the backend
     * that RestClient uses. It parses dates as yyyy-MM-dd'T'HH:mm:ssZ, allows one minute each to
     * connect and to read, and adds an Accept header to every request.
     */
    private IAPIService getRetrofit() {

        //Create a new Gson object
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .create();

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // HEADERS level logs request and response lines and headers, but not bodies.
        interceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);

        //OkHttpClient
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(1, TimeUnit.MINUTES);
        builder.readTimeout(1, TimeUnit.MINUTES);
        builder.addInterceptor(interceptor);
        // Application interceptors run in the order they are added, so the logger sees the request
        // before this one adds Accept and does not show that header.
        builder.addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {

                Request request = chain.request();
                Request.Builder builder = request.newBuilder();

                builder.header("Accept", "application/json");
                // header() replaces any existing Accept value; the method and body are carried
                // over unchanged.
                request = builder.method(request.method(), request.body())
                        .build();

                return chain.proceed(request);
            }
        });

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(TEST_BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(builder.build())
                .build();

        return retrofit.create(IAPIService.class);

    }

    /**
     * Only a successful reply with a body whose status is "22" stores the token in the session and
     * starts the purchase. Any other outcome just hides the dialog.
     */
    public void callGetSDKToken(PFSDKTokenRequest request) {

        Call<PFSDKTokenResponse> service = getRetrofit().getPFSDKToken(request);

        service.enqueue(new Callback<PFSDKTokenResponse>() {
            @Override
            public void onResponse(Call<PFSDKTokenResponse> call, Response<PFSDKTokenResponse> response) {
                if (getActivity() == null) {
                    return;
                }
                progressCustomDialogControllerPleaseWait.hideDialog();
                if (response.isSuccessful() && response.body() != null) {
                    PFSDKTokenResponse apiResponse = response.body();
                    if (apiResponse.getStatus().equals("22")) {
                        SessionManager.get(getActivity()).setPFSDKToken(apiResponse.getSdkToken());
                        initiatePayFortModule();
                    }
                }
            }

            @Override
            public void onFailure(Call<PFSDKTokenResponse> call, Throwable throwable) {
                progressCustomDialogControllerPleaseWait.hideDialog();
                throwable.printStackTrace();
            }
        });

    }

    /**
     * Builds the purchase map and registers it with the SDK, passing this fragment as the
     * transaction listener and fortCallback for the activity result. The amount is the total
     * scaled to the smallest unit of KWD, which has three decimals, and rounded; for example,
     * 12.345 becomes "12345" and 5.5 becomes "5500". The merchant reference is the current time in
     * milliseconds, and the token is read back from the session, where callGetSDKToken stored it.
     */
    private void initiatePayFortModule() {

        Map<String, String> requestMap = new HashMap<>();
        requestMap.put(PARAM_COMMAND, PARAM_VALUE_PURCHASE);
        requestMap.put(PARAM_CUSTOMER_EMAIL, SessionManager.get(getActivity()).getEmail());
        requestMap.put(PARAM_CURRENCY, "KWD");
        requestMap.put(PARAM_AMOUNT, String.valueOf(Math.round(totalCartPrice * 1000)));
        requestMap.put(PARAM_LANGUAGE, locale);
        requestMap.put(PARAM_MERCHANT_REFERENCE, String.valueOf(System.currentTimeMillis()));
        requestMap.put(PARAM_SDK_TOKEN, SessionManager.get(getActivity()).getPFSDKToken());

        FortRequest fortRequest = new FortRequest();
        fortRequest.setRequestMap(requestMap);

        try {
            // Registration errors are caught and logged, so a failed start leaves the screen as it
            // was.
            FortSdk.getInstance().registerCallback(getActivity(), fortRequest, "https://sbcheckout.payfort.com", RESPONSE_PURCHASE, fortCallback, CartSecondFragment.this);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Hashes the bytes of the string in the platform default charset and returns lowercase hex,
     * two characters per byte, 64 in all. It throws NoSuchAlgorithmException if SHA-256 is
     * unavailable.
     */
    public static String sha256(String base) throws NoSuchAlgorithmException{

        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] hash = digest.digest(base.getBytes());
        StringBuffer hexString = new StringBuffer();

        for (int i = 0; i < hash.length; i++) {
            // Masking with 0xff stops sign extension: byte -16 gives "f0" rather than "fffffff0".
            // Single-digit results such as "a" for 10 are padded to "0a" on the next line.
            String hex = Integer.toHexString(0xff & hash[i]);
            if(hex.length() == 1) hexString.append('0');
            hexString.append(hex);
        }

        return hexString.toString();

    }

    /**
     * Signs a fixed SADAD purchase: amount "1000", currency SAR, language en, and a reference made
     * of "MyReference" plus the current milliseconds. The ten pairs are joined in ascending name
     * order between two copies of the request phrase. The same timestamp string goes into both the
     * signature and the form, so the two references match.
     */
    private void initializeSadadModule() {

        String currentTimeStamp = String.valueOf(System.currentTimeMillis());

        try {
            String amount, amount1;
            amount = String.valueOf(1000);

            amount1 = String.valueOf(amount);
            String signatureFormat =
                    PARAM_VALUE_SHA_REQUEST_PHRASE +
                    PARAM_ACCESS_CODE + "=" + PARAM_VALUE_ACCESS_CODE +
                    PARAM_AMOUNT + "=" + amount1 +
                    PARAM_COMMAND + "=" + PARAM_VALUE_PURCHASE +
                    PARAM_CURRENCY + "=" + "SAR" +
                    PARAM_CUSTOMER_EMAIL + "=" + SessionManager.get(getActivity()).getEmail() +
                    PARAM_LANGUAGE + "=" + "en" +
                    PARAM_MERCHANT_IDENTIFIER + "=" + PARAM_VALUE_MERCHANT_IDENTIFIER +
                    PARAM_MERCHANT_REFERENCE + "=" + "MyReference" + currentTimeStamp +
                    PARAM_PAYMENT_OPTION + "=" + PARAM_VALUE_PAYMENT_OPTION_SADAD +
                    PARAM_SADAD_OLP + "=" + PARAM_VALUE_SADAD_OLP +
                    PARAM_VALUE_SHA_REQUEST_PHRASE;
            String signature = sha256(signatureFormat);

            // The hidden form fields carry the same values that were signed, plus the signature,
            // and post to TEST_SADAD_URL.
            String formHtml = "<html><body>" +
                    "<form method=\"post\" action=\"" + TEST_SADAD_URL + "\" id=form1 name=form1>" +
                    "<input type=\"hidden\" name=\"" + PARAM_ACCESS_CODE + "\" value=\"" + PARAM_VALUE_ACCESS_CODE + "\">" +
                    "<input type=\"hidden\" name=\"" + PARAM_AMOUNT + "\" value=\"" + amount1 + "\">" +
                    "<input type=\"hidden\" name=\"" + PARAM_CURRENCY + "\" value=\"" + "SAR" + "\">" +
                    "<input type=\"hidden\" name=\"" + PARAM_CUSTOMER_EMAIL + "\" value=\"" + SessionManager.get(getActivity()).getEmail() + "\">" +
                    "<input type=\"hidden\" name=\"" + PARAM_MERCHANT_REFERENCE + "\" value=\"" + "MyReference" + currentTimeStamp + "\">" +
                    "<input type=\"hidden\" name=\"" + PARAM_LANGUAGE + "\" value=\"" + "en" + "\">" +
                    "<input type=\"hidden\" name=\"" + PARAM_MERCHANT_IDENTIFIER + "\" value=\"" + PARAM_VALUE_MERCHANT_IDENTIFIER + "\">" +
                    "<input type=\"hidden\" name=\"" + PARAM_COMMAND + "\" value=\"" + PARAM_VALUE_PURCHASE + "\">" +
                    "<input type=\"hidden\" name=\"signature\" value=\"" + signature + "\">" +
                    "<input type=\"hidden\" name=\"" + PARAM_PAYMENT_OPTION + "\" value=\"" + PARAM_VALUE_PAYMENT_OPTION_SADAD + "\">" +
                    "<input type=\"hidden\" name=\"" + PARAM_SADAD_OLP + "\" value=\"" + PARAM_VALUE_SADAD_OLP + "\">" +
                    "<button type='submit'> Pay </button>" +
                    "</form>" +
                    "</body></html>";
        } catch (Exception e) {
            // A hashing failure is logged, and the method then ends.
            e.printStackTrace();
        }

    }

}
