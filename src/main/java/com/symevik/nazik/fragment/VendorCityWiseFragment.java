/*
 * Lists vendors grouped by city in a RecyclerView, either from a list handed over in the host
 * activity's intent or from a vendor search sent through HomeDetailController, whose outcome comes
 * back through the INetwork callbacks. Each successful result is flattened so that every city
 * header is followed by its vendors, and VendorAdapter picks a header or vendor row layout per
 * item. The filter radio buttons, the search field and its clear icon each send the search again
 * with another sort or query, first switching to the loading state through Utils. A favourite tap
 * stores the row position and wanted value in fields, and a separate REST call updates that row
 * only after the server confirms it.
 */
package com.symevik.nazik.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.github.ornolfr.ratingview.RatingView;
import com.symevik.nazik.R;
import com.symevik.nazik.activity.SignUpActivity;
import com.symevik.nazik.activity.VendorProfileActivity;
import com.symevik.nazik.controller.HomeDetailController;
import com.symevik.nazik.controller.ImageLoadingController;
import com.symevik.nazik.controller.ProgressCustomDialogController;
import com.symevik.nazik.rest.INetwork;
import com.symevik.nazik.rest.RestClient;
import com.symevik.nazik.rest.request.AccessToken;
import com.symevik.nazik.rest.response.APIResponse;
import com.symevik.nazik.rest.response.CartResponse;
import com.symevik.nazik.rest.response.CategoryTypeResponse;
import com.symevik.nazik.rest.response.ErrorResponse;
import com.symevik.nazik.rest.response.TypeVendorListResponse;
import com.symevik.nazik.rest.response.TypeVendorResponse;
import com.symevik.nazik.rest.response.VendorCityWise;
import com.symevik.nazik.util.ActionEditText;
import com.symevik.nazik.util.SessionManager;
import com.symevik.nazik.util.SnackUtil;
import com.symevik.nazik.util.ToastUtil;
import com.symevik.nazik.util.Utils;
import com.wang.avi.AVLoadingIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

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
 * Used to show vendors city wise.
 */
public class VendorCityWiseFragment extends Fragment implements View.OnClickListener, INetwork<CategoryTypeResponse> {

    /**
     * Keys for extras read from the host activity's intent in onCreate; VENDORS must hold a
     * parcelable array list of city-wise vendor lists.
     */
    public static final String VENDORS = "com.symevik.gomall.VENDORS";
    public static final String SEARCH_TEXT = "com.symevik.gomall.SEARCH_TEXT";
    public static final String IS_FROM_SEARCH = "com.symevik.gomall.IS_FROM_SEARCH";
    /**
     * page is only ever set to 1, so every search asks for the first page of up to 1000 results
     * and the whole result arrives at once.
     */
    private int page = 1, limit = 1000;
    /**
     * sortBy starts as "nearby" and is changed only by the filter radios, and only callApi sends
     * it; searchText is the query from the intent that callApi reuses when the fragment was opened
     * from a search.
     */
    private String city, country, sortBy, searchText;
    /**
     * Parsed from the session's stored strings in initializeViews; both fall back to 0 when
     * parsing fails.
     */
    private double latitude, longitude;
    private ImageLoadingController imageLoadingController;
    private RecyclerView recyclerViewVendors;
    private RelativeLayout relativeSearch;
    private ImageView imgFilter;
    private VendorAdapter adapter;
    private ProgressCustomDialogController progressCustomDialogControllerPleaseWait;
    private LinearLayout linearParent;
    private AVLoadingIndicatorView avloadingIndicatorView;
    private LinearLayout linearHomeRetry;
    private TextView txtNoDataFound;
    private Button btnRetry;
    private Utils utils;
    private ImageView imgClearTextVendor;
    private ActionEditText edtSearchVendors;
    private SnackUtil snackUtil;
    private HomeDetailController homeDetailController;
    /**
     * Set to "ar" or "en" from the session language and sent with every search and favourite
     * request.
     */
    private String locale = "";
    private boolean isArabic;
    private ExpandableRelativeLayout expandableLayoutFilter;
    private RadioButton radioName, radioNearby, radioRating;
    private RadioGroup radioGroupFilter;


