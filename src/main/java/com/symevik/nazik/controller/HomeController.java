/*
 * Fetches lists from the server: categories, notifications, favourite products and vendors, the
 * cart, FAQs, chat messages and promotions. Each call method builds its Retrofit call from
 * RestClient with the stored access token and enqueues it. It then sorts the answer into one of
 * four INetworkList callbacks. onNullListResponse gets a missing response or body, and
 * onResponseList gets a 2xx reply whose status is true. onErrorList gets a false status or a
 * non-2xx code, and onFailureList gets a call with no response. All methods share one listener, so
 * it receives replies of every payload type through the same four methods. parseError decodes a
 * failed reply's error body.
 */
package com.symevik.nazik.controller;

import com.symevik.nazik.rest.INetworkList;
import com.symevik.nazik.rest.RestClient;
import com.symevik.nazik.rest.request.AccessToken;
import com.symevik.nazik.rest.response.APIListResponse;
import com.symevik.nazik.rest.response.APIResponse;
import com.symevik.nazik.rest.response.CartResponse;
import com.symevik.nazik.rest.response.CategoryResponse;
import com.symevik.nazik.rest.response.ChatMessageResponse;
import com.symevik.nazik.rest.response.FAQResponse;
import com.symevik.nazik.rest.response.NotificationResponse;
import com.symevik.nazik.rest.response.ProductFavouriteResponse;
import com.symevik.nazik.rest.response.PromotionListResponse;
import com.symevik.nazik.rest.response.TypeCategoryResponse;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

/**
 * T only types the result of parseError; the call methods use fixed item types.
 */
public class HomeController<T> {

    /**
     * The single listener for every call method here; each reply, whatever its item type, arrives
     * through its four methods.
     */
    private INetworkList iNetworkList;
    /**
     * Handed to RestClient.get on each call, so every request and parseError use the token from
     * construction.
     */
    private AccessToken accessToken;

    public HomeController(INetworkList iNetworkList, AccessToken accessToken) {
        this.iNetworkList = iNetworkList;
        this.accessToken = accessToken;

    }

    /**
     * page and limit go to the service unchanged; nothing here checks them, so zero or negative
     * values reach the server as given.
     */
    public void callGetAllCategories(int page, int limit, String language) {
        Call<APIListResponse<CategoryResponse>> call = RestClient.get(accessToken).getApiService().getAllCategories(page, limit, language);
        // The call is queued and this method returns at once; the outcome arrives later through
        // exactly one of the two callback methods.
        call.enqueue(new Callback<APIListResponse<CategoryResponse>>() {
            @Override
            public void onResponse(Call<APIListResponse<CategoryResponse>> call, Response<APIListResponse<CategoryResponse>> response) {
                // A null response is handled the same way as an empty body, through
                // onNullListResponse.
                if (response == null) {
                    iNetworkList.onNullListResponse();
                    return;
                }
                // isSuccessful covers HTTP 200 to 299; a 401, for example, goes directly to
                // onErrorList without the body being read.
                if (response.isSuccessful()) {
                    if (response.body() == null) {
                        iNetworkList.onNullListResponse();
                        return;
                    }
                    // A 2xx reply can still carry a false status in its body; that case goes to
                    // onErrorList, so the listener handles it together with HTTP errors.
                    if (response.body().getStatus()) {
                        iNetworkList.onResponseList(response);
                    } else {
                        iNetworkList.onErrorList(response);
                    }
                } else {
                    // The failed response is passed whole so the listener can decode its error
                    // body with parseError.
                    iNetworkList.onErrorList(response);
                }
            }

            @Override
            public void onFailure(Call<APIListResponse<CategoryResponse>> call, Throwable t) {
                // Called when no response was obtained, such as on a network error, or when the
                // reply could not be turned into the body type; only the Throwable is passed on.
                iNetworkList.onFailureList(t);
            }
        });
    }

    public void callGetAllNotifications(int page, int limit, String language) {
        // Same routing as callGetAllCategories, with NotificationResponse items.
        Call<APIListResponse<NotificationResponse>> call = RestClient.get(accessToken).getApiService().getAllNotifications(page, limit, language);
        call.enqueue(new Callback<APIListResponse<NotificationResponse>>() {
            @Override
            public void onResponse(Call<APIListResponse<NotificationResponse>> call, Response<APIListResponse<NotificationResponse>> response) {
                if (response == null) {
                    iNetworkList.onNullListResponse();
                    return;
                }
                if (response.isSuccessful()) {
                    if (response.body() == null) {
                        iNetworkList.onNullListResponse();
                        return;
                    }
                    if (response.body().getStatus()) {
                        iNetworkList.onResponseList(response);
                    } else {
                        iNetworkList.onErrorList(response);
                    }
                } else {
                    iNetworkList.onErrorList(response);
                }
            }

            @Override
            public void onFailure(Call<APIListResponse<NotificationResponse>> call, Throwable t) {
                iNetworkList.onFailureList(t);
            }
        });
    }

