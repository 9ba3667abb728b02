/*
 * Declares the app's HTTP endpoints as a Retrofit interface: Retrofit generates the
 * implementation, and each method returns an unexecuted Call that the caller runs with execute()
 * or enqueue(). Request objects travel as bodies through the Retrofit converter, @Path ints are
 * spliced into the URL, and @Query values become query parameters, with null object values left
 * out. Single-object replies use APIResponse<T> and paged lists use APIListResponse<T>, the same
 * wrappers that INetwork and INetworkList callbacks receive. Most backend calls append lang, and
 * location-aware ones also send lat, long, city and country.
 */
package com.symevik.nazik.rest;

import com.symevik.nazik.rest.request.AddToCartRequest;
import com.symevik.nazik.rest.request.BookCartRequest;
import com.symevik.nazik.rest.request.BookServiceRequest;
import com.symevik.nazik.rest.request.ChatMessageRequest;
import com.symevik.nazik.rest.request.ContactUsRequest;
import com.symevik.nazik.rest.request.FacebookSignInUpRequest;
import com.symevik.nazik.rest.request.ForgotPasswordRequest;
import com.symevik.nazik.rest.request.GCMTokenRequest;
import com.symevik.nazik.rest.request.PFSDKTokenRequest;
import com.symevik.nazik.rest.request.PaymentReceiptRequest;
import com.symevik.nazik.rest.request.ProductReviewRequest;
import com.symevik.nazik.rest.request.SignInRequest;
import com.symevik.nazik.rest.request.SignUpRequest;
import com.symevik.nazik.rest.request.UpdateQuantityRequest;
import com.symevik.nazik.rest.request.UserAppFeedbackRequest;
import com.symevik.nazik.rest.request.UserProfileUpdateRequest;
import com.symevik.nazik.rest.request.VendorContactUsRequest;
import com.symevik.nazik.rest.request.VendorReviewRequest;
import com.symevik.nazik.rest.response.APIListResponse;
import com.symevik.nazik.rest.response.APIResponse;
import com.symevik.nazik.rest.response.BookCartResponse;
import com.symevik.nazik.rest.response.BookServiceResponse;
import com.symevik.nazik.rest.response.CartResponse;
import com.symevik.nazik.rest.response.CategoryResponse;
import com.symevik.nazik.rest.response.CategoryTypeResponse;
import com.symevik.nazik.rest.response.ChatMessageResponse;
import com.symevik.nazik.rest.response.CurrencyYahoo;
import com.symevik.nazik.rest.response.FAQResponse;
import com.symevik.nazik.rest.response.NotificationResponse;
import com.symevik.nazik.rest.response.PFSDKTokenResponse;
import com.symevik.nazik.rest.response.PaymentReceiptResponse;
import com.symevik.nazik.rest.response.ProductCartAvailabilityResponse;
import com.symevik.nazik.rest.response.ProductFavouriteResponse;
import com.symevik.nazik.rest.response.ProfileUploadImageResponse;
import com.symevik.nazik.rest.response.PromoProductDetailResponse;
import com.symevik.nazik.rest.response.PromotionListResponse;
import com.symevik.nazik.rest.response.ReviewResponse;
import com.symevik.nazik.rest.response.TypeCategoryResponse;
import com.symevik.nazik.rest.response.UserProfileResponse;
import com.symevik.nazik.rest.response.UserResponse;
import com.symevik.nazik.rest.response.VendorProductsResponse;
import com.symevik.nazik.rest.response.VendorProfileAndProductsResponse;

import java.util.HashMap;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * A returned Call can be executed only once, so a retry needs call.clone(). Paths starting with
 * "/" replace any path on the base URL, keeping only its scheme, host and port.
 */
public interface IAPIService {

    /**
     * The URL is absolute, so the base URL is ignored for this call; the whole query, including
     * the currency pair and the JSON output format, is fixed in the annotation, which is why the
     * method takes no parameters and sends no lang.
     */
    @GET("https://query.yahooapis.com/v1/public/yql?q=select%20*%20from%20yahoo.finance.xchange%20where%20pair%20in%20(%22KWDUSD%22)&env=store://datatables.org/alltableswithkeys&format=json")
    Call<CurrencyYahoo> convertCurrency();

