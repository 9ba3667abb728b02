/*
 * Stand-in for the PayFort FORT SDK's FortSdk (com.payfort fort SDK, a billing service), which no
 * registry serves. No payment is ever taken: registerCallback answers the listener at once with
 * onFailure, whose response map says the payment was not processed. A test may set the answer of
 * the next call with setNextResult (RESULT_SUCCESS, RESULT_FAILURE or RESULT_CANCEL); it applies
 * to one call only. getDeviceId returns an id made once per install and kept in the app's
 * preferences.
 */
package com.payfort.fort.android.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.payfort.fort.android.sdk.base.callbacks.FortCallBackManager;
import com.payfort.sdk.android.dependancies.base.FortInterfaces;
import com.payfort.sdk.android.dependancies.models.FortRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FortSdk {

    public static final String RESULT_SUCCESS = "success";
    public static final String RESULT_FAILURE = "failure";
    public static final String RESULT_CANCEL = "cancel";

    private static final FortSdk INSTANCE = new FortSdk();
    private static String nextResult = RESULT_FAILURE;

    public static FortSdk getInstance() {
        return INSTANCE;
    }

    public static void setNextResult(String result) {
        nextResult = result;
    }

    public static String getDeviceId(Context context) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences("fort_sdk_stand_in", Context.MODE_PRIVATE);
        String deviceId = preferences.getString("device_id", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            preferences.edit().putString("device_id", deviceId).apply();
        }
        return deviceId;
    }

    public void registerCallback(Activity activity, FortRequest fortRequest, String environment,
                                 int requestCode, FortCallBackManager callBackManager,
                                 FortInterfaces.OnTnxProcessed callback) throws Exception {
        String result = nextResult;
        nextResult = RESULT_FAILURE;
        Map<String, String> response = new HashMap<>();
        if (RESULT_SUCCESS.equals(result)) {
            response.put("response_message", "Success");
            callback.onSuccess(fortRequest.getRequestMap(), response);
        } else if (RESULT_CANCEL.equals(result)) {
            response.put("response_message", "Transaction canceled");
            callback.onCancel(fortRequest.getRequestMap(), response);
        } else {
            response.put("response_message", "Payment not processed: no payment service is available");
            callback.onFailure(fortRequest.getRequestMap(), response);
        }
    }
}