    public void callGetUserFavouritesProducts(int page, int limit, String language) {
        // Favourite products come back as ProductFavouriteResponse items; the outcome routing
        // matches the other list calls.
        Call<APIListResponse<ProductFavouriteResponse>> call = RestClient.get(accessToken).getApiService().getUserFavouritesProducts(page, limit, language);
        call.enqueue(new Callback<APIListResponse<ProductFavouriteResponse>>() {
            @Override
            public void onResponse(Call<APIListResponse<ProductFavouriteResponse>> call, Response<APIListResponse<ProductFavouriteResponse>> response) {
                if (response == null) {
                    iNetworkList.onNullListResponse();
                    return;
                }
                if (response.isSuccessful()) {
                    if (response.body() == null) {
                        iNetworkList.onNullListResponse();
                        return;
                    }
                    if (response.body().getStatus()) {
                        iNetworkList.onResponseList(response);
                    } else {
                        iNetworkList.onErrorList(response);
                    }
                } else {
                    iNetworkList.onErrorList(response);
                }
            }

            @Override
            public void onFailure(Call<APIListResponse<ProductFavouriteResponse>> call, Throwable t) {
                iNetworkList.onFailureList(t);
            }
        });
    }

    public void callGetUserFavouritesVendors(int page, int limit, String language) {
        // Favourite vendors are decoded as TypeCategoryResponse items.
        Call<APIListResponse<TypeCategoryResponse>> call = RestClient.get(accessToken).getApiService().getUserFavouritesVendors(page, limit, language);
        call.enqueue(new Callback<APIListResponse<TypeCategoryResponse>>() {
            @Override
            public void onResponse(Call<APIListResponse<TypeCategoryResponse>> call, Response<APIListResponse<TypeCategoryResponse>> response) {
                if (response == null) {
                    iNetworkList.onNullListResponse();
                    return;
                }
                if (response.isSuccessful()) {
                    if (response.body() == null) {
                        iNetworkList.onNullListResponse();
                        return;
                    }
                    if (response.body().getStatus()) {
                        iNetworkList.onResponseList(response);
                    } else {
                        iNetworkList.onErrorList(response);
                    }
                } else {
                    iNetworkList.onErrorList(response);
                }
            }

            @Override
            public void onFailure(Call<APIListResponse<TypeCategoryResponse>> call, Throwable t) {
                iNetworkList.onFailureList(t);
            }
        });
    }

    /**
     * The cart is fetched for a location, city and country. This call has no paging.
     */
    public void callGetUserCart(double lat, double lng, String city, String country, String language) {
        // Arguments go to the service in this method's own order: lat, lng, city, country,
        // language. By contrast, CartController.addToCartRequest reorders country and city before
        // calling its service.
        Call<APIListResponse<CartResponse>> call = RestClient.get(accessToken).getApiService().getUserCart(lat, lng, city, country, language);
        call.enqueue(new Callback<APIListResponse<CartResponse>>() {
            @Override
            public void onResponse(Call<APIListResponse<CartResponse>> call, Response<APIListResponse<CartResponse>> response) {
                if (response == null) {
                    iNetworkList.onNullListResponse();
                    return;
                }
                if (response.isSuccessful()) {
                    if (response.body() == null) {
                        iNetworkList.onNullListResponse();
                        return;
                    }
                    // The cart list reaches onResponseList only when the body status is true; any
                    // other 2xx body goes to onErrorList.
                    if (response.body().getStatus()) {
                        iNetworkList.onResponseList(response);
                    } else {
                        iNetworkList.onErrorList(response);
                    }
                } else {
                    iNetworkList.onErrorList(response);
                }
            }

            @Override
            public void onFailure(Call<APIListResponse<CartResponse>> call, Throwable t) {
                iNetworkList.onFailureList(t);
            }
        });
    }

