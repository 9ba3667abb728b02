/*
 * Wraps the signed-in REST calls for category and vendor browsing, vendor products, search, cart
 * booking, app feedback, contact messages and vendor terms, each sent asynchronously through
 * Retrofit. Every call method follows the same path: fetch a RestClient for the stored access
 * token, build a Call from its API service, enqueue it, and route the outcome to the one INetwork
 * listener given to the constructor. The listener gets onNullResponse for a missing response or
 * body, onResponse only for a 2xx reply whose status flag is true, onError for other HTTP codes or
 * a false flag, and onFailure for transport errors. parseError lets a caller decode an error body
 * into an APIResponse of the class's type parameter.
 */
package com.symevik.nazik.controller;

import com.symevik.nazik.rest.INetwork;
import com.symevik.nazik.rest.RestClient;
import com.symevik.nazik.rest.request.AccessToken;
import com.symevik.nazik.rest.request.BookCartRequest;
import com.symevik.nazik.rest.request.ContactUsRequest;
import com.symevik.nazik.rest.request.UserAppFeedbackRequest;
import com.symevik.nazik.rest.response.APIResponse;
import com.symevik.nazik.rest.response.BookCartResponse;
import com.symevik.nazik.rest.response.CartResponse;
import com.symevik.nazik.rest.response.CategoryTypeResponse;
import com.symevik.nazik.rest.response.VendorProductsResponse;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

/**
 * T is used only by parseError, to type the APIResponse it returns; the call methods ignore it.
 */
public class HomeDetailController <T extends Object> {

    /**
     * A single listener is shared by every call method, so results of overlapping requests reach
     * it in whatever order the requests finish.
     */
    private INetwork iNetwork;
    /**
     * Set once at construction and handed to RestClient.get on every request; no other code shown
     * here replaces it, so a different token means building a new controller.
     */
    private AccessToken accessToken;

    public HomeDetailController(INetwork iNetwork, AccessToken accessToken) {
        this.iNetwork = iNetwork;
        this.accessToken=accessToken;
    }

    /**
     * Lists subcategories or vendors for a category, paged by page and limit. The service takes
     * sortBy before page, which is not the order of this method's own parameters.
     */
    public void callGetSubCategoriesOrVendors(int catId, String type, int page, int limit, String sortBy, double latitude, double longitude, String city, String country, String language){
        // A client is fetched for each request rather than kept in a field, so each call uses
        // whatever RestClient.get returns for the stored token.
        RestClient restClient=RestClient.get(accessToken);

        // Building the Call sends nothing; the request goes out only when it is enqueued below.
        Call<APIResponse<CategoryTypeResponse>> call=restClient.getApiService().getSubCategoriesOrVendors(catId, type, sortBy, page, limit, latitude, longitude, city, country, language);
        // enqueue returns at once and the outcome arrives later through this callback, so the
        // method itself hands the caller no result.
        call.enqueue(new Callback<APIResponse<CategoryTypeResponse>>() {
            @Override
            public void onResponse(Call<APIResponse<CategoryTypeResponse>> call, Response<APIResponse<CategoryTypeResponse>> response) {
                if (response==null)
                    iNetwork.onNullResponse();
                else if (response.isSuccessful()) {
                    // A 2xx reply can still lack a body, which is reported as a null response
                    // rather than an error; a body whose status flag is false goes to onError, so
                    // HTTP 200 with status false counts as an error.
                    if (response.body()==null)
                        iNetwork.onNullResponse();
                    else if (response.body().getStatus())
                        iNetwork.onResponse(response);
                    else
                        iNetwork.onError(response);
                }else {
                    // Any non-2xx code, such as 404 or 500, lands here with its error body unread;
                    // the listener can pass the response to parseError to decode it.
                    iNetwork.onError(response);
                }

            }

            @Override
            public void onFailure(Call<APIResponse<CategoryTypeResponse>> call, Throwable t) {
                // Reached when no HTTP response could be used, such as on a network error or a
                // reply that could not be converted, so no status code is available to the
                // listener.
                iNetwork.onFailure(t);
            }
        });
    }

