/*
 * Runs on IntentService's worker thread. onHandleIntent reads the current Firebase instance-id
 * token, wraps it in a GCMTokenRequest and passes it to GCMController, together with a Bearer
 * token from SessionManager and a language code. The service itself is passed as the INetwork
 * callback, so its four reply methods receive the outcome and only log it.
 */
package com.symevik.nazik.fcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.symevik.nazik.controller.GCMController;
import com.symevik.nazik.rest.INetwork;
import com.symevik.nazik.rest.request.AccessToken;
import com.symevik.nazik.rest.request.GCMTokenRequest;
import com.symevik.nazik.rest.response.APIResponse;
import com.symevik.nazik.rest.response.UserResponse;
import com.symevik.nazik.util.SessionManager;

import retrofit2.Response;

/**
 * Sends the device's push token to the server for the signed-in user. Started after sign-in and
 * sign-up and when the home screen opens; the reply is only logged.
 */
public class RegistrationIntentService extends IntentService implements INetwork<UserResponse> {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        // IntentService also uses this name for its worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // FirebaseInstanceId.getToken returns null while no token has been issued yet, and the
        // value goes into the request as it is.
        String token = FirebaseInstanceId.getInstance().getToken();

        GCMTokenRequest gcmTokenRequest = new GCMTokenRequest();
        gcmTokenRequest.setToken(token);

        SessionManager sessionManager = SessionManager.get(this);
        AccessToken accessToken = new AccessToken("Bearer", sessionManager.getAccessToken());
        // The language code is "ar" when the session is set to Arabic and "en" otherwise.
        new GCMController(this, accessToken).callUpdateGCMToken(gcmTokenRequest, sessionManager.isArabic() ? "ar" : "en");
    }

    @Override
    public void onResponse(Response<APIResponse<UserResponse>> response) {
        Log.d(TAG, "Push token sent");
    }

    @Override
    public void onFailure(Throwable throwable) {
        Log.d(TAG, "Push token not sent: " + throwable);
    }

    @Override
    public void onNullResponse() {
        Log.d(TAG, "Push token sent, empty reply");
    }

    @Override
    public void onError(Response<APIResponse<UserResponse>> response) {
        Log.d(TAG, "Push token refused: " + response.code());
    }
}
