/*
 * Sends a GCMTokenRequest to the service's updateGCMToken endpoint and reports the outcome to an
 * INetwork listener. A missing response or body goes to onNullResponse, and a 2xx reply with a
 * true status goes to onResponse. A false status or a non-2xx code goes to onError, and a call
 * that got no response goes to onFailure. parseError decodes a failed reply's error body.
 */
package com.symevik.nazik.controller;

import com.symevik.nazik.rest.INetwork;
import com.symevik.nazik.rest.RestClient;
import com.symevik.nazik.rest.request.AccessToken;
import com.symevik.nazik.rest.request.GCMTokenRequest;
import com.symevik.nazik.rest.response.APIResponse;
import com.symevik.nazik.rest.response.UserResponse;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

/**
 * T only types the result of parseError.
 */
public class GCMController<T> {

    private INetwork iNetwork;
    private AccessToken accessToken;

    public GCMController(INetwork iNetwork, AccessToken accessToken) {
        this.iNetwork = iNetwork;
        this.accessToken = accessToken;
    }

    public void callUpdateGCMToken(GCMTokenRequest gcmTokenRequest, String language) {
        // The reply is decoded as an APIResponse wrapping a UserResponse, using the token held
        // since construction.
        Call<APIResponse<UserResponse>> call = RestClient.get(accessToken).getApiService().updateGCMToken(gcmTokenRequest, language);
        call.enqueue(new Callback<APIResponse<UserResponse>>() {
            @Override
            public void onResponse(Call<APIResponse<UserResponse>> call, Response<APIResponse<UserResponse>> response) {
                if (response == null) {
                    iNetwork.onNullResponse();
                    return;
                }
                if (response.isSuccessful()) {
                    if (response.body() == null) {
                        iNetwork.onNullResponse();
                        return;
                    }
                    // A 2xx reply whose body carries a false status is treated as an error, not a
                    // success.
                    if (response.body().getStatus()) {
                        iNetwork.onResponse(response);
                    } else {
                        iNetwork.onError(response);
                    }
                } else {
                    iNetwork.onError(response);
                }
            }

            @Override
            public void onFailure(Call<APIResponse<UserResponse>> call, Throwable t) {
                iNetwork.onFailure(t);
            }
        });
    }

    public APIResponse<T> parseError(Response<?> response) {
        Converter<ResponseBody, APIResponse<T>> converter =
                RestClient.get(accessToken).getRetrofit().
                        responseBodyConverter(APIResponse.class, new Annotation[0]);

        APIResponse<T> error;
        try {
            error = converter.convert(RestClient.errorBody(response));
        } catch (IOException e) {
            // On IOException the caller gets an APIResponse from its no-arg constructor; T has no
            // effect on the raw-class converter used above.
            return new APIResponse<>();
        }
        return error;
    }
}
