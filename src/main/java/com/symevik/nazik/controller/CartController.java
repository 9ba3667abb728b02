/*
 * Sends cart requests through the Retrofit service that RestClient provides and passes each
 * outcome to an INetwork listener. Both request methods enqueue a call and sort its answer the
 * same way. A missing response or body goes to onNullResponse, and a 2xx reply whose body status
 * is true goes to onResponse. A false status or a non-2xx code goes to onError, and a call that
 * got no response goes to onFailure. parseError lets a listener decode a failed reply's error body
 * afterwards.
 */
package com.symevik.nazik.controller;

import com.symevik.nazik.rest.INetwork;
import com.symevik.nazik.rest.INetworkList;
import com.symevik.nazik.rest.RestClient;
import com.symevik.nazik.rest.request.AccessToken;
import com.symevik.nazik.rest.request.AddToCartRequest;
import com.symevik.nazik.rest.response.APIResponse;
import com.symevik.nazik.rest.response.CartResponse;
import com.symevik.nazik.rest.response.ProductCartAvailabilityResponse;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

/**
 * T is used only as parseError's return type; the request methods have fixed response types.
 */
public class CartController<T> {

    /**
     * Listener for both request methods. Only the INetwork constructor sets it, so a controller
     * used for these methods must be built with that constructor.
     */
    private INetwork iNetwork;
    private INetworkList iNetworkList;
    /**
     * Passed to RestClient.get in every request and in parseError, so all of them use the token
     * given at construction.
     */
    private AccessToken accessToken;

    public CartController(INetworkList iNetworkList, AccessToken accessToken) {
        this.iNetworkList = iNetworkList;
        this.accessToken = accessToken;
    }

    public CartController(INetwork iNetwork, AccessToken accessToken) {
        this.iNetwork = iNetwork;
        this.accessToken = accessToken;
    }


    /**
     * Asks the server whether a product, with the chosen addons, can be added in the given
     * quantity. The result arrives asynchronously on one of the listener methods.
     */
    public void checkProductAvailability(int productId, int quantity, HashMap<String, String> addons, String language) {
        // The service takes language before addons, the reverse of this method's order; the addons
        // map is passed on as given.
        Call<APIResponse<ProductCartAvailabilityResponse>> call = RestClient.get(accessToken).getApiService().checkProductAvailability(productId, quantity, language, addons);
        // enqueue returns at once; Retrofit later calls exactly one of onResponse or onFailure for
        // this call.
        call.enqueue(new Callback<APIResponse<ProductCartAvailabilityResponse>>() {
            @Override
            public void onResponse(Call<APIResponse<ProductCartAvailabilityResponse>> call, Response<APIResponse<ProductCartAvailabilityResponse>> response) {
                if (response == null) {
                    iNetwork.onNullResponse();
                    return;
                }
                // isSuccessful is true only for HTTP codes 200 to 299; a 404 or 500, for example,
                // skips the body checks.
                if (response.isSuccessful()) {
                    if (response.body() == null) {
                        iNetwork.onNullResponse();
                        return;
                    }
                    // A 200 reply can still report failure in its body; a false status goes to
                    // onError, so the listener handles it like an HTTP error.
                    if (response.body().getStatus()) {
                        iNetwork.onResponse(response);
                    } else {
                        iNetwork.onError(response);
                    }
                } else {
                    // The whole response is passed on so the listener can read its error body with
                    // parseError.
                    iNetwork.onError(response);
                }
            }

            @Override
            public void onFailure(Call<APIResponse<ProductCartAvailabilityResponse>> call, Throwable t) {
                // Reached when no HTTP response was obtained, such as on a network error, or when
                // the reply could not be decoded.
                iNetwork.onFailure(t);
            }
        });
    }

    /**
     * Adds a product to the cart for the given location.
     */
    public void addToCartRequest(AddToCartRequest addToCartRequest, int productId, double latitude, double longitude, String country, String city, String language) {
        // Keeps the argument order of the service method. City comes before country here, even
        // though this method takes them the other way round.
        Call<APIResponse<CartResponse>> call = RestClient.get(accessToken).getApiService().addToCart(addToCartRequest, productId, latitude, longitude, city, country, language);
        // Routing matches checkProductAvailability, with CartResponse as the body type.
        call.enqueue(new Callback<APIResponse<CartResponse>>() {
            @Override
            public void onResponse(Call<APIResponse<CartResponse>> call, Response<APIResponse<CartResponse>> response) {
                if (response == null) {
                    iNetwork.onNullResponse();
                    return;
                }
                if (response.isSuccessful()) {
                    if (response.body() == null) {
                        iNetwork.onNullResponse();
                        return;
                    }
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
            public void onFailure(Call<APIResponse<CartResponse>> call, Throwable t) {
                iNetwork.onFailure(t);
            }
        });
    }

    /**
     * Turns a failed response's error (RestClient.errorBody) into an APIResponse using the
     * client's own converter.
     * The error JSON is expected to have the same shape as a normal reply.
     */
    public APIResponse<T> parseError(Response<?> response) {
        // The converter is requested for the raw APIResponse class, so T plays no part in decoding
        // and the assignment to APIResponse<T> is unchecked.
        Converter<ResponseBody, APIResponse<T>> converter =
                RestClient.get(accessToken).getRetrofit().
                        responseBodyConverter(APIResponse.class, new Annotation[0]);

        APIResponse<T> error;
        try {
            error = converter.convert(RestClient.errorBody(response));
        } catch (IOException e) {
            // On a read or decode failure the caller gets an APIResponse from its no-arg
            // constructor instead of an exception.
            return new APIResponse<>();
        }
        return error;
    }

}
