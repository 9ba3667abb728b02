/*
 * Wraps several promotion and product endpoints of the API service as asynchronous Retrofit calls
 * and turns each reply into a callback on a listener supplied at construction. Each request method
 * builds its call through RestClient from the stored access token and enqueues it. In the
 * callback, a 2xx reply whose body has a true status flag goes to the success method, a false flag
 * or a non-2xx code goes to the error method, a missing body goes to the null method, and a
 * transport failure goes to the failure method. Paged list endpoints report through INetworkList
 * and single-object endpoints through INetwork, and only the listener kind passed to the
 * constructor is set. parseError decodes the error body of a response into an APIResponse.
 */
package com.symevik.nazik.controller;

import com.symevik.nazik.rest.INetwork;
import com.symevik.nazik.rest.INetworkList;
import com.symevik.nazik.rest.RestClient;
import com.symevik.nazik.rest.request.AccessToken;
import com.symevik.nazik.rest.request.BookServiceRequest;
import com.symevik.nazik.rest.request.ProductReviewRequest;
import com.symevik.nazik.rest.response.APIListResponse;
import com.symevik.nazik.rest.response.APIResponse;
import com.symevik.nazik.rest.response.BookServiceResponse;
import com.symevik.nazik.rest.response.CartResponse;
import com.symevik.nazik.rest.response.PromoProductDetailResponse;
import com.symevik.nazik.rest.response.PromotionListResponse;
import com.symevik.nazik.rest.response.ReviewResponse;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

/**
 * The type parameter only types the APIResponse that parseError returns; each request method fixes
 * its own response type.
 */
public class PromotionProductController<T> {

    /**
     * Receives the results of the single-object calls and is set only by the INetwork constructor,
     * so those calls need a controller built with that constructor.
     */
    private INetwork iNetwork;
    /**
     * Handed to RestClient.get on every request and in parseError, so all calls made by one
     * controller use this token.
     */
    private AccessToken accessToken;
    /**
     * Receives the results of the paged list calls (promotions and product reviews) and is set
     * only by the INetworkList constructor.
     */
    private INetworkList iNetworkList;

    /**
     * Use this constructor before calling callGetAllPromotion or getProductReview; iNetwork stays
     * null.
     */
    public PromotionProductController(INetworkList iNetworkList, AccessToken accessToken) {
        this.iNetworkList = iNetworkList;
        this.accessToken = accessToken;
    }

    /**
     * Use this constructor for the detail, booking, favourite and review-posting calls;
     * iNetworkList stays null.
     */
    public PromotionProductController(INetwork iNetwork, AccessToken accessToken) {
        this.iNetwork = iNetwork;
        this.accessToken = accessToken;
    }

    /**
     * city is passed to getPromotion before country, the reverse of this method's own parameter
     * order, so a caller must not rely on positional matching of the two.
     */
    public void callGetAllPromotion(int page, int pageSize, double lat, double longitude, String country, String city,String language) {
        // Requests one page of promotions near the given coordinates. The reply arrives later on
        // the callback, so this method returns before any listener method runs.
        RestClient.get(accessToken).getApiService().getPromotion(page, pageSize, lat, longitude, city, country,language).enqueue(new Callback<APIListResponse<PromotionListResponse>>() {
            // Routing example: HTTP 200 with a body whose status is false goes to onErrorList,
            // HTTP 500 also goes to onErrorList, and HTTP 204, for which Retrofit yields no body,
            // goes to onNullListResponse.
            @Override
            public void onResponse(Call<APIListResponse<PromotionListResponse>> call, Response<APIListResponse<PromotionListResponse>> response) {

                if (response == null)
                    iNetworkList.onNullListResponse();

                // isSuccessful is true for HTTP codes 200 to 299, and only then is the body's
                // status flag read, so a server-side rejection can arrive either as a non-2xx code
                // or as a 2xx body with status false.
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

            // Called for transport problems such as no connection, or for a body the converter
            // cannot parse; there is no Response, so only the Throwable is passed on.
            @Override
            public void onFailure(Call<APIListResponse<PromotionListResponse>> call, Throwable t) {
                iNetworkList.onFailureList(t);
            }
        });
    }

    /**
     * Fetches one page of reviews for a product and reports through iNetworkList, with the same
     * routing as callGetAllPromotion.
     */
    public void getProductReview(int productId, int page, int pageSize, String language) {
        RestClient.get(accessToken).getApiService().getProductReview(productId, page, pageSize,language).enqueue(new Callback<APIListResponse<ReviewResponse>>() {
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
     * Fetches the detail of one promotion product as a single object, reported through iNetwork.
     */
    public void callGetPromoProdDetail(int promoProductId,String language) {
        RestClient.get(accessToken).getApiService().getPromoProdDetail(promoProductId,language).enqueue(new Callback<APIResponse<PromoProductDetailResponse>>() {
            @Override
            public void onResponse(Call<APIResponse<PromoProductDetailResponse>> call, Response<APIResponse<PromoProductDetailResponse>> response) {

                if (response == null)
                    iNetwork.onNullResponse();

                // Routing example: HTTP 200 with status true calls onResponse with the whole
                // Response, so the listener reads the detail from response.body().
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
            public void onFailure(Call<APIResponse<PromoProductDetailResponse>> call, Throwable t) {
                iNetwork.onFailure(t);
            }
        });
    }

    /**
     * Books the offer identified by offerId and reports the outcome through iNetwork.
     */
    public void bookService(int offerId, BookServiceRequest bookServiceRequest,String language) {
        // The service method takes the request body first and the id second, the reverse of this
        // method's own parameter order.
        RestClient.get(accessToken).getApiService().bookService(bookServiceRequest,offerId,language).enqueue(new Callback<APIResponse<BookServiceResponse>>() {
            @Override
            public void onResponse(Call<APIResponse<BookServiceResponse>> call, Response<APIResponse<BookServiceResponse>> response) {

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
            public void onFailure(Call<APIResponse<BookServiceResponse>> call, Throwable t) {
                iNetwork.onFailure(t);
            }
        });
    }

    /**
     * Sends the boolean value with the product id to the favourite endpoint; the reply body is
     * typed as CartResponse.
     */
    public void markProductServiceFavourte(int promoProductId, boolean value, String language){
        RestClient.get(accessToken).getApiService().markProductServiceFavourite(promoProductId, value,language).enqueue(new Callback<APIResponse<CartResponse>>() {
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
     * Posts a user's review, carried in productReviewRequest, and reports through iNetwork with
     * the same status-flag routing.
     */
    public void callAddUserReviewForProductService(ProductReviewRequest productReviewRequest, String language){
        RestClient.get(accessToken).getApiService().callAddProdServReview(productReviewRequest, language).enqueue(new Callback<APIResponse<CartResponse>>() {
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
     * Returns the server's error envelope for a failed reply, such as one passed to onError. If
     * reading or converting the error body throws IOException, an empty APIResponse from its
     * no-argument constructor is returned, so callers get an object rather than an exception for
     * unreadable bodies.
     */
    public APIResponse<T> parseError(Response<?> response) {
        //converter for parse error message
        Converter<ResponseBody, APIResponse> converter
                = RestClient.get(accessToken).getRetrofit().responseBodyConverter(APIResponse.class, new Annotation[0]);
        APIResponse<T> error;
        try {
            // RestClient.errorBody supplies the raw body to decode. The converter is requested for
            // the raw APIResponse class, so the payload type T is not checked at run time and the
            // assignment is unchecked.
            error = converter.convert(RestClient.errorBody(response));
        } catch (IOException e) {
            return new APIResponse<>();
        }
        return error;
    }


}
