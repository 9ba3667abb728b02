/*
 * Wraps the vendor endpoints as asynchronous Retrofit calls whose results go to a listener given
 * at construction: the vendor profile with its products, vendor reviews, posting a review, marking
 * a favourite and sending a contact message. Each request method builds its call through
 * RestClient from the stored access token and enqueues it. The callback routes a 2xx reply with
 * status true to the success method, a false status or non-2xx code to the error method, a missing
 * body to the null method, and a transport failure to the failure method. Only
 * callGetVendorReviews reports through INetworkList; the rest use INetwork, so the constructor
 * chosen decides which methods can be called. parseError decodes a failed reply's error body into
 * an APIResponse.
 */
package com.symevik.nazik.controller;

import com.symevik.nazik.rest.INetwork;
import com.symevik.nazik.rest.INetworkList;
import com.symevik.nazik.rest.RestClient;
import com.symevik.nazik.rest.request.AccessToken;
import com.symevik.nazik.rest.request.VendorContactUsRequest;
import com.symevik.nazik.rest.request.VendorReviewRequest;
import com.symevik.nazik.rest.response.APIListResponse;
import com.symevik.nazik.rest.response.APIResponse;
import com.symevik.nazik.rest.response.CartResponse;
import com.symevik.nazik.rest.response.ReviewResponse;
import com.symevik.nazik.rest.response.VendorProfileAndProductsResponse;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

/**
 * The type parameter only types the APIResponse returned by parseError.
 */
public class VendorController<T> {

    /**
     * Set only by the INetwork constructor; read by every request method except
     * callGetVendorReviews.
     */
    private INetwork iNetwork;
    /**
     * Passed to RestClient.get for every request and for parseError.
     */
    private AccessToken accessToken;
    /**
     * Set only by the INetworkList constructor; read only by callGetVendorReviews.
     */
    private INetworkList iNetworkList;
    /**
     * Choose this constructor only for callGetVendorReviews; iNetwork stays null.
     */
    public VendorController(INetworkList iNetworkList, AccessToken accessToken) {
        this.iNetworkList = iNetworkList;
        this.accessToken = accessToken;
    }

    /**
     * Choose this constructor for the profile, review-posting, favourite and contact calls;
     * iNetworkList stays null.
     */
    public VendorController(INetwork iNetwork, AccessToken accessToken) {
        this.iNetwork = iNetwork;
        this.accessToken = accessToken;
    }

    /**
     * Fetches a vendor's profile with one page of its products near the given coordinates. The
     * result is a single object, so it goes to iNetwork even though the call is paged.
     */
    public void callVendorProfileAndProduct(int vendorId, int page, int pageSize, double lat, double longitude, String country, String city, String language){
        // city comes before country in the service call, the reverse of this method's own
        // parameter order.
        RestClient.get(accessToken).getApiService().GetVendorProfileAndProducts(vendorId,page,pageSize,lat,longitude,city,country,language).enqueue(new Callback<APIResponse<VendorProfileAndProductsResponse>>() {
            @Override
            public void onResponse(Call<APIResponse<VendorProfileAndProductsResponse>> call, Response<APIResponse<VendorProfileAndProductsResponse>> response) {

                if (response == null)
                    iNetwork.onNullResponse();

                // Routing example: HTTP 200 with status true calls onResponse, HTTP 200 with
                // status false or any non-2xx code calls onError, and a 2xx reply with no body
                // calls onNullResponse.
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

            // Only the Throwable reaches the listener, because a transport failure has no
            // Response.
            @Override
            public void onFailure(Call<APIResponse<VendorProfileAndProductsResponse>> call, Throwable t) {
                iNetwork.onFailure(t);
            }
        });
    }

    /**
     * Fetches one page of a vendor's reviews and reports through iNetworkList, so the controller
     * must come from the INetworkList constructor.
     */
    public void callGetVendorReviews(int vendorId, int page, int pageSize, String language) {
        RestClient.get(accessToken).getApiService().getVendorReviews(vendorId,page,pageSize,language).enqueue(new Callback<APIListResponse<ReviewResponse>>() {
            @Override
            public void onResponse(Call<APIListResponse<ReviewResponse>> call, Response<APIListResponse<ReviewResponse>> response) {

                if (response == null)
                    iNetworkList.onNullListResponse();

                // A 2xx reply still counts as an error unless the body's status flag is true.
                if (response.isSuccessful()) {
                    if (response.body() == null)
                        iNetworkList.onNullListResponse();
                    else if (response.body().getStatus())
                        iNetworkList.onResponseList(response);
                    else
                        iNetworkList.onErrorList(response);
                } else
                    iNetworkList.onErrorList(response);
            }

            @Override
            public void onFailure(Call<APIListResponse<ReviewResponse>> call, Throwable t) {
                iNetworkList.onFailureList(t);
            }
        });
    }

    /**
     * Posts a user's review of a vendor, carried in vendorReviewRequest; the reply body is typed
     * as CartResponse.
     */
    public void callAddUserReviewForVendor(VendorReviewRequest vendorReviewRequest, String language){
        RestClient.get(accessToken).getApiService().callAddVendorReview(vendorReviewRequest,language).enqueue(new Callback<APIResponse<CartResponse>>() {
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
     * Sends the boolean value with the vendor id to the favourite endpoint and reports through
     * iNetwork.
     */
    public void markVendorFavourte(int vendorId, boolean value,String language){
        RestClient.get(accessToken).getApiService().markVendorFavourite(vendorId,value,language).enqueue(new Callback<APIResponse<CartResponse>>() {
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
     * Sends the contact message in vendorContactUsRequest and reports through iNetwork with the
     * same status-flag routing.
     */
    public void callVendorContactUs(VendorContactUsRequest vendorContactUsRequest, String language){
        RestClient.get(accessToken).getApiService().callVendorContactUs(vendorContactUsRequest, language).enqueue(new Callback<APIResponse<CartResponse>>() {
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
     * Decodes the error body of a failed reply into an APIResponse through a converter from
     * RestClient's Retrofit instance. An IOException yields an empty APIResponse rather than
     * propagating.
     */
    public APIResponse<T> parseError(Response<?> response) {
        //converter for parse error message
        Converter<ResponseBody, APIResponse> converter
                = RestClient.get(accessToken).getRetrofit().responseBodyConverter(APIResponse.class, new Annotation[0]);
        APIResponse<T> error;
        try {
            // The converter is built for the raw APIResponse class, so the assignment to
            // APIResponse<T> is unchecked and T is not verified at run time.
            error = converter.convert(RestClient.errorBody(response));
        } catch (IOException e) {
            return new APIResponse<>();
        }
        return error;
    }

}