    /**
     * Written when a favourite icon is tapped and read by handleFileSuccessResponse to update that
     * one row after the server answers; -1 means no tap has happened yet.
     */
    private int favouriteTappedPosition = -1;
    private boolean favouriteTappedValue = false;
    /**
     * Shown directly only when isFromSearch is true; otherwise the list comes from the network.
     */
    private List<TypeVendorListResponse> vendors;
    private boolean isFromSearch;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras come from the activity's intent, not from fragment arguments. Any exception is
        // only printed, which leaves vendors null and isFromSearch false, so the fragment then
        // fetches from the network.
        try {
            vendors = getActivity().getIntent().getParcelableArrayListExtra(VENDORS);
            searchText = getActivity().getIntent().getStringExtra(SEARCH_TEXT);
            // An absent flag reads as false, which selects the fetch path in initializeViews.
            isFromSearch = getActivity().getIntent().getBooleanExtra(IS_FROM_SEARCH, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_vendor_city_wise, container, false);
        initializeViews(view);
        return view;
    }

    /**
     * Finds the views, registers listeners, builds the helpers and then starts the first load. The
     * listeners can be registered before utils and homeDetailController exist because they read
     * those fields only when they fire, after this method has returned.
     */
    private void initializeViews(View view) {
        recyclerViewVendors = (RecyclerView) view.findViewById(R.id.recyclerViewVendors);
        recyclerViewVendors.setLayoutManager(new LinearLayoutManager(getActivity()));

        relativeSearch = (RelativeLayout) view.findViewById(R.id.relativeSearch);

        imgFilter = (ImageView) view.findViewById(R.id.imgFilter);
        imgFilter.setOnClickListener(this);
        linearParent = (LinearLayout) view.findViewById(R.id.linearParent);
        avloadingIndicatorView = (AVLoadingIndicatorView) view.findViewById(R.id.avloadingIndicatorView);
        linearHomeRetry = (LinearLayout) view.findViewById(R.id.linearHomeRetry);
        txtNoDataFound = (TextView) view.findViewById(R.id.txtNoDataFound);
        btnRetry = (Button) view.findViewById(R.id.btnRetry);

        expandableLayoutFilter = (ExpandableRelativeLayout) view.findViewById(R.id.expandableLayoutFilter);
        radioName = (RadioButton) view.findViewById(R.id.radioName);
        radioNearby = (RadioButton) view.findViewById(R.id.radioNearby);
        radioRating = (RadioButton) view.findViewById(R.id.radioRating);
        radioGroupFilter = (RadioGroup) view.findViewById(R.id.radioGroupFilter);
        // Every filter choice first collapses the panel, then stores its sort key and reloads
        // through callApi, but only when onLoadDataInitialize returns true.
        radioGroupFilter.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                expandableLayoutFilter.collapse();
                // On Click name, nearby or rating  Radio Button of Filter Type .
                if (checkedId == radioName.getId()) {
                    sortBy = "name";
                    if (utils.onLoadDataInitialize(linearParent, avloadingIndicatorView, linearHomeRetry)) {
                        callApi();
                    }
                } else if (checkedId == radioNearby.getId()) {
                    sortBy = "nearby";
                    if (utils.onLoadDataInitialize(linearParent, avloadingIndicatorView, linearHomeRetry)) {
                        callApi();
                    }
                } else if (checkedId == radioRating.getId()) {
                    sortBy = "rating";
                    if (utils.onLoadDataInitialize(linearParent, avloadingIndicatorView, linearHomeRetry)) {
                        callApi();
                    }
                }
            }
        });

        imgClearTextVendor = (ImageView) view.findViewById(R.id.imgClearTextVendor);
        imgClearTextVendor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when the field holds text. It empties the field, resets page to 1 and
                // sends the default search with an empty query and "nearby" sort, whatever sortBy
                // the filter holds.
                if (!utils.isEditTextNullOrEmpty(edtSearchVendors)) {
                    utils.hideSoftKeyboard(edtSearchVendors);
                    edtSearchVendors.setText("");
                    txtNoDataFound.setVisibility(View.GONE);
                    if (utils.onLoadDataInitialize(linearParent, avloadingIndicatorView, linearHomeRetry)) {
                        page = 1;
                        homeDetailController.callSearch("", "vendor", "nearby", page, limit, latitude, longitude, city, country, locale);
                    }
                }
            }
        });

        edtSearchVendors = (ActionEditText) view.findViewById(R.id.edtSearchVendors);
        edtSearchVendors.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled. An empty field shows a snackbar
                // and returns false so the event is not consumed; otherwise the "no data" text is
                // hidden and the typed text is searched, returning true.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    utils.hideSoftKeyboard(edtSearchVendors);
                    if (utils.isEditTextNullOrEmpty(edtSearchVendors)) {
                        snackUtil.showSnackBarLongTime(recyclerViewVendors, R.string.search_text_cannot_be_empty);
                        return false;
                    } else {
                        txtNoDataFound.setVisibility(View.GONE);

                        callSearchVendors();
                        return true;
                    }
                }
                return false;
            }
        });

        imgClearTextVendor.setVisibility(View.GONE);
        edtSearchVendors.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence searchText, int start, int before, int count) {
                // The clear icon shows only while the field holds text. It is hidden at start to
                // match the empty field.
                if (searchText.toString().length() == 0)
                    imgClearTextVendor.setVisibility(View.GONE);
                else
                    imgClearTextVendor.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Shown when a favourite icon is tapped and hidden by every outcome of the favourite
        // request.
        progressCustomDialogControllerPleaseWait = new ProgressCustomDialogController(getActivity(), R.string.please_wait);

        utils = new Utils(getActivity());
        imageLoadingController = new ImageLoadingController(getActivity());
        isArabic = SessionManager.get(getActivity()).isArabic();
        // The bearer token is read once here, so the controller keeps using the token that was
        // stored when the view was created.
        AccessToken accessToken = new AccessToken("Bearer", SessionManager.get(getActivity()).getAccessToken());
        homeDetailController = new HomeDetailController<>(this, accessToken);
        snackUtil = new SnackUtil(getActivity());
        if (isArabic) {
            locale = "ar";
        } else {
            locale = "en";
        }
        // Default sort for the first load, matching the "nearby" sort that the initial request
        // sends.
        sortBy = "nearby";
        // Double.parseDouble throws on a null or non-numeric string; the catch then sets both
        // coordinates to 0, while city and country keep whatever was read before the throw.
        try {
            city = SessionManager.get(getActivity()).getCity();
            country = SessionManager.get(getActivity()).getCountry();
            latitude = Double.parseDouble(SessionManager.get(getActivity()).getLatitude());
            longitude = Double.parseDouble(SessionManager.get(getActivity()).getLongitude());
        } catch (Exception e) {
            latitude = 0;
            longitude = 0;
            e.printStackTrace();
        }

        // A search result passed in the intent is shown at once without a request, and no retry
        // listener is set on this path. Example: two cities with 2 and 3 vendors show 7 rows.
        if (isFromSearch) {
            utils.onDataReceived(linearParent, avloadingIndicatorView, linearHomeRetry);
            setupVendorsAdapter(populateVendorsAndHeadersFromResponse(vendors));
        } else {
            // The first load is an empty query of type "vendor" sorted by "nearby"; the retry
            // button below repeats that same request.
            if (utils.onLoadDataInitialize(linearParent, avloadingIndicatorView, linearHomeRetry)) {
                homeDetailController.callSearch("", "vendor", "nearby", page, limit, latitude, longitude, city, country, locale);
            }

            btnRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    utils.onLoadDataInitialize(linearParent, avloadingIndicatorView, linearHomeRetry);

                    homeDetailController.callSearch("", "vendor", "nearby", page, limit, latitude, longitude, city, country, locale);
                }
            });
        }
    }

    /**
     * Used to call city country wise api when we change on click Filter Radio Buttons.
     */
    private void callApi() {
        // Keeps the query from the intent when the fragment was opened from a search, so changing
        // the sort does not drop it; otherwise it sends an empty query. Both use the sortBy chosen
        // by the filter.
        if (isFromSearch) {
            homeDetailController.callSearch(searchText, "vendor", sortBy, page, limit, latitude, longitude, city, country, locale);
        } else {
            homeDetailController.callSearch("", "vendor", sortBy, page, limit, latitude, longitude, city, country, locale);
        }
    }


    /**
     * Searches the typed text, then replaces the retry listener so that a retry repeats the typed
     * search, reading the field again at the moment of the tap.
     */
    private void callSearchVendors() {
        if (utils.onLoadDataInitialize(linearParent, avloadingIndicatorView, linearHomeRetry)) {
            homeDetailController.callSearch(edtSearchVendors.getText().toString(), "vendor", "nearby", page, limit, latitude, longitude, city, country, locale);
        }
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utils.onLoadDataInitialize(linearParent, avloadingIndicatorView, linearHomeRetry);
                homeDetailController.callSearch(edtSearchVendors.getText().toString(), "vendor", "nearby", page, limit, latitude, longitude, city, country, locale);
            }
        });

    }

    /**
     * Used to flatten the city wise vendor lists into one list of headers and vendors.
     *
     * @param vendors City wise vendor lists
     * @return A header item for each city followed by its vendors
     */
    private List<VendorCityWise> populateVendorsAndHeadersFromResponse(List<TypeVendorListResponse> vendors) {
        // Each city gives one header item holding only city, country and flag, followed by one
        // item per vendor holding only vendor fields. Example: cities A with 2 vendors and B with
        // 3 give header A, 2 vendors, header B, 3 vendors, 7 items in all; a city with an empty
        // vendor list still gives its header.
        List<VendorCityWise> vendorsAndHeaders = new ArrayList<VendorCityWise>();
        for (TypeVendorListResponse vendor : vendors) {
            VendorCityWise vendorCityWise = new VendorCityWise();
            vendorCityWise.setCity(vendor.getCity());
            vendorCityWise.setCountry(vendor.getCountry());
            vendorCityWise.setCountryFlag(vendor.getCountryFlag());
            vendorCityWise.setHeader(true);
            vendorsAndHeaders.add(vendorCityWise);
            for (TypeVendorResponse vendorResponse : vendor.getVendors()) {
                VendorCityWise vendorCityWiseTypeVendorResponse = new VendorCityWise();
                vendorCityWiseTypeVendorResponse.setId(vendorResponse.getId());
                vendorCityWiseTypeVendorResponse.setName(vendorResponse.getName());
                vendorCityWiseTypeVendorResponse.setDescription(vendorResponse.getDescription());
                vendorCityWiseTypeVendorResponse.setAvatar(vendorResponse.getAvatar());
                vendorCityWiseTypeVendorResponse.setRating(vendorResponse.getRating());
                vendorCityWiseTypeVendorResponse.setFavourite(vendorResponse.getFavourite());
                vendorCityWiseTypeVendorResponse.setHeader(false);

                vendorsAndHeaders.add(vendorCityWiseTypeVendorResponse);
            }
        }
        return vendorsAndHeaders;
    }

    /**
     * Used to setup Vendor City Wise Model 's List vendor and header in All Vendors City Wise.
     *
     * @param vendorsAndHeaders City headers and vendors to show
     */
    private void setupVendorsAdapter(List<VendorCityWise> vendorsAndHeaders) {
        // Each result builds a new adapter and replaces the whole list, so favouriteTappedPosition
        // always indexes the adapter that is currently shown.
        adapter = new VendorAdapter(vendorsAndHeaders);
        recyclerViewVendors.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // The filter icon toggles the filter panel; choosing a sort inside it collapses the panel
        // again.
        if (v.getId() == R.id.imgFilter) {
            if (expandableLayoutFilter.isExpanded()) {
                expandableLayoutFilter.collapse();
            } else {
                expandableLayoutFilter.expand();

            }
        }
    }

    @Override
    public void onResponse(Response<APIResponse<CategoryTypeResponse>> response) {
        // A null activity means the fragment is no longer attached, so late callbacks are ignored;
        // the error callbacks below use the same guard.
        if (getActivity() != null) {
            CategoryTypeResponse data = response.body().getResponse();

            // Only a "vendor" result changes the view; any other type leaves the current view
            // state as it is.
            if (data != null && data.getType().equals("vendor")) {
                List<TypeVendorListResponse> vendors = data.getVendorsList();

                // A null list and an empty list get the same empty state with the "no vendors
                // found" text.
                if (vendors == null) {
                    utils.onEmptyData(linearParent, avloadingIndicatorView, linearHomeRetry);
                    txtNoDataFound.setVisibility(View.VISIBLE);
                    txtNoDataFound.setText(utils.getStringFromResourceId(R.string.no_vendors_found));
                } else if (vendors.size() == 0) {
                    utils.onEmptyData(linearParent, avloadingIndicatorView, linearHomeRetry);
                    txtNoDataFound.setVisibility(View.VISIBLE);
                    txtNoDataFound.setText(utils.getStringFromResourceId(R.string.no_vendors_found));
                } else {
                    txtNoDataFound.setVisibility(View.GONE);
                    utils.onDataReceived(linearParent, avloadingIndicatorView, linearHomeRetry);
                    setupVendorsAdapter(populateVendorsAndHeadersFromResponse(vendors));
                }
            }
        }
    }

    @Override
    public void onError(Response<APIResponse<CategoryTypeResponse>> response) {
        if (getActivity() != null) {
            // Only the first server message is shown. If its lower-cased text contains the un_auth
            // string, the user also gets a toast and is logged out.
            ErrorResponse errorResponse = homeDetailController.parseError(response).getErrorResponse();
            utils.onErrorReceived(linearParent, avloadingIndicatorView, linearHomeRetry, String.valueOf(errorResponse.getMessage().get(0)));
            if (errorResponse.getMessage().get(0).toLowerCase().contains(getResources().getString(R.string.un_auth))) {
                new ToastUtil(getActivity()).showToastLongTime(R.string.unauthorized_request);
                SessionManager.get(getActivity()).logoutUser();
            }
        }
    }

    @Override
    public void onNullResponse() {
        if (getActivity() != null) {
            // Covers a call that completed without a usable response and shows the retry state
            // with the "response null" text.
            utils.onErrorReceived(linearParent, avloadingIndicatorView, linearHomeRetry, utils.getStringFromResourceId(R.string.response_null));
        }
    }

    @Override
    public void onFailure(Throwable t) {
        if (getActivity() != null) {
            // Connectivity is checked only after the failure, to choose between the internet
            // message and the generic one.
            if (!utils.isInternetAvailable()) {
                utils.onErrorReceived(linearParent, avloadingIndicatorView, linearHomeRetry, utils.getStringFromResourceId(R.string.please_check_internet_connection));
            } else {
                utils.onErrorReceived(linearParent, avloadingIndicatorView, linearHomeRetry, utils.getStringFromResourceId(R.string.something_went_wrong));
            }
            t.printStackTrace();
        }
    }

    /**
     * Used to share vendor city wise details.
     *
     * @param textShare Vendor name, description and share message
     */
    private void shareText(String textShare) {
        // Opens the system share chooser with plain text and a fixed chooser title.
        ShareCompat.IntentBuilder.from(getActivity())
                .setType("text/plain")
                .setChooserTitle("GoMall")
                .setText(textShare)
                .startChooser();
    }

    private List<TypeVendorListResponse> getVendors() {
        List<TypeVendorResponse> vendorResponses = new ArrayList<>();
        TypeVendorResponse nike = new TypeVendorResponse();
        nike.setId(1);
        nike.setName("Nike");
        nike.setDescription(utils.getStringFromResourceId(R.string.lorem_ipsum_short_extra_extra));
        nike.setAvatar("http://static2.businessinsider.com/image/53d29d5c6bb3f7a80617ada8-480/nike-logo.png");
        nike.setRating(3.5f);

        TypeVendorResponse gucci = new TypeVendorResponse();
        gucci.setId(2);
        gucci.setName("GUCCI");
        gucci.setDescription(utils.getStringFromResourceId(R.string.lorem_ipsum_short_extra_extra));
        gucci.setAvatar("https://images.successstory.com/adminimg/image_uploads/content_images/gucci-logo_1460034920.jpg");
        gucci.setRating(4.0f);

        vendorResponses.add(nike);
        vendorResponses.add(gucci);
        vendorResponses.add(nike);
        vendorResponses.add(gucci);


        List<TypeVendorListResponse> vendors = new ArrayList<TypeVendorListResponse>();

        TypeVendorListResponse acmeUSA = new TypeVendorListResponse();
        acmeUSA.setCountry("United States");
        acmeUSA.setCity("New York");
        acmeUSA.setCountryFlag("https://cdn2.iconfinder.com/data/icons/us-flags-square/512/United_States-128.png");
        acmeUSA.setVendors(vendorResponses);

        TypeVendorListResponse acmeKuwait = new TypeVendorListResponse();
        acmeKuwait.setCountry("Al Ahmadi");
        acmeKuwait.setCity("Kuwait");
        acmeKuwait.setCountryFlag("http://www.cardiff.ac.uk/__data/assets/image/0006/345849/kuwait.png");
        acmeKuwait.setVendors(vendorResponses);

        vendors.add(acmeUSA);
        vendors.add(acmeKuwait);
        vendors.add(acmeUSA);
        vendors.add(acmeKuwait);
        return vendors;
    }

    /**
     * Used to call Mark as Favourite Api.
     *
     * @param vendorId        Vendor Id
     * @param isMarkAsFavorit Mark as Favourite Vendor
     */
    public void callMarkFavourite(int vendorId, boolean isMarkAsFavorit) {
        // Uses a new RestClient with the current session token. A confirmed change needs both an
        // HTTP success and a true status in the body. A 2xx reply with a false status goes to the
        // error handler, and a null response or body goes to the null handler; every branch hides
        // the progress dialog.
        RestClient.get(new AccessToken("Bearer", SessionManager.get(getActivity()).getAccessToken())).getApiService().
                markVendorFavourite(vendorId,isMarkAsFavorit,locale)
                .enqueue(new Callback<APIResponse<CartResponse>>() {
                    @Override
                    public void onResponse(Call<APIResponse<CartResponse>> call, Response<APIResponse<CartResponse>> response) {
                        if (response == null) {
                            handleFileNullResponse();
                            return;
                        }
                        if (response.isSuccessful()) {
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
                            handleFileErrorResponse(response);
                        }
                    }

                    @Override
                    public void onFailure(Call<APIResponse<CartResponse>> call, Throwable t) {
                        // A network or conversion failure hides the dialog and shows a snackbar
                        // instead of changing the list state.
                        progressCustomDialogControllerPleaseWait.hideDialog();
                        if (!utils.isInternetAvailable()) {
                            snackUtil.showSnackBarLongTime(recyclerViewVendors, utils.getStringFromResourceId(R.string.please_check_internet_connection));
                        } else {
                            snackUtil.showSnackBarLongTime(recyclerViewVendors, utils.getStringFromResourceId(R.string.something_went_wrong));
                        }
                        t.printStackTrace();
                    }
                });
    }

    /**
     * Used to check Success Response of API.
     *
     * @param response Generic Response
     */
    private void handleFileSuccessResponse(Response<APIResponse<CartResponse>> response) {
        // Writes the stored value into the tapped row and redraws only that row. Example: tapping
        // a non-favourite vendor at position 3 stores 3 and true; once the server confirms, item 3
        // becomes a favourite and rebinds with the filled icon.
        if (getActivity() != null) {
            progressCustomDialogControllerPleaseWait.hideDialog();
            if (response.body().getStatus()) {
                adapter.vendors.get(favouriteTappedPosition).setFavourite(favouriteTappedValue);
                adapter.notifyItemChanged(favouriteTappedPosition);
            }
        }
    }

    /**
     * Used to check Error Response of API.
     *
     * @param response Generic Response
     */
    private void handleFileErrorResponse(Response<APIResponse<CartResponse>> response) {
        // When no ErrorResponse can be read, only the dialog is hidden. Otherwise the first
        // message is shown in a snackbar, and it also leads either to logout when it contains the
        // un_auth text or to a toast repeating it.
        if (getActivity() != null) {
            progressCustomDialogControllerPleaseWait.hideDialog();
            ErrorResponse errorResponse = parseImageError(response).getErrorResponse();
            if (errorResponse != null) {
                snackUtil.showSnackBarLongTime(recyclerViewVendors, String.valueOf(errorResponse.getMessage().get(0)));
                if (errorResponse.getMessage().get(0).toLowerCase().contains(getResources().getString(R.string.un_auth))) {
                    new ToastUtil(getActivity()).showToastLongTime(R.string.unauthorized_request);
                    SessionManager.get(getActivity()).logoutUser();
                } else {
                    new ToastUtil(getActivity()).showToastLongTime(errorResponse.getMessage().get(0));
                }
            }
        }
    }

    /**
     * Used to check Null Response of API.
     */
    private void handleFileNullResponse() {
        // Hides the dialog and reports the missing response in a snackbar; the row keeps its
        // previous favourite state.
        if (getActivity() != null) {
            progressCustomDialogControllerPleaseWait.hideDialog();
            snackUtil.showSnackBarLongTime(recyclerViewVendors, utils.getStringFromResourceId(R.string.response_null));
        }
    }

    /**
     * Used to parse error responses through generics.
     *
     * @param response Generic error responses
     * @return Parsed APIResponse, or an empty one if parsing fails
     */
    public APIResponse<CartResponse> parseImageError(Response<?> response) {
        // Decodes the error body with the app's own Retrofit converter for APIResponse. An
        // IOException gives a new empty APIResponse, and the caller checks the ErrorResponse it
        // returns for null before reading messages.
        Converter<ResponseBody, APIResponse<CartResponse>> converter = RestClient.get(null).getRetrofit().responseBodyConverter(APIResponse.class, new Annotation[0]);

        try {
            return converter.convert(RestClient.errorBody(response));
        } catch (IOException e) {
            return new APIResponse<>();
        }
    }

    /**
     * Shows the flattened list with two row layouts chosen by each item's header flag;
     * getItemViewType and onCreateViewHolder must agree on the two type constants.
     */
    private class VendorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int HEADER_VIEW = 1;
        private static final int VENDOR_VIEW = 2;

        private LayoutInflater inflater;
        private List<VendorCityWise> vendors;

        public VendorAdapter(List<VendorCityWise> vendors) {
            this.inflater = LayoutInflater.from(getActivity());
            this.vendors = vendors;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == HEADER_VIEW) {
                View view = inflater.inflate(R.layout.city_country_header, parent, false);
                return new VendorHeaderViewHolder(view);
            } else if (viewType == VENDOR_VIEW) {
                View view = inflater.inflate(R.layout.vendor_city_wise_item, parent, false);
                return new VendorItemViewHolder(view);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // A header shows "City, Country" only when both are non-null. A null flag is passed to
            // the image loader as an empty string instead of null.
            VendorCityWise vendor = vendors.get(position);
            if (holder instanceof VendorHeaderViewHolder) {
                VendorHeaderViewHolder vendorHeaderViewHolder = (VendorHeaderViewHolder) holder;
                if (vendor.getCity() != null && vendor.getCountry() != null) {
                    vendorHeaderViewHolder.txtCityCountry.setText(vendor.getCity() + ", " + vendor.getCountry());
                }
                if (vendor.getCountryFlag() == null) {
                    imageLoadingController.loadImageVendorCountryFlag(vendorHeaderViewHolder.imgCountry, "");
                } else {
                    imageLoadingController.loadImageVendorCountryFlag(vendorHeaderViewHolder.imgCountry, vendor.getCountryFlag());
                }
            }

            if (holder instanceof VendorItemViewHolder) {
                VendorItemViewHolder vendorItemViewHolder = (VendorItemViewHolder) holder;
                if (vendor.getName() != null) {
                    vendorItemViewHolder.txtCategoryTypeName.setText(vendor.getName());
                }
                if (vendor.getDescription() != null) {
                    vendorItemViewHolder.txtCategoryTypeDesc.setText(vendor.getDescription());
                }
                if (vendor.getAvatar() != null) {
                    imageLoadingController.loadImageCategory(vendorItemViewHolder.imgCategoryType, vendor.getAvatar());
                }

                // The rating is always made visible and set. The favourite icon is filled or
                // outlined from the item's favourite flag, which handleFileSuccessResponse updates
                // before redrawing the row.
                vendorItemViewHolder.ratingView.setVisibility(View.VISIBLE);
                vendorItemViewHolder.ratingView.setRating(vendor.getRating());
                if (vendor.getFavourite()) {
                    vendorItemViewHolder.imgFavourite.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.favourite_vendor_filled));
                } else {
                    vendorItemViewHolder.imgFavourite.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.favourite_vendor));
                }
            }
        }

        @Override
        public int getItemCount() {
            return vendors.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Maps the item's header flag to HEADER_VIEW or VENDOR_VIEW.
            if (vendors.get(position).isHeader()) {
                return HEADER_VIEW;
            } else {
                return VENDOR_VIEW;
            }
        }

        private class VendorHeaderViewHolder extends RecyclerView.ViewHolder {
            private CircleImageView imgCountry;
            private TextView txtCityCountry;

            public VendorHeaderViewHolder(View itemView) {
                super(itemView);
                imgCountry = (CircleImageView) itemView.findViewById(R.id.imgCountry);
                txtCityCountry = (TextView) itemView.findViewById(R.id.txtCityCountry);
            }
        }

        /**
         * The share icon, the favourite icon and the whole row share one listener; onClick tells
         * them apart by view id, and any other id opens the vendor profile.
         */
        private class VendorItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private ImageView imgCategoryType, imgShare, imgFavourite;
            private TextView txtCategoryTypeName, txtCategoryTypeDesc;
            private RatingView ratingView;

            public VendorItemViewHolder(View itemView) {
                super(itemView);

                imgCategoryType = (ImageView) itemView.findViewById(R.id.imgCategoryType);
                txtCategoryTypeName = (TextView) itemView.findViewById(R.id.txtCategoryTypeName);
                txtCategoryTypeDesc = (TextView) itemView.findViewById(R.id.txtCategoryTypeDesc);

                imgShare = (ImageView) itemView.findViewById(R.id.imgShare);
                imgShare.setOnClickListener(this);

                imgFavourite = (ImageView) itemView.findViewById(R.id.imgFavourite);
                imgFavourite.setOnClickListener(this);

                ratingView = (RatingView) itemView.findViewById(R.id.ratingView);

                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.imgShare) {
                    // The shared text is the vendor name, its description and the app's share
                    // message, joined with CRLF line breaks.
                    String shareText = vendors.get(getLayoutPosition()).getName() + "\r\n" + vendors.get(getLayoutPosition()).getDescription() + "\r\n" + utils.getStringFromResourceId(R.string.share_mesg);
                    shareText(shareText);
                } else if (v.getId() == R.id.imgFavourite) {
                    // Only logged-in users can change favourites. The position and the inverted
                    // flag are stored before the request so the success handler knows which row to
                    // change; for example a favourite row sends false. Guests are sent to sign-up
                    // with "isNotLoggedIn" set to true.
                    if (SessionManager.get(getActivity()).isLoggedIn()) {
                        progressCustomDialogControllerPleaseWait.showDialog();
                        favouriteTappedPosition = getLayoutPosition();
                        favouriteTappedValue = !vendors.get(getLayoutPosition()).getFavourite();
                        callMarkFavourite(vendors.get(getLayoutPosition()).getId(), favouriteTappedValue);
                    } else {
                        Intent intent = new Intent(getContext(), SignUpActivity.class);
                        intent.putExtra("isNotLoggedIn", true);
                        getActivity().startActivity(intent);
                    }
                } else {
                    // The profile screen gets the vendor id, name and avatar as extras, read from
                    // the tapped row's current position.
                    Intent vendorItemIntent = new Intent(getActivity(), VendorProfileActivity.class);
                    vendorItemIntent.putExtra("vendor_Id", vendors.get(getLayoutPosition()).getId());
                    vendorItemIntent.putExtra("com.symevik.gomall.VENDOR_NAME", vendors.get(getLayoutPosition()).getName());
                    vendorItemIntent.putExtra("com.symevik.gomall.VENDOR_AVATAR", vendors.get(getLayoutPosition()).getAvatar());
                    startActivity(vendorItemIntent);
                }
            }
        }
    }
}