    /**
     * Posts to a path outside the /app backend tree and sends no lang; the request object becomes
     * the body via the converter.
     */
    @POST("/FortAPI/paymentApi")
    Call<PFSDKTokenResponse> getPFSDKToken(@Body PFSDKTokenRequest request);

    @POST("/app/gomallbackend/public/index.php/user/login")
    Call<APIResponse<UserResponse>> signIn(@Body SignInRequest signInRequest, @Query("lang") String lang);

    /**
     * Sign-up uses PUT while login and password reset use POST; all three reply with the same
     * APIResponse<UserResponse> wrapper.
     */
    @PUT("/app/gomallbackend/public/index.php/user/signup")
    Call<APIResponse<UserResponse>> signUp(@Body SignUpRequest signUpRequest, @Query("lang") String lang);

    @POST("/app/gomallbackend/public/index.php/user/forget")
    Call<APIResponse<UserResponse>> forgotPassword(@Body ForgotPasswordRequest forgotPasswordRequest,
                                                   @Query("lang") String lang);

    /**
     * Sends the push-messaging token.
     */
    @POST("/app/gomallbackend/public/index.php/user/gcm")
    Call<APIResponse<UserResponse>> updateGCMToken(@Body GCMTokenRequest gcmTokenRequest,
                                                   @Query("lang") String lang);

    /**
     * Replies with the same UserResponse wrapper as signIn and signUp, so the result can be
     * handled the same way.
     */
    @POST("/app/gomallbackend/public/index.php/user/connect/facebook")
    Call<APIResponse<UserResponse>> signInUpWithFacebook(@Body FacebookSignInUpRequest signInRequest,
                                                         @Query("lang") String lang);

    /**
     * This and the writes down to sendChatMessage all declare APIResponse<CartResponse> as their
     * reply type, whatever the endpoint does.
     */
    @PUT("/app/gomallbackend/public/index.php/user/review")
    Call<APIResponse<CartResponse>> addAppFeedback(@Body UserAppFeedbackRequest userAppFeedback,
                                                   @Query("lang") String lang);

    /**
     * productId fills {product_id}, e.g. 42 gives .../user/cart/product/42. lat and long are
     * primitives, so they are always sent, written with Double's toString (29.5 becomes lat=29.5);
     * city and country are left out when null.
     */
    @PUT("/app/gomallbackend/public/index.php/user/cart/product/{product_id}")
    Call<APIResponse<CartResponse>> addToCart(@Body AddToCartRequest addToCartRequest,
                                              @Path("product_id") int productId,
                                              @Query("lat") double lat,
                                              @Query("long") double lng,
                                              @Query("city") String city,
                                              @Query("country") String country,
                                              @Query("lang") String lang);

    /**
     * Sent with PUT and a body; the reply wraps a PaymentReceiptResponse rather than the
     * CartResponse most other writes declare.
     */
    @PUT("/app/gomallbackend/public/index.php/user/payment")
    Call<APIResponse<PaymentReceiptResponse>> paymentReceipt(@Body PaymentReceiptRequest paymentReceiptRequest,
                                                             @Query("lang") String lang);

    /**
     * Admin contact and vendor contact (next) differ only in path and request type.
     */
    @PUT("/app/gomallbackend/public/index.php/user/admin_contact")
    Call<APIResponse<CartResponse>> contactUs(@Body ContactUsRequest contactUsRequest,
                                              @Query("lang") String lang);

    @PUT("/app/gomallbackend/public/index.php/user/vendor_contact")
    Call<APIResponse<CartResponse>> callVendorContactUs(@Body VendorContactUsRequest request,
                                                        @Query("lang") String lang);

    /**
     * isFavourite is a boxed Boolean: true or false goes out as favourite=true or favourite=false,
     * while null drops the parameter. vendorId fills {vendor_id}.
     */
    @PUT("/app/gomallbackend/public/index.php/user/user_favourite_vendor/{vendor_id}")
    Call<APIResponse<CartResponse>> markVendorFavourite(@Path("vendor_id") int vendorId,
                                                        @Query("favourite") Boolean isFavourite,
                                                        @Query("lang") String lang);

    /**
     * Same toggle as markVendorFavourite, but the path segment is user_favorite, not
     * user_favourite as in the vendor and listing paths; it must match the server exactly.
     */
    @PUT("/app/gomallbackend/public/index.php/user/user_favorite/{product_id}")
    Call<APIResponse<CartResponse>> markProductServiceFavourite(@Path("product_id") int productId,
                                                                @Query("favourite") Boolean isFavourite,
                                                                @Query("lang") String lang);

