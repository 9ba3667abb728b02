/*
 * Wraps the user-profile endpoints as asynchronous Retrofit calls: fetching the profile, removing
 * a service from it, updating it and uploading a profile image. Each of them reports through the
 * INetwork listener given at construction. Every request method builds its call through RestClient
 * from the stored access token and enqueues it. In the callback, a 2xx reply whose body status is
 * true goes to onResponse, a false status or non-2xx code to onError, a missing body to
 * onNullResponse, and a transport failure to onFailure. The image upload first builds a multipart
 * form body from a file path, and parseError decodes a failed reply's error body into an
 * APIResponse.
 */
package com.symevik.nazik.controller;

import android.content.Context;
import android.util.Log;

import com.symevik.nazik.rest.INetwork;
import com.symevik.nazik.rest.INetworkList;
import com.symevik.nazik.rest.RestClient;
import com.symevik.nazik.rest.request.AccessToken;
import com.symevik.nazik.rest.request.UserProfileUpdateRequest;
import com.symevik.nazik.rest.response.APIResponse;
import com.symevik.nazik.rest.response.CartResponse;
import com.symevik.nazik.rest.response.ProfileUploadImageResponse;
import com.symevik.nazik.rest.response.UserProfileResponse;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

/**
 * The type parameter only types the APIResponse returned by parseError.
 */
public class UserProfileController<T> {

    private static final String TAG = "UserProfCont";
    /**
     * Listener for all four request methods; set only by the INetwork constructor.
     */
    private INetwork iNetwork;
    private AccessToken accessToken;
    private INetworkList iNetworkList;

    public UserProfileController(INetworkList iNetworkList, AccessToken accessToken) {
        this.iNetworkList = iNetworkList;
        this.accessToken  = accessToken;
    }

    /**
     * Required for every request method here, since all of them report through iNetwork; the log
     * line only records that a controller was built.
     */
    public UserProfileController(INetwork iNetwork, AccessToken accessToken) {
        this.iNetwork     = iNetwork;
        this.accessToken  = accessToken;
        Log.d("UserProfile","AccesToken set");
    }

    /**
     * Fetches the user profile with a filter string and paging values; the result arrives as one
     * object through iNetwork, not through a list listener.
     */
    public void callUserProfile(String filter, int pageNumber, int pageSize,String language){
        RestClient.get(accessToken).getApiService().callGetUserProfile(filter,pageNumber,pageSize,language).enqueue(new Callback<APIResponse<UserProfileResponse>>() {
            @Override
            public void onResponse(Call<APIResponse<UserProfileResponse>> call, Response<APIResponse<UserProfileResponse>> response) {

                if (response == null)
                     iNetwork.onNullResponse();

                // Routing example: HTTP 200 with status true calls onResponse, HTTP 200 with
                // status false calls onError, and HTTP 401 also calls onError with the same
                // Response.
                if (response.isSuccessful()) {
                    if (response.body() == null)
                         iNetwork.onNullResponse();
                    else if (response.body().getStatus())
                         iNetwork.onResponse(response);
                    else
                         iNetwork.onError(response);
                } else
                     iNetwork.onError(response);
            }

            // Only the Throwable reaches the listener, because no Response exists for a transport
            // failure.
            @Override
            public void onFailure(Call<APIResponse<UserProfileResponse>> call, Throwable t) {
                 iNetwork.onFailure(t);
            }
        });


    }

    /**
     * Unlike the other calls, no language is passed.
     */
    public void removeServiceFromUserProfile(int offerId){
        RestClient.get(accessToken).getApiService().removeServiceFromProfile(offerId).enqueue(new Callback<APIResponse<CartResponse>>() {
            @Override
            public void onResponse(Call<APIResponse<CartResponse>> call, Response<APIResponse<CartResponse>> response) {

                if (response == null)
                    iNetwork.onNullResponse();

                // Same routing as the other calls: the body's status flag, not just the HTTP code,
                // decides between onResponse and onError.
                if (response.isSuccessful()) {
                    if (response.body() == null)
                        iNetwork.onNullResponse();
                    else if (response.body().getStatus())
                        iNetwork.onResponse(response);
                    else
                        iNetwork.onError(response);
                } else
                    iNetwork.onError(response);
            }

            @Override
            public void onFailure(Call<APIResponse<CartResponse>> call, Throwable t) {
                iNetwork.onFailure(t);
            }
        });
    }

