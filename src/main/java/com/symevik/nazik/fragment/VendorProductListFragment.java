/*
 * Shows a two-column grid of one vendor's products, using the vendor and category ids carried on
 * the hosting activity's intent. When the view is built, it reads the language, city, country,
 * currency code and exchange rate from the session and asks HomeDetailController to fetch the
 * products. Results come back through the INetwork callbacks, which use Utils to switch between
 * the grid, the loading indicator and the retry panel. Tapping a heart sends a favourite toggle
 * straight through Retrofit and keeps the tapped cell's position in shared state, so the success
 * handler can flip that item and redraw it. Tapping a cell or its share icon opens a detail screen
 * or a share chooser.
 */
package com.symevik.nazik.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symevik.nazik.R;
import com.symevik.nazik.activity.PromoDetailActivity;
import com.symevik.nazik.activity.ServiceActivity;
import com.symevik.nazik.activity.SignUpActivity;
import com.symevik.nazik.controller.HomeController;
import com.symevik.nazik.controller.HomeDetailController;
import com.symevik.nazik.controller.ImageLoadingController;
import com.symevik.nazik.controller.ProgressCustomDialogController;
import com.symevik.nazik.libCalendar.CalendarUtils;
import com.symevik.nazik.libCalendar.MaterialCalendarView;
import com.symevik.nazik.libCalendar.format.CalendarWeekDayFormatter;
import com.symevik.nazik.libCalendar.format.DateFormatDayFormatter;
import com.symevik.nazik.libCalendar.format.DateFormatTitleFormatter;
import com.symevik.nazik.rest.INetwork;
import com.symevik.nazik.rest.RestClient;
import com.symevik.nazik.rest.request.AccessToken;
import com.symevik.nazik.rest.response.APIResponse;
import com.symevik.nazik.rest.response.CartResponse;
import com.symevik.nazik.rest.response.ErrorResponse;
import com.symevik.nazik.rest.response.TypeCategoryResponse;
import com.symevik.nazik.rest.response.VendorProductsResponse;
import com.symevik.nazik.util.SessionManager;
import com.symevik.nazik.util.SnackUtil;
import com.symevik.nazik.util.ToastUtil;
import com.symevik.nazik.util.Utils;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

/**
 * The fragment hands itself to HomeDetailController as the listener, so product-fetch results
 * arrive in onResponse, onError, onNullResponse or onFailure below.
 */
public class VendorProductListFragment extends Fragment implements INetwork<VendorProductsResponse> {

    private Button btnRetry;
    private int vendorId;
    private int categoryId;
    private String country;
    private boolean isArabic;
    private String city;
    /**
     * Page 1 and a limit of 1000 go out on both the first load and every retry, and nothing here
     * changes them, so one request asks for up to 1000 items.
     */
    private int page = 1;
    private int limit = 1000;
    /**
     * Each product price is multiplied by this rate. The 0.0 default is replaced from the session
     * in initializeViews before any cell is bound.
     */
    private float currencyExchangeRate = 0.0f;
    /**
     * Stays -1 until a heart is tapped. It then holds that cell's layout position until the
     * favourite call returns, and handleFileSuccessResponse reads it.
     */
    private int favouriteTappedPosition = -1;

    private ImageLoadingController imageLoadingController;
    private ProgressCustomDialogController progressCustomDialogControllerPleaseWait;
    private TextView txtNoDataFound;
    private LinearLayout linearHomeRetry;
    private VendorProductsAdapter adapter;
    private RecyclerView recyclerViewVendorProducts;
    private AVLoadingIndicatorView avloadingIndicatorView;
    private Utils utils;
    private SnackUtil snackUtil;
    private HomeDetailController homeDetailController;
    private HomeController homeController;

    private ImageView imgBanner;

    /**
     * Is set to "ar" or "en" and is used only for the favourite call. The product fetch passes
     * those literals directly.
     */
    private String locale = "";
    private String countryCode;
    /**
     * These extra keys are read from the activity intent in onCreate, and a missing extra gives id
     * 0.
     */
    public static final String VENDOR_ID = "com.symevik.gomall.VENDOR_ID";
    public static final String CATEGORY_ID = "com.symevik.gomall.CATEGORY_ID";

