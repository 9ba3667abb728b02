/*
 * Shows the signed-in user's cart grouped by vendor and lets the user change quantities, remove
 * products and go on to checkout. On each resume the fragment asks HomeController for the cart,
 * and the INetworkList callbacks receive the result. populateCartModelFromResponse flattens each
 * vendor into a header row, one row per product and a footer row, and CartAdapter draws those rows
 * by their type code 1, 2 or 3. Plus, minus and delete taps on a product row store the tapped
 * position and the kind of change in fields, then call the REST service directly. The matching
 * handlers read those fields when the reply arrives and patch the shared row list, vendor totals
 * and grand total in place instead of reloading. Products reported unavailable are kept as
 * "cartId,message" strings, shown in a dialog after loading, and block the proceed button until
 * they are removed.
 */
package com.symevik.nazik.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symevik.nazik.R;
import com.symevik.nazik.activity.CartSecondActivity;
import com.symevik.nazik.controller.HomeController;
import com.symevik.nazik.controller.ImageLoadingController;
import com.symevik.nazik.controller.ProgressCustomDialogController;
import com.symevik.nazik.rest.INetworkList;
import com.symevik.nazik.rest.RestClient;
import com.symevik.nazik.rest.request.AccessToken;
import com.symevik.nazik.rest.request.UpdateQuantityRequest;
import com.symevik.nazik.rest.response.APIListResponse;
import com.symevik.nazik.rest.response.APIResponse;
import com.symevik.nazik.rest.response.CartModel;
import com.symevik.nazik.rest.response.CartParameter;
import com.symevik.nazik.rest.response.CartProduct;
import com.symevik.nazik.rest.response.CartResponse;
import com.symevik.nazik.rest.response.ErrorResponse;
import com.symevik.nazik.rest.response.NotificationResponse;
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

public class CartFirstFragment extends Fragment implements View.OnClickListener, INetworkList<CartResponse>
{
    /**
     * Adapter view types. getItemViewType maps the row codes 1, 2 and 3 set in
     * populateCartModelFromResponse onto these constants, and the numbers are the same, so header,
     * product and footer rows keep the same numbering in the model and in the adapter.
     */
    private final static int HEADER_VIEW = 1;
    private final static int VENDOR_VIEW = 2;
    private final static int FOOTER_VIEW = 3;
    private RecyclerView recyclerViewCart;
    private CartAdapter adapter;
    private TextView txtGrandTotal;
    private Button btnProceed;
    /**
     * Sum over all vendors of product totals plus shipment fees, kept in the server's currency. It
     * is multiplied by currencyExchangeRate only when it is shown, and the unconverted value is
     * what the proceed button passes on to the next screen.
     */
    private double grandTotalCost = 0;
    private HomeController homeController;
    private AVLoadingIndicatorView avloadingIndicatorView;
    private LinearLayout linearHomeRetry;
    private Button btnRetry;
    private LinearLayout linearCartFooterMain;
    private LinearLayout linearParent;
    private ProgressCustomDialogController progressCustomDialogControllerUpdatingQuantity;
    private ProgressCustomDialogController progressCustomDialogControllerRemovingCartItem;
    private ImageLoadingController imageLoadingController;
    /**
     * Quantity of the tapped row at the moment of the tap. The success handler adds or subtracts
     * one from this value, not from the model, when it writes the new quantity.
     */
    private int cartQuantity;
    /**
     * Adapter position of the last tapped plus, minus or delete button. It is read later by the
     * asynchronous reply handlers and by the remove dialog, so only the most recent tap is
     * tracked.
     */
    private int cartPositionTapped;
    /**
     * Chooses the branch of handleQuantitySuccessResponse: true adds one unit price to the row,
     * false subtracts one.
     */
    private boolean isQuantityPlus;
    private Dialog dialog;
    private SnackUtil snackUtil;
    private TextView txtNoDataFound;
    private boolean isArabic;
    private String locale;
    private String city;
    private String country;
    private double latitude;
    private double longitude;
    private String countryCode;
    /**
     * Factor applied to every amount before display, read from the session during view setup. A
     * price of 100 with a rate of 3.75 is shown as the formatted value of 375.0.
     */
    private float currencyExchangeRate = 0f;
    /**
     * One entry per unavailable product of the last load, each "cartId,message". A non-empty list
     * stops the proceed button, and an entry is dropped when its product is removed.
     */
    private List<String> errorMessages;
    private Utils utils;

    @Override
    public void onResume() {
        super.onResume();
        // populateCartModelFromResponse adds to this field rather than setting it, so it has to
        // start at zero for each load. Without the reset, a cart worth 110 would show 220 after
        // coming back to the fragment.
        grandTotalCost = 0;
        // A new controller with the token read now, so a token stored in the session after the
        // view was created is used for this load.
        AccessToken accessToken = new AccessToken("Bearer", SessionManager.get(getActivity()).getAccessToken());
        homeController = new HomeController(this, accessToken);

        // The cart request is sent only when onLoadDataInitialize returns true. The retry button
        // below sends it whatever that call returns.
        if (utils.onLoadDataInitialize(linearParent, avloadingIndicatorView, linearHomeRetry)) {
            homeController.callGetUserCart(latitude, longitude, city, country, locale);
        }

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                utils.onLoadDataInitialize(linearParent, avloadingIndicatorView, linearHomeRetry);
                homeController.callGetUserCart(latitude, longitude, city, country, locale);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_cart_first, container, false);

        initializeViews(view);

