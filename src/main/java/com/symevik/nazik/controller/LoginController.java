/*
 * Sends the account requests (sign up, sign in, Facebook sign-in or sign-up, and forgot password)
 * through Retrofit, each with a client from RestClient.get(null) because no access token is held
 * yet. Each call method enqueues its request and reports to the single INetwork listener given to
 * the constructor: onNullResponse for a missing response or body, onResponse for a 2xx reply with
 * a true status flag, onError for other HTTP codes or a false flag, and onFailure for transport
 * errors. parseError decodes an error body into an APIResponse of the class's type parameter and
 * returns an empty one if decoding fails.
 */
package com.symevik.nazik.controller;

import com.symevik.nazik.rest.INetwork;
import com.symevik.nazik.rest.RestClient;
import com.symevik.nazik.rest.request.FacebookSignInUpRequest;
import com.symevik.nazik.rest.request.ForgotPasswordRequest;
import com.symevik.nazik.rest.request.SignInRequest;
import com.symevik.nazik.rest.request.SignUpRequest;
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
 * T only types the result of parseError; the call methods do not use it.
 */
public class LoginController <T extends Object> {

    /**
     * One listener receives the outcome of every request this controller sends, in whatever order
     * they finish.
     */
    private INetwork iNetwork;

    public LoginController(INetwork iNetwork) {
        this.iNetwork = iNetwork;
    }

    public void callSignUp(SignUpRequest signUpRequest, String language){
        // A null token is passed since the user has no session yet.
        RestClient restClient=RestClient.get(null);

        Call<APIResponse<UserResponse>> call=restClient.getApiService().signUp(signUpRequest, language);
        // enqueue returns at once, so the sign-up result reaches the caller only through the
        // listener.
        call.enqueue(new Callback<APIResponse<UserResponse>>() {
            @Override
            public void onResponse(Call<APIResponse<UserResponse>> call, Response<APIResponse<UserResponse>> response) {
                if (response==null)
                    iNetwork.onNullResponse();
                else if (response.isSuccessful()) {
                    // A 2xx reply without a body is a null response; one with a false status flag
                    // goes to onError rather than onResponse.
                    if (response.body()==null)
                        iNetwork.onNullResponse();
                    else if (response.body().getStatus())
                        iNetwork.onResponse(response);
                    else
                        iNetwork.onError(response);
                }else {
                    // Non-2xx codes go to onError with the body unread; parseError can decode it.
                    iNetwork.onError(response);
                }

            }

            @Override
            public void onFailure(Call<APIResponse<UserResponse>> call, Throwable t) {
                // No HTTP response exists here, so the listener receives only the Throwable.
                iNetwork.onFailure(t);
            }
        });
    }

    /**
     * Signs in with the given request; the reply body is typed as UserResponse, as for sign-up.
     */
    public void callSignIn(SignInRequest signInRequest, String language){
        RestClient restClient=RestClient.get(null);

        Call<APIResponse<UserResponse>> call=restClient.getApiService().signIn(signInRequest, language);
        call.enqueue(new Callback<APIResponse<UserResponse>>() {
            @Override
            public void onResponse(Call<APIResponse<UserResponse>> call, Response<APIResponse<UserResponse>> response) {
                if (response==null)
                    iNetwork.onNullResponse();
                else if (response.isSuccessful()) {
                    if (response.body()==null)
                        iNetwork.onNullResponse();
                    else if (response.body().getStatus())
                        iNetwork.onResponse(response);
                    else
                        iNetwork.onError(response);
                }else {
                    iNetwork.onError(response);
                }

            }

            @Override
            public void onFailure(Call<APIResponse<UserResponse>> call, Throwable t) {
                iNetwork.onFailure(t);
            }
        });
    }

    /**
     * Sends the Facebook request without a token; its reply is also typed as UserResponse.
     */
    public void callSignInUpWithFacebook(FacebookSignInUpRequest facebookLoginRequest, String language){
        RestClient restClient=RestClient.get(null);

        Call<APIResponse<UserResponse>> call=restClient.getApiService().signInUpWithFacebook(facebookLoginRequest, language);
        call.enqueue(new Callback<APIResponse<UserResponse>>() {
            @Override
            public void onResponse(Call<APIResponse<UserResponse>> call, Response<APIResponse<UserResponse>> response) {
                if (response==null)
                    iNetwork.onNullResponse();
                else if (response.isSuccessful()) {
                    if (response.body()==null)
                        iNetwork.onNullResponse();
                    else if (response.body().getStatus())
                        iNetwork.onResponse(response);
                    else
                        iNetwork.onError(response);
                }else {
                    iNetwork.onError(response);
                }

            }

            @Override
            public void onFailure(Call<APIResponse<UserResponse>> call, Throwable t) {
                iNetwork.onFailure(t);
            }
        });
    }

    /**
     * The forgot-password request is sent without a token too, and its reply is typed as
     * UserResponse like the other account calls.
     */
    public void callForgotPassword(ForgotPasswordRequest forgotPasswordRequest, String language){
        RestClient restClient=RestClient.get(null);

        Call<APIResponse<UserResponse>> call=restClient.getApiService().forgotPassword(forgotPasswordRequest, language);
        call.enqueue(new Callback<APIResponse<UserResponse>>() {
            @Override
            public void onResponse(Call<APIResponse<UserResponse>> call, Response<APIResponse<UserResponse>> response) {
                if (response==null)
                    iNetwork.onNullResponse();
                else if (response.isSuccessful()) {
                    if (response.body()==null)
                        iNetwork.onNullResponse();
                    else if (response.body().getStatus())
                        iNetwork.onResponse(response);
                    else
                        iNetwork.onError(response);
                }else {
                    iNetwork.onError(response);
                }

            }

            @Override
            public void onFailure(Call<APIResponse<UserResponse>> call, Throwable t) {
                iNetwork.onFailure(t);
            }
        });
    }

    // Common method to parse an error response body
    public APIResponse<T> parseError(Response<?> response){
        // A null-token client is enough here because only its Retrofit converters are used, not an
        // authenticated request.
        RestClient restClient= RestClient.get(null) ;
        // The converter is chosen for the raw APIResponse class with no annotations, so T does not
        // affect decoding.
        Converter<ResponseBody,APIResponse<T>> converter = restClient.getRetrofit().responseBodyConverter(APIResponse.class,new Annotation[0]);

        APIResponse<T> error ;
        try {
            error =converter.convert(RestClient.errorBody(response));
        }
        catch (IOException e) {
            // An IOException while decoding yields a new empty APIResponse rather than propagating
            // the error.
            return new APIResponse<>();
        }

        return error;
    }
}