    /**
     * Product/service reviews and vendor reviews (next) use separate paths and request types but
     * the same reply wrapper; neither puts an id in the path.
     */
    @PUT("/app/gomallbackend/public/index.php/user/product_review")
    Call<APIResponse<CartResponse>> callAddProdServReview(@Body ProductReviewRequest review,
                                                          @Query("lang") String lang);

    @PUT("/app/gomallbackend/public/index.php/user/vendor_review")
    Call<APIResponse<CartResponse>> callAddVendorReview(@Body VendorReviewRequest review,
                                                        @Query("lang") String lang);

    /**
     * Posting side of chat; getChatMessages reads messages back by vendor_id.
     */
    @PUT("/app/gomallbackend/public/index.php/user/msgs")
    Call<APIResponse<CartResponse>> sendChatMessage(@Body ChatMessageRequest chatMessageRequest,
                                                    @Query("lang") String lang);

    /**
     * Books one service by product id with only lang in the query, unlike bookCart, which has no
     * product id but sends location.
     */
    @PUT("/app/gomallbackend/public/index.php/user/service/{product_id}")
    Call<APIResponse<BookServiceResponse>> bookService(@Body BookServiceRequest bookServiceRequest,
                                                       @Path("product_id") int productId,
                                                       @Query("lang") String lang);

    /**
     * Location parameters are sent as in addToCart: lat and long always, city and country only
     * when non-null.
     */
    @PUT("/app/gomallbackend/public/index.php/user/cart/book")
    Call<APIResponse<BookCartResponse>> bookCart(@Body BookCartRequest bookCartRequest,
                                                 @Query("lat") double lat,
                                                 @Query("long") double lng,
                                                 @Query("city") String city,
                                                 @Query("country") String country,
                                                 @Query("lang") String lang);

    /**
     * serviceId fills the {order_id} segment, so it must be the value the server expects there.
     * There is no lang parameter, and DELETE sends no body.
     */
    @DELETE("/app/gomallbackend/public/index.php/user/service_remove/{order_id}")
    Call<APIResponse<CartResponse>> removeServiceFromProfile(@Path("order_id") int serviceId);

    /**
     * POST changes the line at {cart_id} (7 gives .../user/cart/7), while removeCartItem uses
     * DELETE on the same path; both declare NotificationResponse as the payload type.
     */
    @POST("/app/gomallbackend/public/index.php/user/cart/{cart_id}")
    Call<APIResponse<NotificationResponse>> updateCartQuantity(@Path("cart_id") int cartId,
                                                               @Body UpdateQuantityRequest updateQuantityRequest,
                                                               @Query("lang") String lang);

    @DELETE("/app/gomallbackend/public/index.php/user/cart/{cart_id}")
    Call<APIResponse<NotificationResponse>> removeCartItem(@Path("cart_id") int cartId,
                                                           @Query("lang") String lang);


    /**
     * No id in the path or query: the DELETE targets a fixed booked/delete path and sends only
     * lang.
     */
    @DELETE("/app/gomallbackend/public/index.php/user/cart/booked/delete")
    Call<APIResponse<NotificationResponse>> rollbackCart(@Query("lang") String lang);

    /**
     * Profile fields go as a body object via POST; the picture upload (next) is a separate call.
     */
    @POST("/app/gomallbackend/public/index.php/user/update")
    Call<APIResponse<CartResponse>> userProfileUpdate(@Body UserProfileUpdateRequest updateRequest,
                                                      @Query("lang") String lang);

    /**
     * A raw okhttp RequestBody skips the converter and is sent as-is, so the caller builds the
     * bytes and sets the content type, e.g. a multipart body for an image.
     */
    @POST("/app/gomallbackend/public/index.php/user/pic")
    Call<APIResponse<ProfileUploadImageResponse>> uploadProfileImage(@Body RequestBody body,
                                                                     @Query("lang") String lang);