        return view;
    }

    private void initializeViews(View view)
    {
        /////////////////////////////////// View Finding Started ///////////////////////////////////
        recyclerViewCart = view.findViewById(R.id.recyclerViewCart);

        // Set layout manager to position the items
        recyclerViewCart.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Lets the enclosing scrolling layout move the list, since the cart rows sit inside a
        // larger scrolling page.
        recyclerViewCart.setNestedScrollingEnabled(false);

        txtGrandTotal = view.findViewById(R.id.txtGrandTotal);

        btnProceed = view.findViewById(R.id.btnProceed);
        btnProceed.setOnClickListener(this);

        linearCartFooterMain = view.findViewById(R.id.linearCartFooterMain);

        linearParent = view.findViewById(R.id.linearParent);
        avloadingIndicatorView = view.findViewById(R.id.avloadingIndicatorView);
        linearHomeRetry = view.findViewById(R.id.linearHomeRetry);
        txtNoDataFound = view.findViewById(R.id.txtNoDataFound);
        btnRetry = view.findViewById(R.id.btnRetry);
        // Two separate progress dialogs, one per request kind, so each reply handler hides exactly
        // the one its tap showed.
        progressCustomDialogControllerUpdatingQuantity = new ProgressCustomDialogController(getActivity(), R.string.updating_quantity);
        progressCustomDialogControllerRemovingCartItem = new ProgressCustomDialogController(getActivity(), R.string.removing_item);
        imageLoadingController = new ImageLoadingController(getActivity());
        /////////////////////////////////// View Finding Finished //////////////////////////////////

        /////////////////////////////////// Variables Initialization Started ///////////////////////////////////
        utils = new Utils(getActivity());
        /////////////////////////////////// Variables Initialization Finished ///////////////////////////////////

        /////////////////////////////////// Other Initialization Started ///////////////////////////////////
        utils = new Utils(getActivity());

        // A controller is made here as well; onResume replaces it with one built from the token
        // current at that time.
        AccessToken accessToken = new AccessToken("Bearer", SessionManager.get(getActivity()).getAccessToken());
        homeController = new HomeController(this, accessToken);

        snackUtil = new SnackUtil(getActivity());

        /// Languages Started ///
        isArabic = SessionManager.get(getActivity()).isArabic();

        // The locale code chosen here is sent with the cart, quantity and remove requests.
        if(isArabic)
        {
            locale = "ar";
        }
        else
        {
            locale = "en";
        }
        /// Languages Finished ///

        /// Currencies Started ///
        countryCode = SessionManager.get(getActivity()).getCurrencyCode();

        // Without a stored code the amounts are prefixed with "USD"; the exchange rate is still
        // taken from the session.
        if (countryCode == null) {

            countryCode = "USD";
        }

        currencyExchangeRate = SessionManager.get(getActivity()).getCurrentExchangeRate();
        /// Currencies Finished ///

        /// Location Started ///
        try {
            // City and country are read before the numeric parsing, so they keep their values even
            // when a coordinate fails to parse.
            city = SessionManager.get(getActivity()).getCity();
            country = SessionManager.get(getActivity()).getCountry();
            // Double.parseDouble throws on a null or non-numeric string. The catch below then sets
            // both coordinates to 0.0 and the cart is still requested with them.
            latitude = Double.parseDouble(SessionManager.get(getActivity()).getLatitude());
            longitude = Double.parseDouble(SessionManager.get(getActivity()).getLongitude());
        } catch (Exception e) {
            latitude = 0.0;
            longitude = 0.0;
            e.printStackTrace();
        }
        /// Location Finished ///

        /////////////////////////////////// Other Initialization Finished ///////////////////////////////////
    }

    /**
     * Builds a new adapter for every successful load. grandTotalCost must already hold the total
     * of this load, so populateCartModelFromResponse has to run first.
     */
    private void setupCartAdapter(List<CartModel> cartList)
    {
        // Create adapter passing in the cart rows
        adapter = new CartAdapter(cartList);

        // Attach the adapter to the recyclerview to populate items
        recyclerViewCart.setAdapter(adapter);

        // The float rate times the double total gives a double; it goes through a string and back
        // only to be handed to formatDouble. Example: rate 1.0 and total 140 give 140.0, then the
        // formatted text, then "USD 140..." with the currency code in front.
        String productPriceString = String.valueOf(currencyExchangeRate * grandTotalCost);
        productPriceString = utils.formatDouble(Double.parseDouble(productPriceString));

        txtGrandTotal.setText(countryCode + " " + productPriceString);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btnProceed:

                // Any unavailable product left in the list blocks checkout and shows the
                // single-message form of the out-of-stock dialog instead.
                if (errorMessages != null && errorMessages.size() > 0) {
                    showOutOfStockProductsDialog(utils.getStringFromResourceId(R.string.remove_out_of_stock_items));
                } else {
                    Intent cartSecondIntent = new Intent(getActivity(), CartSecondActivity.class);
                    // The extra carries the unconverted total, in the server's currency, not the
                    // amount shown on screen.
                    cartSecondIntent.putExtra("com.symevik.gomall.fragment.TOTAL_CART_PRICE", grandTotalCost);
                    startActivity(cartSecondIntent);
                }
                break;
        }
    }

    @Override
    public void onResponseList(Response<APIListResponse<CartResponse>> response) {

        // The reply can arrive after the fragment has left its activity; every UI step is skipped
        // then.
        if (getActivity() != null) {

            List<CartResponse> cartList = response.body().getResponse();

            // A null list and an empty list both lead to the same empty state with the no-data
            // text.
            if (cartList == null) {

                utils.onEmptyData(linearParent, avloadingIndicatorView, linearHomeRetry);
                txtNoDataFound.setVisibility(View.VISIBLE);
                return;

            } else if (cartList.size() == 0) {

                utils.onEmptyData(linearParent, avloadingIndicatorView, linearHomeRetry);
                txtNoDataFound.setVisibility(View.VISIBLE);
                return;
            }

            // Order matters: the empty-state text is hidden and the footer with the grand total
            // shown before the rows are built.
            txtNoDataFound.setVisibility(View.GONE);
            linearCartFooterMain.setVisibility(View.VISIBLE);
            utils.onDataReceived(linearParent, avloadingIndicatorView, linearHomeRetry);

            // This call also rebuilds errorMessages and adds to grandTotalCost, which
            // setupCartAdapter then shows.
            List<CartModel> cartModelList = populateCartModelFromResponse(cartList);

            setupCartAdapter(cartModelList);

            /// Opening the out of stock alert ///
            if (errorMessages != null && errorMessages.size() > 0) {
                // The dialog lists every unavailable product of this load right after the rows
                // appear; it opens again on each later load that still has such products.
                showOutOfStockProductsDialog(errorMessages);
            }
        }
    }

    @Override
    public void onErrorList(Response<APIListResponse<CartResponse>> response) {

        if (getActivity() != null) {

            // Only the first message of the parsed error is shown in the retry area.
            ErrorResponse errorResponse = homeController.parseError(response).getErrorResponse();
            utils.onErrorReceived(linearParent, avloadingIndicatorView, linearHomeRetry, String.valueOf(errorResponse.getMessage().get(0)));

            // The message is lowercased but the resource text is not, so a match happens only when
            // the resource text itself is lowercase. A match shows a toast and logs the user out
            // through SessionManager.
            if (errorResponse.getMessage().get(0).toLowerCase().contains(getResources().getString(R.string.un_auth))) {

                ToastUtil toastUtil = new ToastUtil(getActivity());
                toastUtil.showToastLongTime(R.string.unauthorized_request);

                SessionManager.get(getActivity()).logoutUser();
            }
        }
    }

    @Override
    public void onNullListResponse() {

        if (getActivity() != null) {

            // A reply with no usable body is shown in the retry area with the null-response text.
            utils.onErrorReceived(linearParent, avloadingIndicatorView, linearHomeRetry, utils.getStringFromResourceId(R.string.response_null));
        }
    }

    @Override
    public void onFailureList(Throwable t) {

        if (getActivity() != null) {

            // Tells a missing connection apart from any other failure by checking connectivity at
            // the moment the failure arrives.
            if(!utils.isInternetAvailable()) {
                utils.onErrorReceived(linearParent, avloadingIndicatorView, linearHomeRetry, utils.getStringFromResourceId(R.string.please_check_internet_connection));
            } else {
                utils.onErrorReceived(linearParent, avloadingIndicatorView, linearHomeRetry, utils.getStringFromResourceId(R.string.something_went_wrong));
            }
            t.printStackTrace();
        }
    }

    /**
     * Draws the flat row list made by populateCartModelFromResponse. The fragment edits
     * adapter.cartList directly in its reply handlers and then sends the matching notify calls, so
     * the list and what is on screen only agree if every edit is followed by its notification.
     */
    private class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        // Store a member variable for the cart rows
        private List<CartModel> cartList;

        // Inflater used to create the row views
        private LayoutInflater inflater;

        // Pass in the cart rows into the constructor
        public CartAdapter(List<CartModel> cartList) {
            inflater = LayoutInflater.from(getActivity());
            this.cartList = cartList;
        }

        // Usually involves inflating a layout from XML and returning the holder
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Each view type gets its own layout and holder: header for vendor rows, cart_item for
            // products, cart_footer for vendor totals.
            if (viewType == HEADER_VIEW) {

                View cartHeader = inflater.inflate(R.layout.cart_header, parent, false);
                CartHeaderViewHolder holder = new CartHeaderViewHolder(cartHeader);

                return holder;
            }

            if (viewType == VENDOR_VIEW) {

                View cartItem = inflater.inflate(R.layout.cart_item, parent, false);
                CartItemViewHolder holder = new CartItemViewHolder(cartItem);

                return holder;
            }

            if (viewType == FOOTER_VIEW) {

                View cartFooter = inflater.inflate(R.layout.cart_footer, parent, false);
                CartFooterViewHolder holder = new CartFooterViewHolder(cartFooter);

                return holder;
            }

            return null;
        }

        // Involves populating data into the item through holder
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

            // Get the data model based on position
            CartModel cart = cartList.get(position);

            // Binding is chosen by holder class, not by the view type, so each branch below only
            // runs for the holder created for that type.
            if (viewHolder instanceof CartHeaderViewHolder) {

                CartHeaderViewHolder cartHeaderViewHolder = (CartHeaderViewHolder) viewHolder;

                /////////////////////// Binding Vendor Name Started ///////////////////////
                String vendorNameString;

                // When the vendor name is null the text view is left as it was.
                if (cart.getVendorName() != null) {
                    vendorNameString = cart.getVendorName();
                    cartHeaderViewHolder.txtVendorName.setText(vendorNameString);
                }
                /////////////////////// Binding Vendor Name Finished ///////////////////////

                /////////////////////// Binding Vendor Products Started ///////////////////////
                String numberOfProductsString = "";

                // Zero products leave the text empty; one uses the singular resource, more than
                // one the plural. Example: a count of 3 gives " (3 " plus the plural word and ")".
                if (cart.getNumberOfProductsHeader() == 1) {

                    numberOfProductsString = " (" + String.valueOf(cart.getNumberOfProductsHeader()) + " " + utils.getStringFromResourceId(R.string.product) + ")";
                }

                if (cart.getNumberOfProductsHeader() > 1) {

                    numberOfProductsString = " (" + String.valueOf(cart.getNumberOfProductsHeader()) + " " + utils.getStringFromResourceId(R.string.products) + ")";
                }

                cartHeaderViewHolder.txtNumberOfProducts.setText(numberOfProductsString);
                /////////////////////// Binding Vendor Products Finished ///////////////////////

            }

            if (viewHolder instanceof CartItemViewHolder) {

                CartItemViewHolder cartItemViewHolder = (CartItemViewHolder) viewHolder;

                /////////////////////// Binding Product Name Started ///////////////////////
                String productNameString;

                if (cart.getProductName() != null) {
                    productNameString = cart.getProductName();
                    cartItemViewHolder.txtProductName.setText(productNameString);
                }
                /////////////////////// Binding Product Name Finished ///////////////////////

                /////////////////////// Binding Product Avatar Started ///////////////////////
                if (cart.getProductAvatar() != null) {
                    // The avatar is loaded first; for an unavailable product the error drawable is
                    // requested afterwards, so that is the last image asked for in this row.
                    imageLoadingController.loadImageCategory(cartItemViewHolder.imgProduct, cart.getProductAvatar());
                }
                /////////////////////// Binding Product Avatar Finished ///////////////////////

                /////////////////////// Binding Product Price Started ///////////////////////
                String productPriceString = String.valueOf(currencyExchangeRate * cart.getPrice());
                productPriceString = utils.formatDouble(Double.parseDouble(productPriceString));

                cartItemViewHolder.txtPrice.setText(countryCode + " " + productPriceString);
                /////////////////////// Binding Product Price Finished ///////////////////////

                /////////////////////// Binding Product Quantity Started ///////////////////////
                cartItemViewHolder.txtQty.setText(String.valueOf(cart.getQuantity()));
                /////////////////////// Binding Product Quantity Finished ///////////////////////

                /////////////////////// Binding Product Parameters Started ///////////////////////

                cartItemViewHolder.linearParameters.removeAllViews();
                // Holders are reused across rows, so the parameter rows of the previous product
                // are cleared and the container made visible again before this product's
                // parameters are added.
                cartItemViewHolder.linearParameters.setVisibility(View.VISIBLE);

                if (cartItemViewHolder.linearParameters.getChildCount() == 0) {

                    if (cart.getCartParameters() != null) {

                        // An empty list hides the container; a null list leaves it visible with no
                        // rows.
                        if (cart.getCartParameters().size() == 0) {

                            cartItemViewHolder.linearParameters.setVisibility(View.GONE);
                        } else {
                            // One key/value row is added per parameter. Each row is added even
                            // when its key or value is blank, but one blank key or value hides the
                            // whole container.
                            for (int i = 0; i < cart.getCartParameters().size(); i++) {

                                CartParameter parameter = cart.getCartParameters().get(i);
                                cartItemViewHolder.linearParameters.addView(getKeyValuePairRow(parameter.getKey(), parameter.getValue()));

                                if (parameter.getKey() == null || parameter.getKey().equals("")) {
                                    cartItemViewHolder.linearParameters.setVisibility(View.GONE);
                                }

                                if (parameter.getValue() == null || parameter.getValue().equals("")) {
                                    cartItemViewHolder.linearParameters.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }

                /////////////////////// Binding Product Parameters Finished ///////////////////////

                /////////////////////// Setting Views Based on Product Availability Started ///////////////////////

                if (!cart.isAvailability()) {
                    imageLoadingController.loadImageCategory(cartItemViewHolder.imgProduct, R.drawable.error);
                }

                /////////////////////// Setting Views Based on Product Availability Finished ///////////////////////

                /////////////////////// Populating Parameters Started ///////////////////////

                if (cart.getCartParameters() != null) {
                    // The same parameters also feed the nested list through a fresh
                    // ParameterAdapter on each bind.
                    ParameterAdapter parameterAdapter = new ParameterAdapter(cart.getCartParameters());
                    cartItemViewHolder.recyclerViewParameters.setAdapter(parameterAdapter);
                }

                /////////////////////// Populating Parameters Finished ///////////////////////
            }

            if (viewHolder instanceof CartFooterViewHolder) {

                CartFooterViewHolder cartFooterViewHolder = (CartFooterViewHolder) viewHolder;

                // The footer shows the vendor's shipment fee and the vendor total with that fee
                // added, both converted. Example: product total 130, fee 10, rate 1 give fee 10.0
                // and total 140.0, each formatted.
                String shipmentFeesString = String.valueOf(currencyExchangeRate * cart.getShipmentFees());
                shipmentFeesString = utils.formatDouble(Double.parseDouble(shipmentFeesString));

                String productPriceString = String.valueOf(currencyExchangeRate * (cart.getTotalCost() + cart.getShipmentFees()));
                productPriceString = utils.formatDouble(Double.parseDouble(productPriceString));

                cartFooterViewHolder.txtShipmentFees.setText(countryCode + " " + shipmentFeesString);
                cartFooterViewHolder.txtTotalCost.setText(countryCode + " " + productPriceString);
            }
        }

        /**
         * Builds one full-width horizontal row holding a key label and its value label, created in
         * code for the parameter container.
         */
        private LinearLayout getKeyValuePairRow(String key, String value) {

            LinearLayout linearKeyValuePair = new LinearLayout(getActivity());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearKeyValuePair.setLayoutParams(layoutParams);
            linearKeyValuePair.setOrientation(LinearLayout.HORIZONTAL);

            linearKeyValuePair.addView(getNewTextViewForKey(key));
            linearKeyValuePair.addView(getNewTextViewForValue(value));

            return linearKeyValuePair;
        }

        private TextView getNewTextViewForKey(String key) {

            // creating TextView which will add new key in LinearLayout
            TextView txtKey = new TextView(getActivity());
            txtKey.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // The separator is added here, so a key "Size" shows as "Size : " followed by the
            // value text.
            txtKey.setText(key + " : ");
            txtKey.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_dark_category_type_desc));
            // The font is loaded from the app's assets each time a label is created.
            txtKey.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/raleway_regular.ttf"));
            // The single-argument setTextSize takes the size in scaled pixels.
            txtKey.setTextSize(11);

            return txtKey;
        }

        private TextView getNewTextViewForValue(String value) {

            // creating TextView which will add new value in LinearLayout
            TextView txtValue = new TextView(getActivity());
            txtValue.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            txtValue.setText(value);
            txtValue.setTextColor(ContextCompat.getColor(getActivity(), R.color.offwhite_light_bg));
            txtValue.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/raleway_regular.ttf"));
            txtValue.setTextSize(11);

            return txtValue;
        }

        // Return the total count of items
        @Override
        public int getItemCount() {
            return cartList.size();
        }

        @Override
        public int getItemViewType(int position) {

            CartModel cart = cartList.get(position);

            // Codes 1, 2 and 3 come from populateCartModelFromResponse. Any other code falls
            // through to the default type 0, which onCreateViewHolder does not build.
            if (cart.getIsHeaderItemFooter() == 1) {
                return HEADER_VIEW;
            }

            if (cart.getIsHeaderItemFooter() == 2) {
                return VENDOR_VIEW;
            }

            if (cart.getIsHeaderItemFooter() == 3) {
                return FOOTER_VIEW;
            }

            return super.getItemViewType(position);
        }

        private class CartHeaderViewHolder extends RecyclerView.ViewHolder {

            private TextView txtVendorName;
            private TextView txtNumberOfProducts;
            private TextView txtSellerLbl;

            public CartHeaderViewHolder(View itemView) {
                super(itemView);

                txtVendorName = itemView.findViewById(R.id.txtVendorName);
                txtNumberOfProducts = itemView.findViewById(R.id.txtNumberOfProducts);
                txtSellerLbl = itemView.findViewById(R.id.txtSellerLbl);
            }
        }

        /**
         * Product row. Its plus, minus and delete buttons all use this holder as their listener,
         * and the ids tell them apart.
         */
        private class CartItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private ImageView imgProduct;
            private ImageView imgDelete;
            private ImageView imgPlus;
            private ImageView imgMinus;
            private TextView txtProductName;
            private TextView txtPrice;
            private TextView txtQty;
            private LinearLayout linearParameters;
            private RecyclerView recyclerViewParameters;

            public CartItemViewHolder(View itemView) {
                super(itemView);

                imgProduct = itemView.findViewById(R.id.imgProduct);
                imgDelete = itemView.findViewById(R.id.imgDelete);
                imgDelete.setOnClickListener(this);
                imgPlus = itemView.findViewById(R.id.imgPlus);
                imgPlus.setOnClickListener(this);
                imgMinus = itemView.findViewById(R.id.imgMinus);
                imgMinus.setOnClickListener(this);
                txtProductName = itemView.findViewById(R.id.txtProductName);
                txtPrice = itemView.findViewById(R.id.txtPrice);
                txtQty = itemView.findViewById(R.id.txtQty);
                linearParameters = itemView.findViewById(R.id.linearParameters);
                recyclerViewParameters = itemView.findViewById(R.id.recyclerViewParameters);

                // Set the layout manager to position the items
                recyclerViewParameters.setLayoutManager(new LinearLayoutManager(getActivity()));
            }

            @Override
            public void onClick(View v) {

                switch (v.getId()) {

                    case R.id.imgPlus:
                        // getLayoutPosition gives the position the user sees now, which is what
                        // indexes adapter.cartList.
                        cartPositionTapped = getLayoutPosition();
                        CartModel incrementCart = adapter.cartList.get(cartPositionTapped);

                        if (incrementCart.isAvailability()) {

                            // The current quantity is stored, and the request asks for quantity
                            // plus one. The success handler writes cartQuantity + 1 into the model
                            // only after the server agrees.
                            cartQuantity = incrementCart.getQuantity();
                            isQuantityPlus = true;
                            progressCustomDialogControllerUpdatingQuantity.showDialog();
                            callUpdateQuantity(incrementCart.getCartId(), incrementCart.getQuantity() + 1);
                        }

                        else {
                            // An unavailable product cannot be changed; the snackbar is the only
                            // effect and no request is sent.
                            snackUtil.showSnackBarLongTime(recyclerViewCart, R.string.product_is_out_of_stock);
                        }

                        break;

                    case R.id.imgMinus:
                        cartPositionTapped = getLayoutPosition();
                        CartModel decrementCart = adapter.cartList.get(cartPositionTapped);

                        if (decrementCart.isAvailability()) {

                            // Minus does nothing at quantity 1: no request and no message, so the
                            // quantity cannot go below 1 from this button.
                            if (decrementCart.getQuantity() > 1) {
                                isQuantityPlus = false;
                                progressCustomDialogControllerUpdatingQuantity.showDialog();
                                callUpdateQuantity(decrementCart.getCartId(), decrementCart.getQuantity() - 1);
                                // Stored after the call is enqueued; Retrofit delivers the reply
                                // on the main thread later, so the handler still reads this value.
                                cartQuantity = decrementCart.getQuantity();
                            }
                        }

                        else {
                            snackUtil.showSnackBarLongTime(recyclerViewCart, R.string.product_is_out_of_stock);
                        }

                        break;

                    case R.id.imgDelete:
                        // Deletion waits for the confirmation dialog, which reads this position
                        // when OK is pressed.
                        cartPositionTapped = getLayoutPosition();
                        showRemoveItemDialog();
                        break;
                }
            }
        }

        private class CartFooterViewHolder extends RecyclerView.ViewHolder {

            private TextView txtShipmentFees;
            private TextView txtTotalCost;

            public CartFooterViewHolder(View itemView) {
                super(itemView);

                txtShipmentFees = itemView.findViewById(R.id.txtShipmentFees);
                txtTotalCost = itemView.findViewById(R.id.txtTotalCost);
            }
        }

        /**
         * Nested list of one product's parameters, one cart_parameter_item row per entry, with the
         * key and value shown as given.
         */
        private class ParameterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

            // Store a member variable for the parameters
            private List<CartParameter> parameters;

            // Inflater used to create the row views
            private LayoutInflater inflater;

            // Pass in the parameter list into the constructor
            public ParameterAdapter(List<CartParameter> parameters) {
                inflater = LayoutInflater.from(getActivity());
                this.parameters = parameters;
            }

            // Usually involves inflating a layout from XML and returning the holder
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

                View listItem = inflater.inflate(R.layout.cart_parameter_item, parent, false);
                ParameterViewHolder holder = new ParameterViewHolder(listItem);
                return holder;
            }

            // Involves populating data into the item through holder
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

                if (viewHolder instanceof ParameterViewHolder) {

                    // Get the data model based on position
                    CartParameter parameter = parameters.get(position);

                    // Set item views based on your views and data model
                    ParameterViewHolder parameterItemViewHolder = (ParameterViewHolder) viewHolder;

                    // Populating parameter key
                    String parameterNameString = parameter.getKey();
                    parameterItemViewHolder.txtParameterName.setText(parameterNameString);

                    // Populating parameter value
                    String parameterValueString = parameter.getValue();
                    parameterItemViewHolder.txtParameterValue.setText(parameterValueString);
                }
            }

            // Return the total count of items
            @Override
            public int getItemCount() {
                return parameters.size();
            }

            private class ParameterViewHolder extends RecyclerView.ViewHolder {

                private TextView txtParameterName;
                private TextView txtParameterValue;

                public ParameterViewHolder(View itemView) {
                    super(itemView);

                    txtParameterName = itemView.findViewById(R.id.txtParameterName);
                    txtParameterValue = itemView.findViewById(R.id.txtParameterValue);
                }
            }
        }
    }

    /**
     * Turns the server's vendor list into the flat row list. For each vendor it adds a header with
     * the product count, one row per product, then a footer with the product total and shipment
     * fee. Example: products 50 x 2 and 30 x 1 with a fee of 10 give header (count 2), rows priced
     * 100 and 30, footer total 130 with fee 10, and grandTotalCost grows by 140.
     */
    private List<CartModel> populateCartModelFromResponse(List<CartResponse> cartList) {

        // Rebuilt on every load so entries of products gone since the last load disappear.
        errorMessages = new ArrayList<>();
        List<CartModel> cartModelList = new ArrayList<>();

        for (CartResponse cart: cartList) {

            CartModel cartHeaderModel = new CartModel();
            cartHeaderModel.setVendorName(cart.getVendorName());
            cartHeaderModel.setIsHeaderItemFooter(1);

            int numberOfProducts = 0;
            double productTotalPrice = 0;

            // Product rows wait in this list so the header can be added before them once the count
            // is known.
            List<CartModel> cartVendorList = new ArrayList<>();

            for (CartProduct cartProduct : cart.getProducts()) {

                CartModel cartModel = new CartModel();
                cartModel.setCartId(cartProduct.getCartId());
                cartModel.setAvailability(cartProduct.getAvailability());
                cartModel.setProductName(cartProduct.getName());
                cartModel.setProductAvatar(cartProduct.getAvatar());
                // The row keeps the line total, not the unit price; the quantity handlers recover
                // the unit price by dividing by the quantity.
                cartModel.setPrice(cartProduct.getPrice() * cartProduct.getQuantity());
                cartModel.setQuantity(cartProduct.getQuantity());
                cartModel.setIsHeaderItemFooter(2);

                cartModel.setCartParameters(cartProduct.getParameter());

                if (!cartProduct.getAvailability()) {

                    // Format "cartId,message". Readers take the id before the first comma; the
                    // message may itself contain commas.
                    String combined = cartProduct.getCartId() + "," + cartProduct.getErrorMessage();
                    errorMessages.add(combined);
                }

                cartVendorList.add(cartModel);

                numberOfProducts++;

                productTotalPrice = productTotalPrice + (cartProduct.getPrice() * cartProduct.getQuantity());
            }

            cartHeaderModel.setNumberOfProductsHeader(numberOfProducts);
            cartModelList.add(cartHeaderModel);

            cartModelList.addAll(cartVendorList);

            CartModel cartFooterModel = new CartModel();
            cartFooterModel.setIsHeaderItemFooter(3);
            cartFooterModel.setTotalCost(productTotalPrice);
            cartFooterModel.setShipmentFees(cart.getShipmentFees());

            cartModelList.add(cartFooterModel);

            // Adds to the running total without clearing it; onResume clears it before each load.
            grandTotalCost = grandTotalCost + productTotalPrice;
            grandTotalCost = grandTotalCost + cart.getShipmentFees();
        }

        return cartModelList;
    }

    /**
     * Drops the first out-of-stock entry whose id matches the product at this position. It reads
     * the row at the given position, so it must run before that row is removed from the list.
     */
    private void removeOutOfStockItemFromList(int position) {

        if (errorMessages == null) {
            return;
        }

        for (int i = 0; i < errorMessages.size(); i++) {

            // Only the part before the first comma is compared, so commas inside the message do
            // not matter here.
            String[] parts = errorMessages.get(i).split(",");

            if (String.valueOf(adapter.cartList.get(position).getCartId()).equals(parts[0])) {
                errorMessages.remove(i);
                break;
            }
        }
    }

    /**
     * Removes one product row and keeps its vendor block consistent. It walks back to the header
     * to lower the count, and forward to the footer to subtract the row's line total. If the
     * vendor then has no products, its header and footer are removed too. Example: header count 2
     * and footer total 130 lose a 30 row to become count 1 and total 100.
     */
    private void removeItemFromCart(int position) {

        int headerIndex = 0;
        int footerIndex = 0;

        // The nearest header at or above the position is the product's own vendor header, since
        // every vendor block starts with one.
        for (int i = position; i >= 0; i--) {

            if (adapter.cartList.get(i).getIsHeaderItemFooter() == 1) {

                adapter.cartList.get(i).setNumberOfProductsHeader(adapter.cartList.get(i).getNumberOfProductsHeader() - 1);
                headerIndex = i;
                break;
            }
        }

        // The first footer at or after the position belongs to the same vendor, since every vendor
        // block ends with one.
        for (int i = position; i <= adapter.cartList.size(); i++) {

            if (adapter.cartList.get(i).getIsHeaderItemFooter() == 3) {

                adapter.cartList.get(i).setTotalCost(adapter.cartList.get(i).getTotalCost() - adapter.cartList.get(position).getPrice());
                footerIndex = i;
                break;
            }
        }

        // The header and footer are notified before the product row is removed, while their
        // positions still match the list.
        recyclerViewCart.getAdapter().notifyItemChanged(headerIndex);
        recyclerViewCart.getAdapter().notifyItemChanged(footerIndex);
        adapter.cartList.remove(position);
        recyclerViewCart.getAdapter().notifyItemRemoved(position);

        //////////////////////////// Removing whole vendor if cart items are 0 Started ////////////////////////////

        boolean doSameVendorItem = false;
        int firstSameVendorItemIndex = 0;
        int lastSameVendorItemIndex = 0;

        // After the removal, a header directly followed by a footer marks a vendor with no
        // products left. A header is never the last row, because its footer follows it, so reading
        // the next row stays inside the list.
        for (int i = 0; i < adapter.cartList.size(); i++) {

            if (adapter.cartList.get(i).getIsHeaderItemFooter() == 1 && adapter.cartList.get(i + 1).getIsHeaderItemFooter() == 3) {

                doSameVendorItem = true;
                firstSameVendorItemIndex = i;
                lastSameVendorItemIndex = i + 1;
                break;
            }
        }

        if (doSameVendorItem) {

            CartModel cart1 = adapter.cartList.get(firstSameVendorItemIndex);
            CartModel cart2 = adapter.cartList.get(lastSameVendorItemIndex);

            adapter.cartList.remove(cart1);
            adapter.cartList.remove(cart2);

            // Header and footer were adjacent, so one range of two rows starting at the header is
            // removed. Only the first such pair is looked for, since one removal can empty only
            // one vendor.
            recyclerViewCart.getAdapter().notifyItemRangeRemoved(firstSameVendorItemIndex, 2);
        }

        //////////////////////////// Removing whole vendor if cart items are 0 Finished ////////////////////////////

        //////////////////////////// Grand Total Started ////////////////////////////
        updateGrandTotal();
        //////////////////////////// Grand Total Finished ////////////////////////////

        if (adapter.cartList.size() == 0) {

            // The last vendor is gone, so the empty state and no-data text replace the list and
            // the footer is hidden.
            utils.onEmptyData(linearParent, avloadingIndicatorView, linearHomeRetry);
            txtNoDataFound.setVisibility(View.VISIBLE);
            linearCartFooterMain.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the grand total from the footer rows alone, each adding its product total and
     * shipment fee. Example: footers (100, 10) and (60, 5) give 175, shown after conversion. It
     * must run after any footer totalCost change.
     */
    private void updateGrandTotal() {

        grandTotalCost = 0;

        for (CartModel cart: adapter.cartList) {

            if (cart.getIsHeaderItemFooter() == 3) {

                grandTotalCost = grandTotalCost + cart.getTotalCost();
                grandTotalCost = grandTotalCost + cart.getShipmentFees();
            }
        }

        String productPriceString = String.valueOf(currencyExchangeRate * grandTotalCost);
        productPriceString = utils.formatDouble(Double.parseDouble(productPriceString));

        txtGrandTotal.setText(countryCode + " " + productPriceString);
    }

    /**
     * Builds a fixed in-memory cart: one vendor response added four times, each holding the same
     * product object twice with two parameters.
     */
    private List<CartResponse> getCartList() {

        List<CartParameter> parameters = new ArrayList<>();

        CartParameter parameter1 = new CartParameter();
        parameter1.setKey("Size");
        parameter1.setValue("Extra Large");

        CartParameter parameter2 = new CartParameter();
        parameter2.setKey("Color");
        parameter2.setValue("Blue");

        parameters.add(parameter1);
        parameters.add(parameter2);

        List<CartProduct> cartProductList = new ArrayList<>();

        CartProduct cartProduct = new CartProduct();
        cartProduct.setCartId(2);
        cartProduct.setProductId(3);
        cartProduct.setName("JJ Blue Shirt For Men");
        cartProduct.setPrice(100);
        cartProduct.setQuantity(1);
        cartProduct.setAvatar("https://s-media-cache-ak0.pinimg.com/564x/fd/7d/69/fd7d69c38c079674c2a1a84845df7237.jpg");
        cartProduct.setParameter(parameters);

        cartProductList.add(cartProduct);
        cartProductList.add(cartProduct);

        List<CartResponse> cartList = new ArrayList<>();

        CartResponse cart = new CartResponse();
        cart.setVendorId(1);
        cart.setShipmentFees(10);
        cart.setVendorName("JJ Clothes");
        cart.setProducts(cartProductList);

        cartList.add(cart);
        cartList.add(cart);
        cartList.add(cart);
        cartList.add(cart);

        return cartList;
    }

    /**
     * Sends the new absolute quantity for one cart entry. A null reply or null body goes to the
     * null handler. A body with status true goes to the success handler, while status false or an
     * HTTP error goes to the error handler. Every path hides the quantity progress dialog.
     */
    public void callUpdateQuantity(final int cartId, int quantity) {

        AccessToken accessToken = new AccessToken("Bearer", SessionManager.get(getActivity()).getAccessToken());
        UpdateQuantityRequest updateQuantityRequest = new UpdateQuantityRequest();
        updateQuantityRequest.setQuantity(quantity);

        Call<APIResponse<NotificationResponse>> call = RestClient.get(accessToken).getApiService().updateCartQuantity(cartId, updateQuantityRequest, locale);

        call.enqueue(new Callback<APIResponse<NotificationResponse>>() {
            @Override
            public void onResponse(Call<APIResponse<NotificationResponse>> call, Response<APIResponse<NotificationResponse>> response) {

                if (response == null) {
                    handleQuantityNullResponse();
                    return;
                }

                if (response.isSuccessful()) {

                    if (response.body() == null) {
                        handleQuantityNullResponse();
                        return;
                    }

                    if (response.body().getStatus()) {
                        handleQuantitySuccessResponse(response);
                    } else {
                        handleQuantityErrorResponse(response);
                    }
                } else {
                    handleQuantityErrorResponse(response);
                }
            }

            @Override
            public void onFailure(Call<APIResponse<NotificationResponse>> call, Throwable t) {

                progressCustomDialogControllerUpdatingQuantity.hideDialog();

                // On failure the message depends on the connectivity state when the failure
                // arrives.
                if(!utils.isInternetAvailable()) {
                    snackUtil.showSnackBarLongTime(recyclerViewCart, utils.getStringFromResourceId(R.string.please_check_internet_connection));
                } else {
                    snackUtil.showSnackBarLongTime(recyclerViewCart, utils.getStringFromResourceId(R.string.something_went_wrong));
                }

                t.printStackTrace();
            }
        });
    }

    private void handleQuantitySuccessResponse(Response<APIResponse<NotificationResponse>> response) {

        if (getActivity() == null) {
            return;
        }

        if (response.body().getStatus()) {

            progressCustomDialogControllerUpdatingQuantity.hideDialog();

            double productPrice = 0;

            if (isQuantityPlus) {

                productPrice = adapter.cartList.get(cartPositionTapped).getPrice();
                double singleProductPrice = productPrice/adapter.cartList.get(cartPositionTapped).getQuantity();

                adapter.cartList.get(cartPositionTapped).setPrice(productPrice + singleProductPrice);

                // The new quantity comes from the value stored at tap time, not from the model,
                // which still holds the same number here.
                adapter.cartList.get(cartPositionTapped).setQuantity(cartQuantity + 1);

                recyclerViewCart.getAdapter().notifyItemChanged(cartPositionTapped);

                // Scans forward from the tapped row; the first footer found is that product's
                // vendor footer.
                for (int i = cartPositionTapped; i < adapter.cartList.size(); i++) {

                    if (adapter.cartList.get(i).getIsHeaderItemFooter() == 3) {
                        double totalCost = adapter.cartList.get(i).getTotalCost();

                        adapter.cartList.get(i).setTotalCost(totalCost + singleProductPrice);

                        recyclerViewCart.getAdapter().notifyItemChanged(i);
                        break;
                    }
                }

                // Setting the new updated grand total
                updateGrandTotal();

            } else {

                productPrice = adapter.cartList.get(cartPositionTapped).getPrice();
                double singleProductPrice = productPrice/adapter.cartList.get(cartPositionTapped).getQuantity();

                adapter.cartList.get(cartPositionTapped).setPrice(productPrice - singleProductPrice);

                adapter.cartList.get(cartPositionTapped).setQuantity(cartQuantity - 1);

                recyclerViewCart.getAdapter().notifyItemChanged(cartPositionTapped);

                for (int i = cartPositionTapped; i < adapter.cartList.size(); i++) {

                    if (adapter.cartList.get(i).getIsHeaderItemFooter() == 3) {
                        double totalCost = adapter.cartList.get(i).getTotalCost();

                        adapter.cartList.get(i).setTotalCost(totalCost - singleProductPrice);

                        recyclerViewCart.getAdapter().notifyItemChanged(i);
                        break;
                    }
                }

                // Setting the new updated grand total
                updateGrandTotal();
            }
        }
    }

    private void handleQuantityErrorResponse(Response<APIResponse<NotificationResponse>> response) {

        if (getActivity() == null) {
            return;
        }

        progressCustomDialogControllerUpdatingQuantity.hideDialog();

        // The error body is parsed with this fragment's own converter, and only its first message
        // is shown.
        ErrorResponse errorResponse = parseImageError(response).getErrorResponse();
        snackUtil.showSnackBarLongTime(recyclerViewCart, String.valueOf(errorResponse.getMessage().get(0)));

        // Same unauthorized check as the cart load: a lowercase message containing the resource
        // text shows a toast and logs the user out.
        if (errorResponse.getMessage().get(0).toLowerCase().contains(getResources().getString(R.string.un_auth))) {

            ToastUtil toastUtil = new ToastUtil(getActivity());
            toastUtil.showToastLongTime(R.string.unauthorized_request);

            SessionManager.get(getActivity()).logoutUser();
        }
    }

    private void handleQuantityNullResponse() {

        if (getActivity() == null) {
            return;
        }

        progressCustomDialogControllerUpdatingQuantity.hideDialog();
        snackUtil.showSnackBarLongTime(recyclerViewCart, utils.getStringFromResourceId(R.string.response_null));
    }

    /**
     * Asks the server to delete one cart entry. Replies are routed the same way as the quantity
     * request, to the null, success or error handler, each hiding the removal progress dialog.
     */
    public void callRemoveCartItem(int cartId) {

        Call<APIResponse<NotificationResponse>> call = RestClient.get(new AccessToken("Bearer", SessionManager.get(getActivity()).getAccessToken())).getApiService().removeCartItem(cartId, locale);

        call.enqueue(new Callback<APIResponse<NotificationResponse>>() {
            @Override
            public void onResponse(Call<APIResponse<NotificationResponse>> call, Response<APIResponse<NotificationResponse>> response) {

                if (response == null) {
                    handleRemoveCartItemNullResponse();
                    return;
                }

                if (response.isSuccessful()) {

                    if (response.body() == null) {
                        handleRemoveCartItemNullResponse();
                        return;
                    }

                    if (response.body().getStatus()) {
                        handleRemoveCartItemSuccessResponse(response);
                    } else {
                        handleRemoveCartItemErrorResponse(response);
                    }
                } else {
                    handleRemoveCartItemErrorResponse(response);
                }
            }

            @Override
            public void onFailure(Call<APIResponse<NotificationResponse>> call, Throwable t) {

                progressCustomDialogControllerRemovingCartItem.hideDialog();

                if(!utils.isInternetAvailable()) {
                    snackUtil.showSnackBarLongTime(recyclerViewCart, utils.getStringFromResourceId(R.string.please_check_internet_connection));
                } else {
                    snackUtil.showSnackBarLongTime(recyclerViewCart, utils.getStringFromResourceId(R.string.something_went_wrong));
                }

                t.printStackTrace();
            }
        });
    }

    private void handleRemoveCartItemSuccessResponse(Response<APIResponse<NotificationResponse>> response) {

        if (getActivity() == null) {
            return;
        }

        // Removing the out-of-stock entry comes first because it reads the row at
        // cartPositionTapped, which removeItemFromCart then deletes.
        if (response.body().getStatus()) {

            progressCustomDialogControllerRemovingCartItem.hideDialog();

            removeOutOfStockItemFromList(cartPositionTapped);
            removeItemFromCart(cartPositionTapped);
        }
    }

    private void handleRemoveCartItemErrorResponse(Response<APIResponse<NotificationResponse>> response) {

        if (getActivity() == null) {
            return;
        }

        progressCustomDialogControllerRemovingCartItem.hideDialog();

        ErrorResponse errorResponse = parseImageError(response).getErrorResponse();
        snackUtil.showSnackBarLongTime(recyclerViewCart, String.valueOf(errorResponse.getMessage().get(0)));

        if (errorResponse.getMessage().get(0).toLowerCase().contains(getResources().getString(R.string.un_auth))) {

            ToastUtil toastUtil = new ToastUtil(getActivity());
            toastUtil.showToastLongTime(R.string.unauthorized_request);

            SessionManager.get(getActivity()).logoutUser();
        }
    }

    private void handleRemoveCartItemNullResponse() {

        if (getActivity() == null) {
            return;
        }

        progressCustomDialogControllerRemovingCartItem.hideDialog();
        snackUtil.showSnackBarLongTime(recyclerViewCart, utils.getStringFromResourceId(R.string.response_null));
    }

    /**
     * Converts a failed reply's error (RestClient.errorBody) through Retrofit's converter for
     * APIResponse. An IOException while reading it gives an empty APIResponse.
     */
    public APIResponse<NotificationResponse> parseImageError(Response<?> response) {

        // Only the Retrofit instance is used here, for its converter, so no token is passed. The
        // raw class means the converter is not given the NotificationResponse type argument.
        Converter<ResponseBody, APIResponse<NotificationResponse>> converter = RestClient.get(null).getRetrofit().responseBodyConverter(APIResponse.class, new Annotation[0]);
        APIResponse<NotificationResponse> notificationResponse;

        try {
            notificationResponse = converter.convert(RestClient.errorBody(response));
        } catch (IOException e) {
            return new APIResponse<NotificationResponse>();
        }

        return notificationResponse;
    }

    /**
     * Asks for confirmation before removal. OK closes the dialog, shows progress and calls the
     * server with the cart id of the tapped row.
     */
    private void showRemoveItemDialog() {

        // The dialog field is replaced each time, so it always points at the most recently opened
        // dialog.
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_up_delete_cart_item);

        Button btnOk = dialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // The row is read when OK is pressed, using the position stored by the delete tap.
                CartModel cart = adapter.cartList.get(cartPositionTapped);
                progressCustomDialogControllerRemovingCartItem.showDialog();
                callRemoveCartItem(cart.getCartId());
            }
        });

        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Shows one line per entry. split(",", 2) puts the cart id at index 0 and the whole message,
     * commas included, at index 1.
     */
    private void showOutOfStockProductsDialog(List<String> messages) {

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_up_out_of_stock_products);

        TextView txtMessage = dialog.findViewById(R.id.txtMessage);
        txtMessage.setText("");

        // Example: the entry "12,Sold out, back soon" adds "Sold out, back soon" and then a line
        // break.
        for (int i = 0; i < messages.size(); i++) {

            String[] parts = messages.get(i).split(",", 2);
            txtMessage.append(parts[1]);

            txtMessage.append("\r\n");
        }

        Button btnOk = dialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Shows one fixed message in the same layout as the per-product list; the proceed button uses
     * it when unavailable products remain.
     */
    private void showOutOfStockProductsDialog(String message) {

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_up_out_of_stock_products);

        TextView txtMessage = dialog.findViewById(R.id.txtMessage);
        txtMessage.setText(message);

        Button btnOk = dialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