    public void callGetFAQs(int page, int limit, String language) {
        // FAQs are paged the same way as categories, with no location arguments.
        Call<APIListResponse<FAQResponse>> call = RestClient.get(accessToken).getApiService().getFAQs(page, limit, language);
        call.enqueue(new Callback<APIListResponse<FAQResponse>>() {
            @Override
            public void onResponse(Call<APIListResponse<FAQResponse>> call, Response<APIListResponse<FAQResponse>> response) {
                if (response == null) {
                    iNetworkList.onNullListResponse();
                    return;
                }
                if (response.isSuccessful()) {
                    if (response.body() == null) {
                        iNetworkList.onNullListResponse();
                        return;
                    }
                    if (response.body().getStatus()) {
                        iNetworkList.onResponseList(response);
                    } else {
                        iNetworkList.onErrorList(response);
                    }
                } else {
                    iNetworkList.onErrorList(response);
                }
            }

            @Override
            public void onFailure(Call<APIListResponse<FAQResponse>> call, Throwable t) {
                iNetworkList.onFailureList(t);
            }
        });
    }

    /**
     * Loads one page of messages for a single chat, identified by vendorId.
     */
    public void callGetChatMessages(int vendorId, int page, int limit, String language) {
        // vendorId goes first, ahead of the paging values, so each page belongs to one chat.
        Call<APIListResponse<ChatMessageResponse>> call = RestClient.get(accessToken).getApiService().getChatMessages(vendorId, page, limit, language);
        call.enqueue(new Callback<APIListResponse<ChatMessageResponse>>() {
            @Override
            public void onResponse(Call<APIListResponse<ChatMessageResponse>> call, Response<APIListResponse<ChatMessageResponse>> response) {
                if (response == null) {
                    iNetworkList.onNullListResponse();
                    return;
                }
                if (response.isSuccessful()) {
                    if (response.body() == null) {
                        iNetworkList.onNullListResponse();
                        return;
                    }
                    if (response.body().getStatus()) {
                        iNetworkList.onResponseList(response);
                    } else {
                        iNetworkList.onErrorList(response);
                    }
                } else {
                    iNetworkList.onErrorList(response);
                }
            }

            @Override
            public void onFailure(Call<APIListResponse<ChatMessageResponse>> call, Throwable t) {
                // A chat load failure reaches the same onFailureList as every other list call, so
                // the Throwable alone does not show which request failed.
                iNetworkList.onFailureList(t);
            }
        });
    }

    /**
     * Promotions depend on the location, city and country, as well as the page.
     */
    public void callGetAllPromotions(int page, int limit, double latitude, double longitude, String city, String country, String language) {
        // Keeps the service order: latitude, longitude, city, country, language.
        Call<APIListResponse<PromotionListResponse>> call = RestClient.get(accessToken).getApiService().getPromotion(page, limit, latitude, longitude,city, country, language);
        // The outcome routing is the same as in the other list calls, with PromotionListResponse
        // items.
        call.enqueue(new Callback<APIListResponse<PromotionListResponse>>() {
            @Override
            public void onResponse(Call<APIListResponse<PromotionListResponse>> call, Response<APIListResponse<PromotionListResponse>> response) {
                if (response == null) {
                    iNetworkList.onNullListResponse();
                    return;
                }
                if (response.isSuccessful()) {
                    if (response.body() == null) {
                        iNetworkList.onNullListResponse();
                        return;
                    }
                    if (response.body().getStatus()) {
                        iNetworkList.onResponseList(response);
                    } else {
                        iNetworkList.onErrorList(response);
                    }
                } else {
                    // Non-2xx promotion replies are passed whole to onErrorList, like the other
                    // list calls.
                    iNetworkList.onErrorList(response);
                }
            }

            @Override
            public void onFailure(Call<APIListResponse<PromotionListResponse>> call, Throwable t) {
                iNetworkList.onFailureList(t);
            }
        });
    }

    public APIResponse<T> parseError(Response<?> response) {
        // The converter targets the raw APIResponse class, so T has no effect on decoding and the
        // result is assigned to APIResponse<T> unchecked. Errors from these list calls are decoded
        // with APIResponse, not APIListResponse, so the error JSON's fields are read into the
        // single-item type.
        Converter<ResponseBody, APIResponse<T>> converter =
                RestClient.get(accessToken).getRetrofit().
                        responseBodyConverter(APIResponse.class, new Annotation[0]);

        APIResponse<T> error;
        try {
            error = converter.convert(RestClient.errorBody(response));
        } catch (IOException e) {
            // An IOException while reading or decoding yields an APIResponse from its no-arg
            // constructor, so the caller gets an object rather than an exception.
            return new APIResponse<>();
        }
        return error;
    }
}