    /**
     * Shares /user/search with both search overloads; this one filters by category_id and sends no
     * text. page and limit are ints, so 0 is sent as-is rather than omitted; type and sort_by are
     * dropped when null.
     */
    @GET("/app/gomallbackend/public/index.php/user/search")
    Call<APIResponse<CategoryTypeResponse>> getSubCategoriesOrVendors(@Query("category_id") int categoryId,
                                                                      @Query("type") String type,
                                                                      @Query("sort_by") String sortBy,
                                                                      @Query("page") int page,
                                                                      @Query("limit") int limit,
                                                                      @Query("lat") double lat,
                                                                      @Query("long") double lng,
                                                                      @Query("city") String city,
                                                                      @Query("country") String country,
                                                                      @Query("lang") String lang);

    /**
     * Text search on the same endpoint: text takes the place of category_id, so no category filter
     * is sent.
     */
    @GET("/app/gomallbackend/public/index.php/user/search")
    Call<APIResponse<CategoryTypeResponse>> search(@Query("text") String text,
                                                   @Query("type") String type,
                                                   @Query("sort_by") String sortBy,
                                                   @Query("page") int page,
                                                   @Query("limit") int limit,
                                                   @Query("lat") double lat,
                                                   @Query("long") double lng,
                                                   @Query("city") String city,
                                                   @Query("country") String country,
                                                   @Query("lang") String lang);

    /**
     * Sends both category_id and text. Java tells the two search overloads apart by argument count
     * (11 here, 10 above) and by the first parameter's type (int here, String above).
     */
    @GET("/app/gomallbackend/public/index.php/user/search")
    Call<APIResponse<CategoryTypeResponse>> search(@Query("category_id") int categoryId,
                                                   @Query("text") String text,
                                                   @Query("type") String type,
                                                   @Query("sort_by") String sortBy,
                                                   @Query("page") int page,
                                                   @Query("limit") int limit,
                                                   @Query("lat") double lat,
                                                   @Query("long") double lng,
                                                   @Query("city") String city,
                                                   @Query("country") String country,
                                                   @Query("lang") String lang);

    /**
     * The cart comes back as an APIListResponse list wrapper, unlike the single-object APIResponse
     * used by the cart write calls; location is sent as in addToCart.
     */
    @GET("/app/gomallbackend/public/index.php/user/cart")
    Call<APIListResponse<CartResponse>> getUserCart(@Query("lat") double lat,
                                                    @Query("long") double lng,
                                                    @Query("city") String city,
                                                    @Query("country") String country,
                                                    @Query("lang") String lang);

    /**
     * vendor_id fills the path, and the profile and its products come back together in one
     * APIResponse; page and limit are always sent as ints.
     */
    @GET("/app/gomallbackend/public/index.php/user/vendor/profile/{vendor_id}")
    Call<APIResponse<VendorProfileAndProductsResponse>> GetVendorProfileAndProducts(@Path("vendor_id") int vendor_id,
                                                                                    @Query("page") int page,
                                                                                    @Query("limit") int limit,
                                                                                    @Query("lat") double lat,
                                                                                    @Query("long") double lng,
                                                                                    @Query("city") String city,
                                                                                    @Query("country") String country,
                                                                                    @Query("lang") String lang);

    /**
     * Paged by page and limit, both always sent because they are primitive ints; the list comes
     * back in APIListResponse.
     */
    @GET("/app/gomallbackend/public/index.php/user/notifications")
    Call<APIListResponse<NotificationResponse>> getAllNotifications(@Query("page") int page, @Query("limit") int limit, @Query("lang") String lang);

    /**
     * quantity and lang are named parameters, and params adds one query pair per map entry in
     * HashMap iteration order. A null key or value in the map makes Retrofit throw
     * IllegalArgumentException, and an entry named quantity or lang is sent a second time rather
     * than replacing the named one.
     */
    @GET("/app/gomallbackend/public/index.php/user/cart/avalible/{product_id}")
    Call<APIResponse<ProductCartAvailabilityResponse>> checkProductAvailability(@Path("product_id") int productId,
                                                                                @Query("quantity") int quantity,
                                                                                @Query("lang") String lang,
                                                                                @QueryMap HashMap<String, String> params);

    /**
     * The payload type is String, so the converter reads the data field as text rather than as a
     * model object.
     */
    @GET("/app/gomallbackend/public/index.php/user/vendor/terms_conditions/{vendor_id}")
    Call<APIResponse<String>> getVendorPolicy(@Path("vendor_id") int vendor_id,
                                              @Query("lang") String lang);