    /**
     * Sends the edited profile fields in userProfileUpdateRequest; the reply body is typed as
     * CartResponse.
     */
    public void userProfileUpdate(UserProfileUpdateRequest userProfileUpdateRequest,String language){
        RestClient.get(accessToken).getApiService().userProfileUpdate(userProfileUpdateRequest, language).enqueue(new Callback<APIResponse<CartResponse>>() {
            @Override
            public void onResponse(Call<APIResponse<CartResponse>> call, Response<APIResponse<CartResponse>> response) {

                if (response == null)
                    iNetwork.onNullResponse();

                if (response.isSuccessful()) {
                    if (response.body() == null)
                        iNetwork.onNullResponse();
                    else if (response.body().getStatus())
                        iNetwork.onResponse(response);
                    else
                        iNetwork.onError(response);
                } else
                    iNetwork.onError(response);
            }

            @Override
            public void onFailure(Call<APIResponse<CartResponse>> call, Throwable t) {
                iNetwork.onFailure(t);
            }
        });
    }

    /**
     * Uploads the image at imagePath as the multipart form field "avatar", using the file's own
     * name. context is not used.
     */
    public void uploadProfileImage(final Context context, String imagePath,String language){

        // Declared outside the try so that the request-building steps below can use it.
        File file = null;
        // new File throws NullPointerException for a null path. That is caught here, and the
        // method returns without contacting the server or calling any listener.
        try {
            file = new File(imagePath);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // OkHttp reads the file's bytes only when the request is written, so a path that does not
        // exist is not detected at this point; the part is labelled with media type
        // application/image.
        RequestBody requestFile = RequestBody.create(MediaType.parse("application/image"), file);
        // FORM makes the body multipart/form-data, here with a single part.
        MultipartBody multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("avatar", file.getName(),
                        requestFile)
                .build();



        // Sends the multipart body; the result reaches iNetwork with the same status-flag routing
        // as the other calls.
        RestClient.get(accessToken).getApiService().uploadProfileImage(multipartBody, language).enqueue(new Callback<APIResponse<ProfileUploadImageResponse>>() {
            @Override
            public void onResponse(Call<APIResponse<ProfileUploadImageResponse>> call, Response<APIResponse<ProfileUploadImageResponse>> response) {

                if (response == null)
                    iNetwork.onNullResponse();

                if (response.isSuccessful()) {
                    if (response.body() == null)
                        iNetwork.onNullResponse();
                    else if (response.body().getStatus())
                        iNetwork.onResponse(response);
                    else
                        iNetwork.onError(response);
                } else
                    iNetwork.onError(response);
            }

            @Override
            public void onFailure(Call<APIResponse<ProfileUploadImageResponse>> call, Throwable t) {
                iNetwork.onFailure(t);
            }
        });
    }
    /**
     * Decodes the error body of a failed reply into an APIResponse through a converter from
     * RestClient's Retrofit instance. An IOException yields an empty APIResponse instead of
     * propagating.
     */
    public APIResponse<T> parseError(Response<?> response) {
        //converter for parse error message
        Converter<ResponseBody, APIResponse> converter
                = RestClient.get(accessToken).getRetrofit().responseBodyConverter(APIResponse.class, new Annotation[0]);
        APIResponse<T> error;
        try {
            // The converter targets the raw APIResponse class, so the assignment to APIResponse<T>
            // is unchecked and T is not verified.
            error = converter.convert(RestClient.errorBody(response));
        } catch (IOException e) {
            return new APIResponse<>();
        }
        return error;
    }

}
