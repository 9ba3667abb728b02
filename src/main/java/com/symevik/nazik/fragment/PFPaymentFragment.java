/*
 * Starts a purchase through the FortSdk as soon as its view is built. onCreate creates the
 * callback manager. initializeViews fills a request map with the command, email, currency, amount,
 * language, reference and SDK token from the session, then registers it with the SDK. Activity
 * results are passed on to that manager, and the SDK reports the outcome through the three empty
 * OnTnxProcessed methods.
 */
package com.symevik.nazik.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.symevik.nazik.R;
import com.symevik.nazik.util.SessionManager;
import com.payfort.fort.android.sdk.base.FortSdk;
import com.payfort.fort.android.sdk.base.callbacks.FortCallBackManager;
import com.payfort.sdk.android.dependancies.base.FortInterfaces;
import com.payfort.sdk.android.dependancies.models.FortRequest;

import java.util.HashMap;
import java.util.Map;

public class PFPaymentFragment extends Fragment implements FortInterfaces.OnTnxProcessed{

    private FortCallBackManager fortCallback = null;
    private String locale;

    /**
     * Keys and the command value for the request map handed to the SDK.
     */
    public static final String PARAM_COMMAND = "command";
    public static final String PARAM_VALUE_PURCHASE = "PURCHASE";
    public static final String PARAM_CUSTOMER_EMAIL = "customer_email";
    public static final String PARAM_CURRENCY = "currency";
    public static final String PARAM_AMOUNT = "amount";
    public static final String PARAM_LANGUAGE = "language";
    public static final String PARAM_MERCHANT_REFERENCE = "merchant_reference";
    public static final String PARAM_SDK_TOKEN = "sdk_token";

    public PFPaymentFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pfpayment, container, false);
        initializeViews(view);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because onCreate runs before onCreateView, so the manager exists when
        // registerCallback receives it and when onActivityResult uses it.
        fortCallback = FortCallBackManager.Factory.create();
    }

    private void initializeViews(View view) {
        // The SDK language follows the session, "ar" or "en".
        if (SessionManager.get(getActivity()).isArabic()) {
            locale = "ar";
        } else {
            locale = "en";
        }
        Map< String, String> request = new HashMap<>();
        request.put(PARAM_COMMAND, PARAM_VALUE_PURCHASE);
        request.put(PARAM_CUSTOMER_EMAIL, SessionManager.get(getActivity()).getEmail());
        request.put(PARAM_CURRENCY, "AED");
        request.put(PARAM_AMOUNT, String.valueOf(100));
        request.put(PARAM_LANGUAGE, locale);
        request.put(PARAM_MERCHANT_REFERENCE, "XYZ9239-yu898");
        request.put(PARAM_SDK_TOKEN, SessionManager.get(getActivity()).getPFSDKToken());

        FortRequest fortRequest = new FortRequest();
        // Asks the SDK to show its own response page after the transaction.
        fortRequest.setShowResponsePage(true);
        fortRequest.setRequestMap(request);

        try {
            // Any exception is only printed, so the view still appears but no payment starts.
            FortSdk.getInstance().registerCallback(getActivity(), fortRequest, "https://sbcheckout.payfort.com", 555, fortCallback, this);
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are handed to the manager that was given to registerCallback.
        fortCallback.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Success, failure and cancel results are all received but not acted on.
     */
    @Override
    public void onSuccess(Map<String, String> map, Map<String, String> map1) {

    }

    @Override
    public void onFailure(Map<String, String> map, Map<String, String> map1) {

    }

    @Override
    public void onCancel(Map<String, String> map, Map<String, String> map1) {

    }
}