    /**
     * Unlike the other listings, page and limit follow city and country, there are no lat or long
     * parameters, and category is a primitive int, so it is always sent, 0 included.
     */
    @GET("/app/gomallbackend/public/index.php/user/products/{vendor_id}")
    Call<APIResponse<VendorProductsResponse>> getVendorProducts(@Path("vendor_id") int vendor_id,
                                                                @Query("category") int category,
                                                                @Query("city") String city,
                                                                @Query("country") String country,
                                                                @Query("page") int page,
                                                                @Query("limit") int limit,
                                                                @Query("lang") String lang);

    /**
     * Vendor reviews and product reviews (next) are both paged lists of ReviewResponse; only the
     * path and id placeholder differ.
     */
    @GET("/app/gomallbackend/public/index.php/user/vendor_review/{vendor_id}")
    Call<APIListResponse<ReviewResponse>> getVendorReviews(@Path("vendor_id") int vendor_id,
                                                           @Query("page") int page,
                                                           @Query("limit") int limit,
                                                           @Query("lang") String lang);

    @GET("/app/gomallbackend/public/index.php/user/product_review/{product_id}")
    Call<APIListResponse<ReviewResponse>> getProductReview(@Path("product_id") int product_id,
                                                           @Query("page") int page,
                                                           @Query("limit") int limit,
                                                           @Query("lang") String lang);

    /**
     * Fetches one product's detail as a single object; the id fills {product_id} as in addToCart.
     */
    @GET("/app/gomallbackend/public/index.php/user/product/{product_id}")
    Call<APIResponse<PromoProductDetailResponse>> getPromoProdDetail(@Path("product_id") int product_id,
                                                                     @Query("lang") String lang);

    /**
     * Favourite products and favourite vendors (next) are separate paged lists with different item
     * types: ProductFavouriteResponse versus TypeCategoryResponse.
     */
    @GET("/app/gomallbackend/public/index.php/user/user_favourite")
    Call<APIListResponse<ProductFavouriteResponse>> getUserFavouritesProducts(@Query("page") int page,
                                                                              @Query("limit") int limit,
                                                                              @Query("lang") String lang);

    @GET("/app/gomallbackend/public/index.php/user/user_favourite_vendor")
    Call<APIListResponse<TypeCategoryResponse>> getUserFavouritesVendors(@Query("page") int page,
                                                                         @Query("limit") int limit,
                                                                         @Query("lang") String lang);

    /**
     * type is dropped when null, while page and limit always go out; the profile comes back as a
     * single APIResponse object.
     */
    @GET("/app/gomallbackend/public/index.php/user/profile")
    Call<APIResponse<UserProfileResponse>> callGetUserProfile(@Query("type") String type,
                                                              @Query("page") int page,
                                                              @Query("limit") int limit,
                                                              @Query("lang") String lang);

    /**
     * FAQs and categories (next) are plain paged lists that need only page, limit and lang.
     */
    @GET("/app/gomallbackend/public/index.php/user/faqs")
    Call<APIListResponse<FAQResponse>> getFAQs(@Query("page") int page, @Query("limit") int limit, @Query("lang") String lang);

    @GET("/app/gomallbackend/public/index.php/user/categories")
    Call<APIListResponse<CategoryResponse>> getAllCategories(@Query("page") int page, @Query("limit") int limit, @Query("lang") String lang);

    /**
     * Promotions are paged and location-aware, sending the same lat, long, city and country set as
     * the cart calls.
     */
    @GET("/app/gomallbackend/public/index.php/user/promotions")
    Call<APIListResponse<PromotionListResponse>> getPromotion(@Query("page") int page,
                                                              @Query("limit") int limit,
                                                              @Query("lat") double lat,
                                                              @Query("long") double lng,
                                                              @Query("city") String city,
                                                              @Query("country") String country,
                                                              @Query("lang") String lang);

    /**
     * vendor_id fills the path, and page and limit choose which slice of messages comes back in
     * the APIListResponse.
     */
    @GET("/app/gomallbackend/public/index.php/user/msgs/{vendor_id}")
    Call<APIListResponse<ChatMessageResponse>> getChatMessages(@Path("vendor_id") int vendor_id,
                                                               @Query("page") int page,
                                                               @Query("limit") int limit,
                                                               @Query("lang") String lang);
}