    public VendorProductListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ids come from the hosting activity's intent rather than from fragment arguments, so
        // that activity must be started with these extras.
        vendorId = getActivity().getIntent().getIntExtra(VENDOR_ID, 0);
        categoryId = getActivity().getIntent().getIntExtra(CATEGORY_ID, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_vendor_product_list, container, false);
        initializeViews(view);
        return view;
    }

    private void initializeViews(View view) {
        imgBanner = (ImageView) view.findViewById(R.id.imgBanner);
        recyclerViewVendorProducts = (RecyclerView) view.findViewById(R.id.recyclerViewVendorProducts);
        // Two columns per row; each cell's image height is set separately in onBindViewHolder.
        recyclerViewVendorProducts.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerViewVendorProducts.setFocusable(false);
        // With nested scrolling and focus both off, the grid does not take scroll or focus from
        // the views around it, such as the banner above.
        recyclerViewVendorProducts.setNestedScrollingEnabled(false);

        avloadingIndicatorView = (AVLoadingIndicatorView) view.findViewById(R.id.avloadingIndicatorView);
        linearHomeRetry = (LinearLayout) view.findViewById(R.id.linearHomeRetry);
        txtNoDataFound = (TextView) view.findViewById(R.id.txtNoDataFound);
        btnRetry = (Button) view.findViewById(R.id.btnRetry);

        // This dialog is shown only around favourite requests; the product fetch uses
        // avloadingIndicatorView instead.
        progressCustomDialogControllerPleaseWait = new ProgressCustomDialogController((getActivity()), R.string.please_wait);
        imageLoadingController = new ImageLoadingController(getActivity());
        utils = new Utils(getActivity());
        // The bearer token is read once here, so homeDetailController keeps this token for the
        // fragment's life, while callMarkFavourite builds a new one on each call.
        AccessToken accessToken = new AccessToken("Bearer", SessionManager.get(getActivity()).getAccessToken());
        homeDetailController = new HomeDetailController(this, accessToken);
        // Initialise the snackbar utils..
        snackUtil = new SnackUtil(getActivity());
        isArabic = SessionManager.get(getActivity()).isArabic();
        city = SessionManager.get(getActivity()).getCity();
        country = SessionManager.get(getActivity()).getCountry();

        isArabic = SessionManager.get(getActivity()).isArabic();
        if (isArabic)
            locale = "ar";
        else
            locale = "en";

        // The currency code is the prefix printed before every price, and it falls back to "USD"
        // when the session has none.
        countryCode = SessionManager.get(getActivity()).getCurrencyCode();
        if (countryCode == null)
            countryCode = "USD";

        // The rate is read once, so prices stay in the rate that held when the view was created.
        currencyExchangeRate = SessionManager.get(getActivity()).getCurrentExchangeRate();

        // The first fetch starts only when onLoadDataInitialize returns true.
        if (utils.onLoadDataInitialize(recyclerViewVendorProducts, avloadingIndicatorView, linearHomeRetry)) {
            if (isArabic) {
                homeDetailController.callGetVendorProducts(vendorId, categoryId, city, country, page, limit, "ar");
            } else {
                homeDetailController.callGetVendorProducts(vendorId, categoryId, city, country, page, limit, "en");
            }
        }

        // Retry resets the loading state the same way but sends the request whatever that call
        // returns.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utils.onLoadDataInitialize(recyclerViewVendorProducts, avloadingIndicatorView, linearHomeRetry);
                if (isArabic) {
                    homeDetailController.callGetVendorProducts(vendorId, categoryId, city, country, page, limit, "ar");
                } else {
                    homeDetailController.callGetVendorProducts(vendorId, categoryId, city, country, page, limit, "en");
                }
            }
        });
    }

    /**
     * A new adapter is made on each successful load and replaces the old one. The favourite
     * handlers reach the list through this adapter field.
     */
    private void setupVendorProductsAdapter(List<TypeCategoryResponse> vendorProducts) {
        adapter = new VendorProductsAdapter(vendorProducts);
        recyclerViewVendorProducts.setAdapter(adapter);
    }

    @Override
    public void onResponse(Response<APIResponse<VendorProductsResponse>> response) {
        // A callback can arrive after the fragment has left its activity; in that case nothing is
        // touched, because views and resources need a host.
        if (getActivity() != null) {
            VendorProductsResponse vendorResponse = response.body().getResponse();
            if (vendorResponse != null) {
                Object vendorImage = vendorResponse.getVendorImage();
                // The banner loads only when the vendor has an image; otherwise imgBanner keeps
                // whatever the layout gives it.
                if (vendorImage != null) {
                    imageLoadingController.loadImageCategory(imgBanner, response.body().getResponse().getVendorImage());
                }
                List<TypeCategoryResponse> vendorProducts = vendorResponse.getProducts();
                // A null list and an empty list both end in the same "no products" state and
                // return before any adapter is set.
                if (vendorProducts == null) {
                    utils.onEmptyData(recyclerViewVendorProducts, avloadingIndicatorView, linearHomeRetry);
                    txtNoDataFound.setVisibility(View.VISIBLE);
                    txtNoDataFound.setText(utils.getStringFromResourceId(R.string.no_products_found));
                    return;
                }
                if (vendorProducts.size() == 0) {
                    utils.onEmptyData(recyclerViewVendorProducts, avloadingIndicatorView, linearHomeRetry);
                    txtNoDataFound.setText(utils.getStringFromResourceId(R.string.no_products_found));
                    txtNoDataFound.setVisibility(View.VISIBLE);
                    return;
                }
                // The message is hidden before the data is shown, so a state left by an earlier
                // empty result is cleared.
                txtNoDataFound.setVisibility(View.GONE);
                utils.onDataReceived(recyclerViewVendorProducts, avloadingIndicatorView, linearHomeRetry);
                setupVendorProductsAdapter(vendorProducts);
            }
        }
    }

    @Override
    public void onError(Response<APIResponse<VendorProductsResponse>> response) {
        if (getActivity() != null) {
            // The error body is parsed, and its first message is shown in the retry panel. That
            // message is then tested for the unauthorised marker.
            ErrorResponse errorResponse = homeDetailController.parseError(response).getErrorResponse();
            utils.onErrorReceived(recyclerViewVendorProducts, avloadingIndicatorView, linearHomeRetry, String.valueOf(errorResponse.getMessage().get(0)));
            String error = errorResponse.getMessage().get(0);
            // Only the server message is lowercased, so the match works when the un_auth resource
            // text is itself lower case. On a match the user gets a toast and is logged out.
            if (error.toLowerCase().contains(getResources().getString(R.string.un_auth))) {
                new ToastUtil(getActivity()).showToastLongTime(R.string.unauthorized_request);
                SessionManager.get(getActivity()).logoutUser();
            }
        }
    }

    @Override
    public void onNullResponse() {
        if (getActivity() != null) {
            utils.onErrorReceived(recyclerViewVendorProducts, avloadingIndicatorView, linearHomeRetry, utils.getStringFromResourceId(R.string.response_null));
        }
    }

    @Override
    public void onFailure(Throwable t) {
        if (getActivity() != null) {
            // A failed call splits into two messages: no connection when the device is offline,
            // and a generic one otherwise.
            if (!utils.isInternetAvailable()) {
                utils.onErrorReceived(recyclerViewVendorProducts, avloadingIndicatorView, linearHomeRetry, utils.getStringFromResourceId(R.string.please_check_internet_connection));
            } else
                utils.onErrorReceived(recyclerViewVendorProducts, avloadingIndicatorView, linearHomeRetry, utils.getStringFromResourceId(R.string.something_went_wrong));
            t.printStackTrace();
        }
    }

    /**
     * Opens the system chooser with plain text, so the user picks which app receives it.
     */
    private void shareText(String text) {
        ShareCompat.IntentBuilder
                .from(getActivity())
                .setType("text/plain")
                .setChooserTitle("GoMall")
                .setText(text)
                .startChooser();
    }

    /**
     * The adapter is an inner class, so binding uses the fragment's utils, imageLoadingController,
     * currencyExchangeRate and countryCode directly.
     */
    private class VendorProductsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private LayoutInflater inflater = LayoutInflater.from(getActivity());
        private List<TypeCategoryResponse> vendorProducts;

        public VendorProductsAdapter(List<TypeCategoryResponse> vendorProducts) {
            this.vendorProducts = vendorProducts;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.product_grid_item, parent, false);
            return new VendorProductsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TypeCategoryResponse vendorProduct = vendorProducts.get(position);

            if (holder instanceof VendorProductsViewHolder) {
                VendorProductsViewHolder viewHolder = (VendorProductsViewHolder) holder;
                int screenHeight = utils.getScreenHeight(getActivity());
                // The image is full width and a quarter of the screen height, using integer
                // division: a 1920 px screen gives 480 px images.
                viewHolder.imgCategoryType.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight / 4));
                if (vendorProduct.getName() != null) {
                    viewHolder.txtCategoryTypeName.setText(vendorProduct.getName());
                }
                if (vendorProduct.getPrice() != null) {
                    // The price is converted, formatted, then shown after the code: price 25.0 at
                    // rate 3.75 gives 93.75, shown as "USD 93.75" when the session has no code.
                    double productPrice = vendorProduct.getPrice() * currencyExchangeRate;
                    String productPriceStr = utils.formatDouble(productPrice);
                    viewHolder.txtPrice.setText(countryCode + " " + productPriceStr);
                }
                if (vendorProduct.getAvatar() != null) {
                    imageLoadingController.loadImageCategory(viewHolder.imgCategoryType, vendorProduct.getAvatar());
                }
                Boolean vendorFavStatus = vendorProduct.getFavourite();
                // The heart drawable follows the item's favourite flag, so after notifyItemChanged
                // a rebind shows the new state.
                if (vendorFavStatus) {
                    viewHolder.imgFavourite.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.heart_product_grid_active_2));
                } else {
                    viewHolder.imgFavourite.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.heart_product_grid_2));
                }
            }
        }

        @Override
        public int getItemCount() {
            return vendorProducts.size();
        }

        /**
         * One listener serves the heart, the share icon and the whole cell; onClick tells them
         * apart by view id, and the cell itself falls to the last branch.
         */
        private class VendorProductsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private ImageView imgCategoryType;
            private ImageView imgFavourite;
            private ImageView imgShare;
            private TextView txtCategoryTypeName;
            private TextView txtPrice;

            public VendorProductsViewHolder(View itemView) {
                super(itemView);
                imgCategoryType = (ImageView) itemView.findViewById(R.id.imgCategoryType);
                imgFavourite = (ImageView) itemView.findViewById(R.id.imgFavourite);
                imgFavourite.setOnClickListener(this);
                imgShare = (ImageView) itemView.findViewById(R.id.imgShare);
                imgShare.setOnClickListener(this);

                txtCategoryTypeName = (TextView) itemView.findViewById(R.id.txtCategoryTypeName);
                txtPrice = (TextView) itemView.findViewById(R.id.txtPrice);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // imgFavourite
                if(view.getId()==R.id.imgFavourite){
                    // Only logged-in users can mark favourites. Others are sent to SignUpActivity
                    // with the isNotLoggedIn flag set.
                    if (SessionManager.get(getActivity()).isLoggedIn()) {
                        TypeCategoryResponse product = vendorProducts.get(getLayoutPosition());
                        // The position is stored before the asynchronous call so the success
                        // handler knows which item to flip. The request sends the negated flag, so
                        // an item that is false asks for true.
                        favouriteTappedPosition=getLayoutPosition();
                        callMarkFavourite(product.getId(), !vendorProducts.get(favouriteTappedPosition).getFavourite(), locale);
                    }else {
                        Intent intent = new Intent(getContext(), SignUpActivity.class);
                        intent.putExtra("isNotLoggedIn", true);
                        getActivity().startActivity(intent);
                    }
                }
                // imgShare
                else if(view.getId()==R.id.imgShare){
                    // The share text joins the name, the description and the share message with
                    // CRLF line breaks.
                    String promoText = vendorProducts.get(getLayoutPosition()).getName()+"\r\n" +
                            vendorProducts.get(getLayoutPosition()).getDescription()+"\r\n"+
                            utils.getStringFromResourceId(R.string.share_mesg);

                    shareText(promoText);
                }
                // itemView
                else {
                    TypeCategoryResponse vendorProductItem = adapter.vendorProducts.get(getLayoutPosition());
                    // Items of type "product" open PromoDetailActivity under the "promo_prod_id"
                    // key. Every other type opens ServiceActivity under "id", and both pass the
                    // name as the screen title.
                    if (vendorProductItem.getType().equals("product")) {
                        Intent intent = new Intent(getContext(), PromoDetailActivity.class);
                        intent.putExtra("com.symevik.gomall.SCREEN_TITLE", vendorProductItem.getName());
                        intent.putExtra("promo_prod_id", vendorProductItem.getId());
                        startActivity(intent);
                    } else {
                        // The static locale is set before the calendar formatters are rebuilt, so
                        // any formatter that reads it while being built sees the current language.
                        if (SessionManager.get(getActivity()).isArabic()) {
                            SessionManager.LOCALE = "ar";
                        } else {
                            SessionManager.LOCALE = "en";
                        }
                        DateFormatDayFormatter.DEFAULT = new DateFormatDayFormatter();
                        MaterialCalendarView.DEFAULT_TITLE_FORMATTER = new DateFormatTitleFormatter();
                        CalendarWeekDayFormatter.DEFAULT = new CalendarWeekDayFormatter(CalendarUtils.getInstance());
                        Intent intent = new Intent(getContext(), ServiceActivity.class);
                        intent.putExtra("com.symevik.gomall.SCREEN_TITLE", vendorProductItem.getName());
                        intent.putExtra("id", vendorProductItem.getId());
                        startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * Builds a client with the current session token, shows the please-wait dialog and sends the
     * request asynchronously. Its result then goes to exactly one of the three handle methods
     * below.
     */
    public void callMarkFavourite(int objectId, boolean favouriteValue, String languageParameter) {
        Call<APIResponse<CartResponse>> markFavourite = RestClient.get(new AccessToken("Bearer", SessionManager.get(getActivity())
                .getAccessToken())).getApiService().markProductServiceFavourite(objectId, favouriteValue, languageParameter);

        progressCustomDialogControllerPleaseWait.showDialog();

        markFavourite.enqueue(new Callback<APIResponse<CartResponse>>() {
            @Override
            public void onResponse(Call<APIResponse<CartResponse>> call, Response<APIResponse<CartResponse>> response) {
                // A null response or null body goes to the null handler. A successful call with
                // status true goes to the success handler. Status false or a non-2xx reply goes to
                // the error handler.
                if (response == null) {
                    handleFileNullResponse();
                    return;
                }
                if (response.isSuccessful()) {
                    // Success
                    if (response.body() == null) {
                        handleFileNullResponse();
                        return;
                    }
                    if (response.body().getStatus()) {
                        handleFileSuccessResponse(response);
                    } else {
                        handleFileErrorResponse(response);
                    }
                } else {
                    // Failure
                    handleFileErrorResponse(response);
                }
            }

            @Override
            public void onFailure(Call<APIResponse<CartResponse>> call, Throwable t) {
                // On failure the dialog is hidden here because no handle method runs. The snackbar
                // is anchored on the grid view.
                progressCustomDialogControllerPleaseWait.hideDialog();
                if (!utils.isInternetAvailable()) {
                    snackUtil.showSnackBarLongTime(recyclerViewVendorProducts, utils.getStringFromResourceId(R.string.please_check_internet_connection));


                } else
                    snackUtil.showSnackBarLongTime(recyclerViewVendorProducts, utils.getStringFromResourceId(R.string.something_went_wrong));
                t.printStackTrace();

            }
        });
    }

    /**
     * Flips the stored item's flag and redraws only that cell: if position 3 was false, it becomes
     * true and notifyItemChanged(3) rebinds the active heart.
     */
    private void handleFileSuccessResponse(Response<APIResponse<CartResponse>> response) {
        if (getActivity() != null) {
            progressCustomDialogControllerPleaseWait.hideDialog();
            if (response.body().getStatus()) {
                adapter.vendorProducts.get(favouriteTappedPosition).setFavourite(!adapter.vendorProducts.get(favouriteTappedPosition).getFavourite());
                adapter.notifyItemChanged(favouriteTappedPosition);
            }
        }
    }

    /**
     * Shows the first server message in a snackbar. An unauthorised message then gives a fixed
     * toast and a logout, and any other message is also shown as a toast. When no error response
     * can be read, only the dialog is hidden.
     */
    private void handleFileErrorResponse(Response<APIResponse<CartResponse>> response) {
        if (getActivity() != null) {
            progressCustomDialogControllerPleaseWait.hideDialog();
            ErrorResponse errorResponse = parseImageError(response).getErrorResponse();
            if (errorResponse != null) {
                snackUtil.showSnackBarLongTime(recyclerViewVendorProducts, String.valueOf(errorResponse.getMessage().get(0)));
                final String errorMsg = errorResponse.getMessage().get(0);
                if (errorMsg.toLowerCase().contains(getResources().getString(R.string.un_auth))) {
                    new ToastUtil(getActivity()).showToastLongTime(R.string.unauthorized_request);
                    SessionManager.get(getActivity()).logoutUser();
                } else {
                    new ToastUtil(getActivity()).showToastLongTime(errorMsg);
                }
            }
        }
    }

    /**
     * Hides the dialog and reports an empty reply in a snackbar over the grid.
     */
    private void handleFileNullResponse() {
        if (getActivity() != null) {
            progressCustomDialogControllerPleaseWait.hideDialog();
            snackUtil.showSnackBarLongTime(recyclerViewVendorProducts, utils.getStringFromResourceId(R.string.response_null));
        }
    }

    /**
     * Converts the error body into an APIResponse using the Retrofit converter for that class. On
     * IOException it returns a new empty APIResponse instead of throwing, which is why
     * handleFileErrorResponse checks getErrorResponse for null.
     */
    public APIResponse<CartResponse> parseImageError(Response<?> response) {
        Converter<ResponseBody, APIResponse<CartResponse>> converter = RestClient.get(new AccessToken("Bearer", SessionManager.get(getActivity())
                .getAccessToken())).getRetrofit().responseBodyConverter(APIResponse.class, new Annotation[]{});
        APIResponse<CartResponse> error;
        try {
            error = converter.convert(RestClient.errorBody(response));
        } catch (IOException e) {
            error = new APIResponse<>();
        }
        return error;
    }

    /**
     * Builds fourteen entries that alternate between the same two objects, so changing either one
     * changes all seven positions that hold it.
     */
    private List<TypeCategoryResponse> getVendorProducts() {
        List<TypeCategoryResponse> products = new ArrayList<>();
        TypeCategoryResponse category1 = new TypeCategoryResponse();
        category1.setAvatar("http://www.shop-one.example/pic/Nike-Free-4.0-V2-Cheap-Dark-Grey-Blue-Mens-35.jpg");
        category1.setName("Air Free");
        category1.setDescription(utils.getStringFromResourceId(R.string.lorem_ipsum_short_extra));

        TypeCategoryResponse category2 = new TypeCategoryResponse();
        category2.setAvatar("http://www.shop-two.example/images/nikeairmax/Nike-Free-l25D_2.jpg");
        category2.setName("Woven Nike");
        category2.setDescription(utils.getStringFromResourceId(R.string.lorem_ipsum_short_extra));

        products.add(category1);
        products.add(category2);
        products.add(category1);
        products.add(category2);
        products.add(category1);
        products.add(category2);
        products.add(category1);
        products.add(category2);
        products.add(category1);
        products.add(category2);
        products.add(category1);
        products.add(category2);
        products.add(category1);
        products.add(category2);

        return products;
    }
}
