/*
 * Shows the children of one category, either sub-categories or vendors grouped by city, for the
 * category id read from the host activity's intent. Every list request goes through
 * HomeDetailController with this fragment as its INetwork callback, and the type field of each
 * response decides which list is filled and which container the shared loading, empty and retry
 * helpers in Utils act on. Paging state is shared by both lists: pageIndex, sortBy, type and one
 * first-page flag per list, so a first page builds a new adapter and later pages are appended
 * after the trailing null loading row is removed. Favourite toggles bypass the controller, calling
 * RestClient directly and keeping the tapped position and requested value in fields until the
 * reply arrives.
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
import com.symevik.nazik.Interfaces.OnLoadMoreListener;
import com.symevik.nazik.R;
import com.symevik.nazik.activity.CategoryTypeActivity;
import com.symevik.nazik.activity.SignUpActivity;
import com.symevik.nazik.activity.VendorProductListActivity;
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
import com.symevik.nazik.rest.response.TypeCategoryResponse;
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

public class CategoryTypeFragment extends Fragment implements View.OnClickListener, INetwork<CategoryTypeResponse> {

    private RecyclerView recyclerViewCategoryType;
    /**
     * Intent extra key for the category id. onCreate reads it with a default of 0, and it is
     * written again when a child category or a vendor is opened, so the opened screen receives the
     * id.
     */
    public static final String CATEGORY_ID = "com.symevik.gomall.CATEGORY_ID";
    private int categoryId;
    public static final String CATEGORY_NAME = "com.symevik.gomall.CATEGORY_NAME";
    private CategoryTypeAdapter categoryAdapter;
    private VendorAdapter vendorAdapter;
    private ImageView imgClearText, imgFilter, imgClearTextVendor;
    private HomeDetailController homeDetailController;
    private ProgressCustomDialogController progressCustomDialogControllerPleaseWait;
    private SnackUtil snackUtil;
    private AVLoadingIndicatorView avloadingIndicatorView;
    private LinearLayout linearCategories, linearVendors;
    private LinearLayout linearHomeRetry;
    private TextView txtNoDataFound;
    private Button btnRetry;
    private RecyclerView recyclerViewVendors;
    private ExpandableRelativeLayout expandableLayoutFilter;
    private RadioGroup radioGroupFilter;
    private RadioButton radioName, radioNearby, radioRating;
    private ImageLoadingController imageLoadingController;
    private Utils utils;
    private boolean isArabic;
    private String locale;
    /**
     * One-based page number sent with every list request. Each fresh load resets it to 1, and each
     * onLoadMore adds one. Both lists share this counter, so switching between them continues from
     * whatever value the last request left.
     */
    private int pageIndex = 1;
    /**
     * Page size sent with every list and search request.
     */
    private int recordsLimit = 1000;
    /**
     * Sort key sent with list requests. initializeViews sets it to "nearby", and the filter radio
     * group changes it to "name", "nearby" or "rating"; category requests send it too.
     */
    private String sortBy;
    private double latitude;
    private double longitude;
    private String city;
    private String country;
    /**
     * False means the next category response is treated as a first page: an empty result shows the
     * no-data text, and a non-empty one builds a new adapter. setupCategoryTypeAdapter sets it to
     * true, so later responses are appended as extra pages.
     */
    private boolean isFirstPromotionCallMadeCategory = false;
    /**
     * Same role as the category flag, but for the vendor list; setupVendorsAdapter sets it, and
     * each fresh vendor load clears it.
     */
    private boolean isFirstPromotionCallMadeVendor = false;
    private ActionEditText edtSearch, edtSearchVendors;
    private RelativeLayout relativeSearchVendors;
    /**
     * Last list type reported by the server, starting as "category" before any response.
     * getLinearLayoutToShowHideWithType reads it to choose the container the loading and error
     * helpers act on.
     */
    private String type = "category";
    /**
     * Adapter position of the vendor whose favourite icon was tapped; it stays -1 until the first
     * tap. Together with favouriteTappedValue it holds the pending change until
     * handleFileSuccessResponse applies it to that row.
     */
    private int favouriteTappedPosition = -1;
    private boolean favouriteTappedValue = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id comes from the host activity's intent, not from fragment arguments, so it is 0
        // when the activity was started without the extra.
        categoryId = getActivity().getIntent().getIntExtra(CATEGORY_ID, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_category_type, container, false);
        // All views, listeners, helpers and the first network request are set up here, on every
        // onCreateView.
        initializeViews(rootView);
        return rootView;
    }

    private void initializeViews(View rootView) {
        // Both recycler views need a LinearLayoutManager, because the adapters' scroll listeners
        // cast the layout manager to that class.
        recyclerViewCategoryType = (RecyclerView) rootView.findViewById(R.id.recyclerViewCategoryType);
        recyclerViewCategoryType.setLayoutManager(new LinearLayoutManager(getActivity()));

        imgClearText = (ImageView) rootView.findViewById(R.id.imgClearText);
        // Clearing the category search returns at once when the box is already empty. Otherwise it
        // hides the keyboard, empties the box and reloads page 1 of the plain category list, but
        // only when onLoadDataInitialize returns true.
        imgClearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (utils.isEditTextNullOrEmpty(edtSearch)) {
                    return;
                }
                utils.hideSoftKeyboard(edtSearch);
                edtSearch.setText("");
                if (utils.onLoadDataInitialize(getLinearLayoutToShowHideWithType(),
                        avloadingIndicatorView, linearHomeRetry)) {
                    txtNoDataFound.setVisibility(View.GONE);
                    isFirstPromotionCallMadeCategory = false;
                    pageIndex = 1;
                    homeDetailController.callGetSubCategoriesOrVendors(categoryId, "category",
                            pageIndex, recordsLimit, sortBy, latitude, longitude, city, country, locale);
                }
            }
        });

        edtSearch = (ActionEditText) rootView.findViewById(R.id.edtSearch);
        // Only the IME search action is handled. Empty text shows a snackbar and returns false, so
        // the action is not consumed. Otherwise paging and the category first-page flag are reset
        // before callSearch, so the results rebuild the adapter instead of being appended.
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    utils.hideSoftKeyboard(edtSearch);
                    if (utils.isEditTextNullOrEmpty(edtSearch)) {
                        snackUtil.showSnackBarLongTime(linearCategories,
                                R.string.search_text_cannot_be_empty);
                        return false;
                    }
                    txtNoDataFound.setVisibility(View.GONE);
                    isFirstPromotionCallMadeCategory = false;
                    pageIndex = 1;
                    callSearch();
                    return true;
                }
                return false;
            }
        });

        // The clear icon starts hidden; the watcher below shows it as soon as the box holds any
        // text and hides it again when the box is empty.
        imgClearText.setVisibility(View.GONE);
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence.toString().length() == 0) {
                    imgClearText.setVisibility(View.GONE);
                } else {
                    imgClearText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        imgClearTextVendor = (ImageView) rootView.findViewById(R.id.imgClearTextVendor);
        // Vendor counterpart of the category clear button. It resets the vendor first-page flag
        // and page index, then sends the same "category" request that the first load uses, and the
        // server's type field decides which list the reply fills.
        imgClearTextVendor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (utils.isEditTextNullOrEmpty(edtSearchVendors)) {
                    return;
                }
                utils.hideSoftKeyboard(edtSearchVendors);
                edtSearchVendors.setText("");
                if (utils.onLoadDataInitialize(getLinearLayoutToShowHideWithType(), avloadingIndicatorView, linearHomeRetry)) {
                    txtNoDataFound.setVisibility(View.GONE);
                    isFirstPromotionCallMadeVendor = false;
                    pageIndex = 1;
                    homeDetailController.callGetSubCategoriesOrVendors(categoryId, "category",
                            pageIndex, recordsLimit, sortBy, latitude, longitude, city, country, locale);
                }
            }
        });

        edtSearchVendors = (ActionEditText) rootView.findViewById(R.id.edtSearchVendors);
        // Same flow as the category search box, but for vendors: it resets the vendor flag and
        // page index and calls callSearchVendors. The empty-text snackbar is still anchored on
        // linearCategories.
        edtSearchVendors.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    utils.hideSoftKeyboard(edtSearchVendors);
                    if (utils.isEditTextNullOrEmpty(edtSearchVendors)) {
                        snackUtil.showSnackBarLongTime(linearCategories,
                                R.string.search_text_cannot_be_empty);
                        return false;
                    }
                    txtNoDataFound.setVisibility(View.GONE);
                    isFirstPromotionCallMadeVendor = false;
                    pageIndex = 1;
                    callSearchVendors();
                    return true;
                }
                return false;
            }
        });

        imgClearTextVendor.setVisibility(View.GONE);
        edtSearchVendors.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence.toString().length() == 0) {
                    imgClearTextVendor.setVisibility(View.GONE);
                } else {
                    imgClearTextVendor.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Modal dialog shown while a favourite request is in flight. Every favourite reply handler
        // hides it again.
        progressCustomDialogControllerPleaseWait = new ProgressCustomDialogController(getActivity(), R.string.please_wait);

        relativeSearchVendors = (RelativeLayout) rootView.findViewById(R.id.relativeSearchVendors);
        linearCategories = (LinearLayout) rootView.findViewById(R.id.linearCategories);
        linearVendors = (LinearLayout) rootView.findViewById(R.id.linearVendors);
        avloadingIndicatorView = (AVLoadingIndicatorView) rootView.findViewById(R.id.avloadingIndicatorView);
        linearHomeRetry = (LinearLayout) rootView.findViewById(R.id.linearHomeRetry);
        txtNoDataFound = (TextView) rootView.findViewById(R.id.txtNoDataFound);
        btnRetry = (Button) rootView.findViewById(R.id.btnRetry);


        recyclerViewVendors = (RecyclerView) rootView.findViewById(R.id.recyclerViewVendors);
        recyclerViewVendors.setLayoutManager(new LinearLayoutManager(getActivity()));

        imgFilter = (ImageView) rootView.findViewById(R.id.imgFilter);
        imgFilter.setOnClickListener(this);

        expandableLayoutFilter = (ExpandableRelativeLayout) rootView.findViewById(R.id.expandableLayoutFilter);

        radioName = (RadioButton) rootView.findViewById(R.id.radioName);
        radioNearby = (RadioButton) rootView.findViewById(R.id.radioNearby);
        radioRating = (RadioButton) rootView.findViewById(R.id.radioRating);

        radioGroupFilter = (RadioGroup) rootView.findViewById(R.id.radioGroupFilter);
        radioGroupFilter.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Picking a sort option closes the filter panel first, then reloads the vendors
                // with the new sort order from page 1, replacing the list.
                expandableLayoutFilter.collapse();
                pageIndex = 1;
                isFirstPromotionCallMadeVendor = false;

                // Each branch stores its sort key and asks for type "vendor". For example, tapping
                // rating sends sortBy "rating" with pageIndex 1 and the vendor flag false, so the
                // reply rebuilds the vendor adapter from scratch.
                if (checkedId == radioName.getId()) {
                    sortBy = "name";
                    if (utils.onLoadDataInitialize(getLinearLayoutToShowHideWithType(), avloadingIndicatorView, linearHomeRetry)) {
                        homeDetailController.callGetSubCategoriesOrVendors(categoryId, "vendor", pageIndex, recordsLimit,
                                sortBy, latitude, longitude, city, country, locale);
                    }
                } else if (checkedId == radioNearby.getId()) {
                    sortBy = "nearby";
                    if (utils.onLoadDataInitialize(getLinearLayoutToShowHideWithType(), avloadingIndicatorView, linearHomeRetry)) {
                        homeDetailController.callGetSubCategoriesOrVendors(categoryId, "vendor", pageIndex, recordsLimit,
                                sortBy, latitude, longitude, city, country, locale);
                    }
                } else if (checkedId == radioRating.getId()) {
                    sortBy = "rating";
                    if (utils.onLoadDataInitialize(getLinearLayoutToShowHideWithType(), avloadingIndicatorView, linearHomeRetry)) {
                        homeDetailController.callGetSubCategoriesOrVendors(categoryId, "vendor", pageIndex, recordsLimit,
                                sortBy, latitude, longitude, city, country, locale);
                    }
                }

            }
        });

        // These helpers are created only after the listeners above are registered. That order
        // works because the listeners run after this method returns, but the first request below
        // needs utils and homeDetailController to exist already.
        imageLoadingController = new ImageLoadingController(getActivity());
        utils = new Utils(getActivity());
        // The stored session token is sent as a bearer token on every controller request made by
        // this fragment.
        AccessToken accessToken = new AccessToken("Bearer", (SessionManager.get(getActivity()).getAccessToken()));
        homeDetailController = new HomeDetailController<>(this, accessToken);
        snackUtil = new SnackUtil(getActivity());

        // The locale code sent to the server is "ar" when the session is set to Arabic and "en"
        // otherwise.
        isArabic = SessionManager.get(getActivity()).isArabic();
        if (isArabic) {
            locale = "ar";
        } else {
            locale = "en";
        }

        sortBy = "nearby";

        // If any step throws, for example when a stored coordinate is missing or not numeric, both
        // coordinates fall back to 0.0. City and country keep whatever was read before the
        // exception.
        try {
            city = SessionManager.get(getActivity()).getCity();
            country = SessionManager.get(getActivity()).getCountry();
            latitude = Double.parseDouble(SessionManager.get(getActivity()).getLatitude());
            longitude = Double.parseDouble(SessionManager.get(getActivity()).getLongitude());
        } catch (Exception e) {
            latitude = 0.0;
            longitude = 0.0;
            e.printStackTrace();
        }

        // The first load always asks for "category". The reply's type may still be "vendor", in
        // which case onResponse fills the vendor list instead.
        if (utils.onLoadDataInitialize(getLinearLayoutToShowHideWithType(), avloadingIndicatorView, linearHomeRetry)) {
            homeDetailController.callGetSubCategoriesOrVendors(categoryId, "category",
                    pageIndex, recordsLimit, sortBy, latitude, longitude, city, country, locale);
        }

        // Retry repeats the category request with the current page and sort key. callSearch and
        // callSearchVendors replace this listener, so after a search, retry repeats that search
        // instead.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utils.onLoadDataInitialize(getLinearLayoutToShowHideWithType(), avloadingIndicatorView, linearHomeRetry);
                homeDetailController.callGetSubCategoriesOrVendors(categoryId, "category",
                        pageIndex, recordsLimit, sortBy, latitude, longitude, city, country, locale);
            }
        });
    }

    /**
     * Search results come back through onResponse like any other list reply. The sort key is
     * always "nearby" here, whatever sortBy holds.
     */
    private void callSearch() {

        // While the request runs, the list and the search box are hidden and the categories
        // container stays visible; onResponse shows them again.
        if (utils.onLoadDataInitialize(linearCategories, avloadingIndicatorView, linearHomeRetry)) {
            linearCategories.setVisibility(View.VISIBLE);
            recyclerViewCategoryType.setVisibility(View.GONE);
            edtSearch.setVisibility(View.GONE);
            homeDetailController.callSearch(edtSearch.getText().toString(), "category", "nearby",
                    pageIndex, recordsLimit, latitude, longitude, city, country, locale);
        }

        // Retry is rebound so that a failed search is repeated with the same text, page and limit
        // instead of reloading the plain list.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utils.onLoadDataInitialize(linearCategories, avloadingIndicatorView, linearHomeRetry);
                linearCategories.setVisibility(View.VISIBLE);
                recyclerViewCategoryType.setVisibility(View.GONE);
                edtSearch.setVisibility(View.GONE);
                homeDetailController.callSearch(edtSearch.getText().toString(), "category", "nearby",
                        pageIndex, recordsLimit, latitude, longitude, city, country, locale);
            }
        });

    }


    /**
     * Vendor version of callSearch. It sends the vendor search text with type "vendor" and a fixed
     * "nearby" sort, and it rebinds retry to repeat this search.
     */
    private void callSearchVendors() {

        if (utils.onLoadDataInitialize(linearVendors, avloadingIndicatorView, linearHomeRetry)) {
            linearVendors.setVisibility(View.VISIBLE);
            recyclerViewVendors.setVisibility(View.GONE);
            edtSearchVendors.setVisibility(View.GONE);
            homeDetailController.callSearch(edtSearchVendors.getText().toString(), "vendor", "nearby",
                    pageIndex, recordsLimit, latitude, longitude, city, country, locale);
        }

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utils.onLoadDataInitialize(linearVendors, avloadingIndicatorView, linearHomeRetry);
                linearVendors.setVisibility(View.VISIBLE);
                recyclerViewVendors.setVisibility(View.GONE);
                edtSearchVendors.setVisibility(View.GONE);
                homeDetailController.callSearch(edtSearchVendors.getText().toString(), "vendor",
                        "nearby", pageIndex, recordsLimit, latitude, longitude, city, country, locale);
            }
        });

    }

    /**
     * Flattens the grouped reply into one list for the adapter: each city group becomes a header
     * row followed by its vendor rows, in reply order. For example, groups of 2 and 1 vendors give
     * 5 rows: header, vendor, vendor, header, vendor.
     */
    private List<VendorCityWise> populateVendorsAndHeadersFromResponse(List<TypeVendorListResponse> vendorListResponses) {
        List<VendorCityWise> vendors = new ArrayList<>();
        for (TypeVendorListResponse vendorListResponse : vendorListResponses) {

            VendorCityWise vendorHeader = new VendorCityWise();
            vendorHeader.setCity(vendorListResponse.getCity());
            vendorHeader.setCountry(vendorListResponse.getCountry());
            vendorHeader.setCountryFlag(vendorListResponse.getCountryFlag());
            vendorHeader.setHeader(true);
            vendors.add(vendorHeader);

            for (TypeVendorResponse typeVendorResponse : vendorListResponse.getVendors()) {
                VendorCityWise vendorCityWise = new VendorCityWise();
                vendorCityWise.setId(typeVendorResponse.getId());
                vendorCityWise.setName(typeVendorResponse.getName());
                vendorCityWise.setDescription(typeVendorResponse.getDescription());
                vendorCityWise.setFavourite(typeVendorResponse.getFavourite());
                vendorCityWise.setAvatar(typeVendorResponse.getAvatar());
                vendorCityWise.setRating(typeVendorResponse.getRating());
                vendorCityWise.setHeader(false);

                vendors.add(vendorCityWise);
            }

        }

        return vendors;
    }

    /**
     * Builds a fresh adapter, which also replaces the scroll listener. Load-more is wired only
     * when the first page has rows. onLoadMore appends a null row so the adapter shows a progress
     * item, then bumps pageIndex and requests the next vendor page.
     */
    private void setupVendorsAdapter(List<VendorCityWise> vendors) {
        vendorAdapter = new VendorAdapter(vendors);
        if (vendors.size() != 0) {
            vendorAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    vendorAdapter.vendors.add(null);
                    vendorAdapter.notifyItemInserted(vendorAdapter.vendors.size() - 1);
                    ++pageIndex;
                    homeDetailController.callGetSubCategoriesOrVendors(categoryId, "vendor",
                            pageIndex, recordsLimit, sortBy, latitude, longitude, city, country, locale);
                }
            });
        }

        recyclerViewVendors.setAdapter(vendorAdapter);
        // From here on, vendor replies are treated as extra pages until a fresh load clears this
        // flag.
        isFirstPromotionCallMadeVendor = true;
    }

    /**
     * Category version of setupVendorsAdapter. The list passed in becomes the adapter's own
     * backing list, and later pages are added to it directly.
     */
    private void setupCategoryTypeAdapter(List<TypeCategoryResponse> categories) {
        categoryAdapter = new CategoryTypeAdapter(categories);
        if (categories.size() != 0) {
            categoryAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // The null entry shows as the loading row. onResponse removes the last element
                    // before adding the new page, so this row must stay last.
                    categoryAdapter.categories.add(null);
                    categoryAdapter.notifyItemInserted(categoryAdapter.categories.size() - 1);
                    ++pageIndex;
                    homeDetailController.callGetSubCategoriesOrVendors(categoryId, "category",
                            pageIndex, recordsLimit, sortBy, latitude, longitude, city, country, locale);
                }
            });
        }
        recyclerViewCategoryType.setAdapter(categoryAdapter);
        isFirstPromotionCallMadeCategory = true;
    }

    /**
     * Only the filter icon is routed here; it toggles the sort panel open or closed.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgFilter) {
            if (expandableLayoutFilter.isExpanded()) {
                expandableLayoutFilter.collapse();
            } else {
                expandableLayoutFilter.expand();
            }
        }

    }

    /**
     * Replies that arrive after the fragment has detached are dropped, since the handlers below
     * need the activity for resources and helpers.
     */
    @Override
    public void onResponse(Response<APIResponse<CategoryTypeResponse>> response) {
        if (getActivity() == null) {
            return;
        }
        // When the reply has no response object, nothing changes, so any loading state set before
        // the request stays on screen.
        CategoryTypeResponse responseData = response.body().getResponse();
        if (responseData != null) {
            type = responseData.getType();

            // The server's type, not the request, decides the branch. The stored type also changes
            // the container returned by getLinearLayoutToShowHideWithType for every helper call
            // below.
            if (type.equals("category")) {

                List<TypeCategoryResponse> categoryResponses = responseData.getCategories();

                // On a first page, a null or empty list shows the no-categories text, hides the
                // list and keeps the search box visible, so the user can search again.
                if (!isFirstPromotionCallMadeCategory) {
                    if (categoryResponses == null) {
                        utils.onEmptyData(getLinearLayoutToShowHideWithType(), avloadingIndicatorView, linearHomeRetry);
                        txtNoDataFound.setVisibility(View.VISIBLE);
                        txtNoDataFound.setText(utils.getStringFromResourceId(R.string.no_categories_found));
                        linearCategories.setVisibility(View.VISIBLE);
                        recyclerViewCategoryType.setVisibility(View.GONE);
                        edtSearch.setVisibility(View.VISIBLE);
                        return;
                    } else if (categoryResponses.size() == 0) {
                        utils.onEmptyData(getLinearLayoutToShowHideWithType(), avloadingIndicatorView, linearHomeRetry);
                        txtNoDataFound.setText(utils.getStringFromResourceId(R.string.no_categories_found));
                        txtNoDataFound.setVisibility(View.VISIBLE);
                        linearCategories.setVisibility(View.VISIBLE);
                        recyclerViewCategoryType.setVisibility(View.GONE);
                        edtSearch.setVisibility(View.VISIBLE);
                        return;
                    } else {
                        txtNoDataFound.setVisibility(View.GONE);
                    }
                }

                // Reached for a non-empty first page or for any later page, including an empty
                // later page.
                utils.onDataReceived(getLinearLayoutToShowHideWithType(), avloadingIndicatorView, linearHomeRetry);
                linearCategories.setVisibility(View.VISIBLE);
                recyclerViewCategoryType.setVisibility(View.VISIBLE);
                edtSearch.setVisibility(View.VISIBLE);
                // On a later page, the last element is the null loading row added by onLoadMore.
                // Removing it and then notifying at the new size points at the removed index. For
                // example, with 20 rows plus the null row, index 20 is removed and notified.
                // Adding 20 more rows gives a size of 40, and the insert starts at 40 - 20 = 20.
                // setLoaded runs only when rows arrive, so an empty page leaves isLoading true and
                // no further pages are requested.
                if (isFirstPromotionCallMadeCategory) {
                    if (categoryResponses == null) {
                        categoryAdapter.categories.remove(categoryAdapter.categories.size() - 1);
                        categoryAdapter.notifyItemRemoved(categoryAdapter.categories.size());
                    } else if (categoryResponses.size() == 0) {
                        categoryAdapter.categories.remove(categoryAdapter.categories.size() - 1);
                        categoryAdapter.notifyItemRemoved(categoryAdapter.categories.size());
                    } else {
                        categoryAdapter.categories.remove(categoryAdapter.categories.size() - 1);
                        categoryAdapter.notifyItemRemoved(categoryAdapter.categories.size());

                        categoryAdapter.categories.addAll(categoryResponses);
                        categoryAdapter.notifyItemRangeInserted(categoryAdapter.categories.size() - categoryResponses.size(), categoryResponses.size());
                        categoryAdapter.setLoaded();
                    }
                } else {
                    setupCategoryTypeAdapter(categoryResponses);
                }
            } else if (type.equals("vendor")) {
                // The vendor branch mirrors the category one. It also hides the vendor search bar
                // on an empty first page and shows it once vendors exist.
                List<TypeVendorListResponse> vendorListResponseList = responseData.getVendorsList();

                if (!isFirstPromotionCallMadeVendor) {
                    if (vendorListResponseList == null) {
                        utils.onEmptyData(getLinearLayoutToShowHideWithType(), avloadingIndicatorView, linearHomeRetry);
                        txtNoDataFound.setVisibility(View.VISIBLE);
                        txtNoDataFound.setText(utils.getStringFromResourceId(R.string.no_vendors_found));
                        linearVendors.setVisibility(View.VISIBLE);
                        recyclerViewVendors.setVisibility(View.GONE);
                        edtSearchVendors.setVisibility(View.VISIBLE);
                        relativeSearchVendors.setVisibility(View.GONE);
                        return;
                    } else if (vendorListResponseList.size() == 0) {
                        utils.onEmptyData(getLinearLayoutToShowHideWithType(), avloadingIndicatorView, linearHomeRetry);
                        txtNoDataFound.setVisibility(View.VISIBLE);
                        txtNoDataFound.setText(utils.getStringFromResourceId(R.string.no_vendors_found));
                        linearVendors.setVisibility(View.VISIBLE);
                        recyclerViewVendors.setVisibility(View.GONE);
                        edtSearchVendors.setVisibility(View.VISIBLE);
                        relativeSearchVendors.setVisibility(View.GONE);
                        return;
                    } else {
                        txtNoDataFound.setVisibility(View.GONE);
                        relativeSearchVendors.setVisibility(View.VISIBLE);
                    }
                }

                utils.onDataReceived(getLinearLayoutToShowHideWithType(), avloadingIndicatorView, linearHomeRetry);
                linearVendors.setVisibility(View.VISIBLE);
                recyclerViewVendors.setVisibility(View.VISIBLE);
                edtSearchVendors.setVisibility(View.VISIBLE);
                // As with categories, the trailing null row is removed before the new page is
                // added. Each page is flattened on its own, so its city headers are added again
                // even when a city already appears above. setLoaded is again called only when rows
                // arrive.
                if (isFirstPromotionCallMadeVendor) {
                    if (vendorListResponseList == null) {
                        vendorAdapter.vendors.remove(vendorAdapter.vendors.size() - 1);
                        vendorAdapter.notifyItemRemoved(vendorAdapter.vendors.size());
                    } else if (vendorListResponseList.size() == 0) {
                        vendorAdapter.vendors.remove(vendorAdapter.vendors.size() - 1);
                        vendorAdapter.notifyItemRemoved(vendorAdapter.vendors.size());
                    } else {
                        vendorAdapter.vendors.remove(vendorAdapter.vendors.size() - 1);
                        vendorAdapter.notifyItemRemoved(vendorAdapter.vendors.size());

                        List<VendorCityWise> page = populateVendorsAndHeadersFromResponse(vendorListResponseList);
                        vendorAdapter.vendors.addAll(page);
                        vendorAdapter.notifyItemRangeInserted(vendorAdapter.vendors.size() - page.size(), page.size());
                        vendorAdapter.setLoaded();
                    }
                } else {
                    // A first vendor page, or the first one after a sort change or a fresh load,
                    // replaces the adapter and its scroll listener.
                    setupVendorsAdapter(populateVendorsAndHeadersFromResponse(vendorListResponseList));
                }

            }

        }

    }

    @Override
    public void onError(Response<APIResponse<CategoryTypeResponse>> response) {
        if (getActivity() == null) {
            return;
        }
        // The error body is read as the raw APIResponse, and the first message in its list is
        // shown in the retry area.
        APIResponse errorResponse = homeDetailController.parseError(response);
        // Only the first message is used. When its lowercase form contains the un_auth string
        // resource, a toast is shown and the session is logged out, after the error has already
        // been shown in the retry area.
        ErrorResponse errors = errorResponse.getErrorResponse();
        utils.onErrorReceived(getLinearLayoutToShowHideWithType(), avloadingIndicatorView, linearHomeRetry, String.valueOf(errors.getMessage().get(0)));

        if (errors.getMessage().get(0).toLowerCase().contains(getResources().getString(R.string.un_auth))) {
            new ToastUtil(getActivity()).showToastLongTime(R.string.unauthorized_request);
            SessionManager.get(getActivity()).logoutUser();
        }

    }

    @Override
    public void onNullResponse() {
        if (getActivity() == null) {
            return;
        }
        // Reached when the controller reports a reply without content; the generic null-response
        // text is shown in the retry area.
        utils.onErrorReceived(getLinearLayoutToShowHideWithType(), avloadingIndicatorView, linearHomeRetry, utils.getStringFromResourceId(R.string.response_null));
    }

    @Override
    public void onFailure(Throwable t) {
        if (getActivity() == null) {
            return;
        }
        // The message depends on connectivity at the moment of failure: offline gets the internet
        // message, anything else gets the generic one.
        if (!utils.isInternetAvailable()) {
            utils.onErrorReceived(getLinearLayoutToShowHideWithType(), avloadingIndicatorView, linearHomeRetry,
                    utils.getStringFromResourceId(R.string.please_check_internet_connection));
        } else {
            utils.onErrorReceived(getLinearLayoutToShowHideWithType(), avloadingIndicatorView, linearHomeRetry,
                    utils.getStringFromResourceId(R.string.something_went_wrong));
        }
        t.printStackTrace();
    }

    /**
     * Picks the container the Utils loading, empty and error helpers show or hide. Any type other
     * than "vendor", including the initial "category", maps to the categories container.
     */
    private View getLinearLayoutToShowHideWithType() {
        if (type.equals("category")) {
            return linearCategories;
        } else if (type.equals("vendor")) {
            return linearVendors;
        } else {
            return linearCategories;
        }
    }

    /**
     * Category rows plus a trailing null row used as the loading spinner. It is built again for
     * each first page, and each build replaces the scroll listener of the one before.
     */
    private class CategoryTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private LayoutInflater inflater;
        private List<TypeCategoryResponse> categories;
        /**
         * View types used by getItemViewType: a null entry is the loading row, and every other
         * entry is a category row.
         */
        private final int VIEW_TYPE_ITEM = 0;
        private final int VIEW_TYPE_LOADING = 1;
        private OnLoadMoreListener mOnLoadMoreListener;

        /**
         * Set by the scroll listener when it asks for more and cleared by setLoaded. While it is
         * true, further scrolling does not request another page.
         */
        private boolean isLoading;
        /**
         * Load-more fires when the last visible position is within this many rows of the end. For
         * example, with 30 items and row 25 the last visible, 30 <= 25 + 5, so the next page is
         * requested.
         */
        private int visibleThreshold = 5;
        private int lastVisibleItem, totalItemCount;

        public CategoryTypeAdapter(List<TypeCategoryResponse> categories) {
            inflater = LayoutInflater.from(getActivity());
            this.categories = categories;
            // Any earlier scroll listener is cleared first, so only the newest adapter triggers
            // load-more. The layout manager is captured once here, when the adapter is built.
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerViewCategoryType.getLayoutManager();
            recyclerViewCategoryType.clearOnScrollListeners();
            recyclerViewCategoryType.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (mOnLoadMoreListener != null) {
                            mOnLoadMoreListener.onLoadMore();
                        }
                        // The flag is set even when no load-more listener was given, as happens
                        // for an empty first page, so such an adapter never fires again.
                        isLoading = true;
                    }
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_ITEM) {
                View itemView = inflater.inflate(R.layout.category_type_item, parent, false);
                return new CategoryTypeViewHolder(itemView);
            } else if (viewType == VIEW_TYPE_LOADING) {
                View itemView = inflater.inflate(R.layout.layout_progress_bar_product, parent, false);
                return new LoadingViewHolder(itemView);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The entry is read before the holder type is checked; for the loading row it is null
            // but is not used.
            TypeCategoryResponse object = categories.get(position);
            if (holder instanceof CategoryTypeViewHolder) {

                CategoryTypeViewHolder categoryTypeViewHolder = (CategoryTypeViewHolder) holder;

                if (object.getName() != null)
                    categoryTypeViewHolder.txtCategoryTypeName.setText(object.getName());
                if (object.getDescription() != null)
                    categoryTypeViewHolder.txtCategoryTypeDesc.setText(object.getDescription());

                // The avatar is loaded only when the category has one.
                if (object.getAvatar() != null) {
                    imageLoadingController.loadImageCategory(categoryTypeViewHolder.imgCategoryType, object.getAvatar());
                }

            }

        }

        public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
            this.mOnLoadMoreListener = onLoadMoreListener;
        }

        @Override
        public int getItemViewType(int position) {
            // Only the null placeholder added by onLoadMore yields the loading layout.
            return categories.get(position) == null ? VIEW_TYPE_LOADING :
                    VIEW_TYPE_ITEM;
        }

        @Override
        public int getItemCount() {
            // A null backing list reports zero rows instead of failing.
            return categories == null ? 0 : categories.size();
        }

        public void setLoaded() {
            isLoading = false;
        }

        public class LoadingViewHolder extends RecyclerView.ViewHolder {

            public AVLoadingIndicatorView avLoadingIndicatorView;

            public LoadingViewHolder(View itemView) {
                super(itemView);
            }
        }

        private class CategoryTypeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private ImageView imgCategoryType;
            private TextView txtCategoryTypeName;
            private TextView txtCategoryTypeDesc;

            public CategoryTypeViewHolder(View itemView) {
                super(itemView);
                imgCategoryType = (ImageView) itemView.findViewById(R.id.imgCategoryType);
                txtCategoryTypeName = (TextView) itemView.findViewById(R.id.txtCategoryTypeName);
                txtCategoryTypeDesc = (TextView) itemView.findViewById(R.id.txtCategoryTypeDesc);
                itemView.setOnClickListener(this);
            }

            /**
             * A tapped sub-category opens CategoryTypeActivity again with the child's id and name,
             * so the same screen is shown one level deeper. getLayoutPosition maps the row back to
             * its entry in categories.
             */
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CategoryTypeActivity.class);
                intent.putExtra(CATEGORY_ID, categories.get(getLayoutPosition()).getId());
                intent.putExtra(CATEGORY_NAME, categories.get(getLayoutPosition()).getName());
                startActivity(intent);
            }
        }
    }

    private class VendorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private LayoutInflater inflater;
        private List<VendorCityWise> vendors;
        /**
         * Headers and vendor rows use their own view-type values, and null entries use
         * VIEW_TYPE_LOADING.
         */
        private final int VIEW_TYPE_ITEM = 0;
        private final int VIEW_TYPE_LOADING = 1;
        private final int HEADER_VIEW = 3;
        private final int VENDOR_VIEW = 4;
        private OnLoadMoreListener mOnLoadMoreListener;

        private boolean isLoading;
        private int visibleThreshold = 5;
        private int lastVisibleItem, totalItemCount;

        /**
         * Same scroll-driven paging as CategoryTypeAdapter, with the same threshold of 5. It
         * clears earlier listeners on the vendor list before adding its own.
         */
        public VendorAdapter(List<VendorCityWise> vendors) {
            inflater = LayoutInflater.from(getActivity());
            this.vendors = vendors;
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerViewVendors.getLayoutManager();
            recyclerViewVendors.clearOnScrollListeners();
            recyclerViewVendors.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (mOnLoadMoreListener != null) {
                            mOnLoadMoreListener.onLoadMore();
                        }
                        isLoading = true;
                    }
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == HEADER_VIEW) {
                View itemView = inflater.inflate(R.layout.city_country_header, parent, false);
                return new VendorHeaderViewHolder(itemView);
            } else if (viewType == VENDOR_VIEW) {
                View itemView = inflater.inflate(R.layout.vendor_city_wise_item, parent, false);
                return new VendorItemViewHolder(itemView);
            } else if (viewType == VIEW_TYPE_LOADING) {
                View itemView = inflater.inflate(R.layout.layout_progress_bar_product, parent, false);
                return new LoadingViewHolder(itemView);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // One backing list holds headers, vendors and the null loading row; the holder type
            // chosen by getItemViewType decides which fields are read.
            VendorCityWise object = vendors.get(position);
            if (holder instanceof VendorHeaderViewHolder) {

                VendorHeaderViewHolder headerViewHolder = (VendorHeaderViewHolder) holder;

                // The city label is set only when both city and country are present.
                if (object.getCity() != null && object.getCountry() != null) {
                    headerViewHolder.txtCityCountry.setText(object.getCity() + ", " + object.getCountry());
                }

                // A missing flag still goes through the image loader, with an empty string in
                // place of a path.
                if (object.getCountryFlag() == null) {
                    imageLoadingController.loadImageVendorCountryFlag(headerViewHolder.imgCountry, "");
                } else {
                    imageLoadingController.loadImageVendorCountryFlag(headerViewHolder.imgCountry, object.getCountryFlag());
                }

            }

            if (holder instanceof VendorItemViewHolder) {

                VendorItemViewHolder vendorItemViewHolder = (VendorItemViewHolder) holder;

                if (object.getName() != null)
                    vendorItemViewHolder.txtCategoryTypeName.setText(object.getName());
                if (object.getDescription() != null)
                    vendorItemViewHolder.txtCategoryTypeDesc.setText(object.getDescription());

                if (object.getAvatar() != null) {
                    imageLoadingController.loadImageCategory(vendorItemViewHolder.imgCategoryType, object.getAvatar());
                }

                //rating
                vendorItemViewHolder.ratingView.setVisibility(View.VISIBLE);
                // The rating view is made visible on every bind before the vendor's rating is
                // applied.
                vendorItemViewHolder.ratingView.setRating(object.getRating());

                //favourite
                if (object.getFavourite()) {
                    vendorItemViewHolder.imgFavourite.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.favourite_vendor_filled));
                } else {
                    vendorItemViewHolder.imgFavourite.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.favourite_vendor));
                }

            }
        }

        public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
            this.mOnLoadMoreListener = onLoadMoreListener;
        }

        @Override
        public int getItemViewType(int position) {
            // Null is checked first, because the loading placeholder has no header flag to read.
            if (vendors.get(position) == null) {
                return VIEW_TYPE_LOADING;
            } else if (vendors.get(position).isHeader()) {
                return HEADER_VIEW;
            } else {
                return VENDOR_VIEW;
            }
        }

        @Override
        public int getItemCount() {
            // A null backing list reports zero rows.
            return vendors == null ? 0 : vendors.size();
        }

        public void setLoaded() {
            isLoading = false;
        }

        public class LoadingViewHolder extends RecyclerView.ViewHolder {

            public AVLoadingIndicatorView avLoadingIndicatorView;

            public LoadingViewHolder(View itemView) {
                super(itemView);
            }
        }

        private class VendorItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private ImageView imgCategoryType;
            private ImageView imgShare;
            private ImageView imgFavourite;
            private TextView txtCategoryTypeName;
            private TextView txtCategoryTypeDesc;
            private RatingView ratingView;

            public VendorItemViewHolder(View itemView) {
                super(itemView);
                imgCategoryType = (ImageView) itemView.findViewById(R.id.imgCategoryType);
                imgShare = (ImageView) itemView.findViewById(R.id.imgShare);
                imgShare.setOnClickListener(this);
                imgFavourite = (ImageView) itemView.findViewById(R.id.imgFavourite);
                imgFavourite.setOnClickListener(this);
                txtCategoryTypeName = (TextView) itemView.findViewById(R.id.txtCategoryTypeName);
                txtCategoryTypeDesc = (TextView) itemView.findViewById(R.id.txtCategoryTypeDesc);
                ratingView = (RatingView) itemView.findViewById(R.id.ratingView);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {

                // Share, favourite and row taps all come here and are told apart by view id. The
                // share text is the name, the description and a fixed string resource, each on its
                // own CRLF-separated line.
                if (v.getId() == R.id.imgShare) {
                    String shareText = vendors.get(getLayoutPosition()).getName() + "\r\n" + vendors.get(getLayoutPosition()).getDescription() +
                            "\r\n" + utils.getStringFromResourceId(R.string.share_mesg);
                    shareText(shareText);
                } else if (v.getId() == R.id.imgFavourite) {

                    // Logged-in users get the please-wait dialog while the opposite of the current
                    // favourite value is sent. Position and value are stored in fields so the
                    // success handler can update that row. Other users are sent to SignUpActivity
                    // with isNotLoggedIn set.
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
                    // Any other tap opens the vendor's product list with the vendor's name and id
                    // and this screen's category id.
                    Intent intent = new Intent(getActivity(), VendorProductListActivity.class);
                    intent.putExtra("com.symevik.gomall.VENDOR_NAME", vendors.get(getLayoutPosition()).getName());
                    intent.putExtra("com.symevik.gomall.VENDOR_ID", vendors.get(getLayoutPosition()).getId());
                    intent.putExtra(CATEGORY_ID, categoryId);
                    startActivity(intent);
                }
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

    }

    /**
     * Opens the system share chooser with plain text.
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
     * Builds a fourteen-entry list that alternates the same two category objects, so repeated
     * entries share instances. Descriptions come from a string resource.
     */
    private List<TypeCategoryResponse> getCategoriesShirts() {
        List<TypeCategoryResponse> responses = new ArrayList<>();

        TypeCategoryResponse categoryResponseOne = new TypeCategoryResponse();
        categoryResponseOne.setAvatar("http://thumbnail.image.rakuten.co.jp/@0_mall/golden-state/cabinet/shohin19/t07091606m.jpg?_ex=128x128");
        categoryResponseOne.setName("Shirts");
        categoryResponseOne.setDescription(utils.getStringFromResourceId(R.string.lorem_ipsum_short_extra));

        TypeCategoryResponse categoryResponseTwo = new TypeCategoryResponse();
        categoryResponseTwo.setAvatar("http://d2yvv3u95ss8wj.cloudfront.net/media/catalog/product/cache/1/small_image/256x/9df78eab33525d08d6e5fb8d27136e95/6/1/61856_reno102r.jpg");
        categoryResponseTwo.setName("Trousers");
        categoryResponseTwo.setDescription(utils.getStringFromResourceId(R.string.lorem_ipsum_short_extra));

        responses.add(categoryResponseOne);
        responses.add(categoryResponseTwo);
        responses.add(categoryResponseOne);
        responses.add(categoryResponseTwo);
        responses.add(categoryResponseOne);
        responses.add(categoryResponseTwo);
        responses.add(categoryResponseOne);
        responses.add(categoryResponseTwo);
        responses.add(categoryResponseOne);
        responses.add(categoryResponseTwo);
        responses.add(categoryResponseOne);
        responses.add(categoryResponseTwo);
        responses.add(categoryResponseOne);
        responses.add(categoryResponseTwo);

        return responses;
    }

    /**
     * Same pattern as getCategoriesShirts, with two other category objects repeated seven times
     * each.
     */
    private List<TypeCategoryResponse> getCategoriesFashion() {
        List<TypeCategoryResponse> responses = new ArrayList<>();

        TypeCategoryResponse categoryResponseOne = new TypeCategoryResponse();
        categoryResponseOne.setAvatar("https://u.bandpagecdn.net/rootmusic-images/0/0/0/1444850821/large.jpg");
        categoryResponseOne.setName("Men's Fashion");
        categoryResponseOne.setDescription(utils.getStringFromResourceId(R.string.lorem_ipsum_short_extra));

        TypeCategoryResponse categoryResponseTwo = new TypeCategoryResponse();
        categoryResponseTwo.setAvatar("https://66.media.tumblr.com/avatar_9c3c68df4cd1_128.png");
        categoryResponseTwo.setName("Women's Fashion");
        categoryResponseTwo.setDescription(utils.getStringFromResourceId(R.string.lorem_ipsum_short_extra));

        responses.add(categoryResponseOne);
        responses.add(categoryResponseTwo);
        responses.add(categoryResponseOne);
        responses.add(categoryResponseTwo);
        responses.add(categoryResponseOne);
        responses.add(categoryResponseTwo);
        responses.add(categoryResponseOne);
        responses.add(categoryResponseTwo);
        responses.add(categoryResponseOne);
        responses.add(categoryResponseTwo);
        responses.add(categoryResponseOne);
        responses.add(categoryResponseTwo);
        responses.add(categoryResponseOne);
        responses.add(categoryResponseTwo);

        return responses;
    }

    /************************************
     * Mark vendor favourite on the server
     ***************************************/
    public void callMarkFavourite(final int vendorId, final boolean favourite) {
        // Each call builds its own RestClient from the current session token instead of using
        // homeDetailController. The request runs asynchronously, and its callbacks hide the dialog
        // shown by the tap.
        AccessToken accessToken = new AccessToken(
                "Bearer",
                SessionManager.get(getActivity()).getAccessToken());

        RestClient restClient = RestClient.get(accessToken);

        Call<APIResponse<CartResponse>> call = restClient.getApiService().markVendorFavourite(vendorId, favourite, locale);
        call.enqueue(new Callback<APIResponse<CartResponse>>() {
            @Override
            public void onResponse(Call<APIResponse<CartResponse>> call, Response<APIResponse<CartResponse>> response) {
                // Routing: a null response or a null body goes to the null handler. A successful
                // reply whose status is true goes to the success handler. Both a false status and
                // an unsuccessful HTTP reply go to the error handler.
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
                // Failures hide the dialog and show a snackbar, choosing the connectivity or
                // generic message in the same way as onFailure above.
                progressCustomDialogControllerPleaseWait.hideDialog();
                if (!utils.isInternetAvailable()) {
                    snackUtil.showSnackBarLongTime(recyclerViewCategoryType,
                            utils.getStringFromResourceId(R.string.please_check_internet_connection));
                } else {
                    snackUtil.showSnackBarLongTime(recyclerViewCategoryType,
                            utils.getStringFromResourceId(R.string.something_went_wrong));
                }
                t.printStackTrace();
            }
        });
    }

    /**
     * Applies the pending toggle only to the row stored at tap time, by setting its favourite
     * value and asking the adapter to rebind that one row.
     */
    private void handleFileSuccessResponse(Response<APIResponse<CartResponse>> response) {
        if (getActivity() == null) {
            return;
        }
        progressCustomDialogControllerPleaseWait.hideDialog();
        if (response.body().getStatus()) {
            vendorAdapter.vendors.get(favouriteTappedPosition).setFavourite(favouriteTappedValue);
            vendorAdapter.notifyItemChanged(favouriteTappedPosition);
        }
    }

    /**
     * A readable error shows its first message as a snackbar and again as a toast. When that
     * message contains the un_auth resource text, the unauthorized toast is shown instead and the
     * session is logged out. When nothing can be parsed, only the dialog is hidden.
     */
    private void handleFileErrorResponse(Response<APIResponse<CartResponse>> response) {
        if (getActivity() == null) {
            return;
        }
        progressCustomDialogControllerPleaseWait.hideDialog();
        APIResponse errorResponse = parseImageError(response);
        ErrorResponse errors = errorResponse.getErrorResponse();
        if (errors != null) {

            snackUtil.showSnackBarLongTime(recyclerViewCategoryType, String.valueOf(errors.getMessage().get(0)));

            String error = errors.getMessage().get(0);
            if (error.toLowerCase().contains(getResources().getString(R.string.un_auth))) {
                new ToastUtil(getActivity()).showToastLongTime(R.string.unauthorized_request);
                SessionManager.get(getActivity()).logoutUser();
            } else {
                new ToastUtil(getActivity()).showToastLongTime(error);
            }

        }
    }

    /**
     * Hides the dialog and shows the null-response message when the favourite reply has no
     * content.
     */
    private void handleFileNullResponse() {
        if (getActivity() == null) {
            return;
        }
        progressCustomDialogControllerPleaseWait.hideDialog();
        snackUtil.showSnackBarLongTime(recyclerViewCategoryType,
                utils.getStringFromResourceId(R.string.response_null));
    }

    /**********
     * Parse the errors
     ************************/
    public APIResponse<CartResponse> parseImageError(Response<?> response) {
        // The error body is converted with the APIResponse converter from a RestClient built
        // without a token. When conversion throws IOException, an empty APIResponse is returned,
        // so the caller sees a null error response and skips the message.
        Converter<ResponseBody, APIResponse> converter = RestClient.get(null).getRetrofit().responseBodyConverter(APIResponse.class, new Annotation[0]);
        APIResponse<CartResponse> error;
        try {
            error = converter.convert(RestClient.errorBody(response));
        } catch (IOException e) {
            return new APIResponse<>();
        }
        return error;
    }
}