    /**
     * Fetches one vendor's products in a category for the given city and country, paged by page
     * and limit.
     */
    public void callGetVendorProducts(int vendorId, int categoryId, String city, String country, int page, int limit, String language){
        RestClient restClient=RestClient.get(accessToken);

        // Parameters are forwarded in this method's own order; results follow the same routing by
        // response, body and status flag as the other calls.
        Call<APIResponse<VendorProductsResponse>> call=restClient.getApiService().getVendorProducts(vendorId, categoryId, city, country, page, limit, language);
        call.enqueue(new Callback<APIResponse<VendorProductsResponse>>() {
            @Override
            public void onResponse(Call<APIResponse<VendorProductsResponse>> call, Response<APIResponse<VendorProductsResponse>> response) {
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
            public void onFailure(Call<APIResponse<VendorProductsResponse>> call, Throwable t) {
                iNetwork.onFailure(t);
            }
        });
    }

    /**
     * Sends app feedback; a successful reply is typed as CartResponse, the same body type
     * callContactUs expects.
     */
    public void callAddAppFeedback(UserAppFeedbackRequest userAppFeedbackRequest, String language){
        RestClient restClient=RestClient.get(accessToken);

        Call<APIResponse<CartResponse>> call=restClient.getApiService().addAppFeedback(userAppFeedbackRequest, language);
        call.enqueue(new Callback<APIResponse<CartResponse>>() {
            @Override
            public void onResponse(Call<APIResponse<CartResponse>> call, Response<APIResponse<CartResponse>> response) {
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
            public void onFailure(Call<APIResponse<CartResponse>> call, Throwable t) {
                iNetwork.onFailure(t);
            }
        });
    }

    /**
     * Searches with text plus location, city and country, sorted by sortBy and paged by page and
     * limit.
     */
    public void callSearch(String searchText, String type, String sortBy, int page, int limit, double latitude, double longitude, String city, String country, String language){
        RestClient restClient=RestClient.get(accessToken);

        // Unlike the category listing, the arguments here reach the service in this method's own
        // parameter order.
        Call<APIResponse<CategoryTypeResponse>> call=restClient.getApiService().search(searchText, type, sortBy, page, limit, latitude, longitude, city, country, language);
        call.enqueue(new Callback<APIResponse<CategoryTypeResponse>>() {
            @Override
            public void onResponse(Call<APIResponse<CategoryTypeResponse>> call, Response<APIResponse<CategoryTypeResponse>> response) {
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
            public void onFailure(Call<APIResponse<CategoryTypeResponse>> call, Throwable t) {
                iNetwork.onFailure(t);
            }
        });
    }

    /**
     * Books the cart. Location, city, country and language travel as separate arguments beside the
     * request object.
     */
    public void callBookCart(BookCartRequest bookCartRequest, double latitude, double longitude, String city, String country, String language){
        RestClient restClient=RestClient.get(accessToken);

        // The request object and location values go to bookCart unchanged; no local check is made
        // on latitude, longitude, city or country.
        Call<APIResponse<BookCartResponse>> call=restClient.getApiService().bookCart(bookCartRequest, latitude, longitude, city, country, language);
        call.enqueue(new Callback<APIResponse<BookCartResponse>>() {
            @Override
            public void onResponse(Call<APIResponse<BookCartResponse>> call, Response<APIResponse<BookCartResponse>> response) {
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
            public void onFailure(Call<APIResponse<BookCartResponse>> call, Throwable t) {
                iNetwork.onFailure(t);
            }
        });
    }

    /**
     * Sends a contact-us message; like callAddAppFeedback it expects a CartResponse body.
     */
    public void callContactUs(ContactUsRequest contactUsRequest, String language){
        RestClient restClient=RestClient.get(accessToken);

        Call<APIResponse<CartResponse>> call=restClient.getApiService().contactUs(contactUsRequest, language);
        call.enqueue(new Callback<APIResponse<CartResponse>>() {
            @Override
            public void onResponse(Call<APIResponse<CartResponse>> call, Response<APIResponse<CartResponse>> response) {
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
            public void onFailure(Call<APIResponse<CartResponse>> call, Throwable t) {
                iNetwork.onFailure(t);
            }
        });
    }

    /**
     * Fetches a vendor's terms through the getVendorPolicy service method; the data of a
     * successful reply is a plain String.
     */
    public void callGetVendorTermsAndCondition(int vendorId, String language){
        RestClient restClient=RestClient.get(accessToken);

        Call<APIResponse<String>> call=restClient.getApiService().getVendorPolicy(vendorId, language);
        call.enqueue(new Callback<APIResponse<String>>() {
            @Override
            public void onResponse(Call<APIResponse<String>> call, Response<APIResponse<String>> response) {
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
            public void onFailure(Call<APIResponse<String>> call, Throwable t) {
                iNetwork.onFailure(t);
            }
        });
    }

    // Common method to parse an error response body
    public APIResponse<T> parseError(Response<?> response){
        // A client is built only to reach its Retrofit instance, so the error body is decoded with
        // the converters configured there.
        RestClient restClient= RestClient.get(accessToken) ;
        // The converter is looked up for the raw APIResponse class with no annotations, so T plays
        // no part in how the body is decoded.
        Converter<ResponseBody,APIResponse<T>> converter = restClient.getRetrofit().responseBodyConverter(APIResponse.class,new Annotation[0]);

        APIResponse<T> error ;
        try {
            // The body comes from RestClient.errorBody; decoding reads it as a stream, which is
            // why an IOException can occur.
            error =converter.convert(RestClient.errorBody(response));
        }
        catch (IOException e) {
            // A decoding failure yields a new empty APIResponse instead of throwing; exceptions
            // other than IOException still propagate to the caller.
            return new APIResponse<>();
        }

        return error;
    }
}
