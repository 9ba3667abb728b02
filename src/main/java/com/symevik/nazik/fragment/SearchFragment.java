/*
 * Takes a search text and a search type, sends a single search request with the session's location
 * and language, and opens a result screen chosen from the reply. initializeViews wires the views,
 * keeps searchType in step with the radio buttons, and reads city, country, coordinates and locale
 * from the session once. onClick toggles the advanced panel, opens the full vendor list, or checks
 * the text and calls HomeDetailController.callSearch while a please-wait dialog is showing. The
 * controller answers through onResponse, onError, onNullResponse or onFailure. These hide the
 * dialog, report problems in a snackbar or toast, or start ProductsActivity,
 * CategoryTypeSearchActivity or VendorCityWiseActivity with the results as a parcelable list.
 */
package com.symevik.nazik.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.symevik.nazik.R;
import com.symevik.nazik.activity.CategoryTypeSearchActivity;
import com.symevik.nazik.activity.ProductsActivity;
import com.symevik.nazik.activity.VendorCityWiseActivity;
import com.symevik.nazik.controller.HomeDetailController;
import com.symevik.nazik.controller.ProgressCustomDialogController;
import com.symevik.nazik.rest.INetwork;
import com.symevik.nazik.rest.request.AccessToken;
import com.symevik.nazik.rest.response.APIResponse;
import com.symevik.nazik.rest.response.CategoryTypeResponse;
import com.symevik.nazik.rest.response.ErrorResponse;
import com.symevik.nazik.rest.response.TypeCategoryResponse;
import com.symevik.nazik.rest.response.TypeVendorListResponse;
import com.symevik.nazik.util.ActionEditText;
import com.symevik.nazik.util.SessionManager;
import com.symevik.nazik.util.SnackUtil;
import com.symevik.nazik.util.ToastUtil;
import com.symevik.nazik.util.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Search screen. The advanced panel chooses a search type, and results are passed to the
 * screen of their type as a parcelable list.
 */
public class SearchFragment extends Fragment implements View.OnClickListener,INetwork<CategoryTypeResponse>{
    private TextView txtAdvancedSearch;
    private ExpandableRelativeLayout expandableLayoutAdvancedSearch;
    private RelativeLayout relativeViewAllVendors;
    private ActionEditText edtSearch;
    private Button btnSearch;
    private RadioButton radioVendor;
    private RadioButton radioProduct;
    private RadioButton radioCategory;
    /**
     * Starts as "product". The radio group changes it, and collapsing the advanced panel resets it
     * to "product".
     */
    private String searchType = "product";
    private RadioGroup radioGroupVendorProductCategory;
    /**
     * Each search sends page 1 with a limit of 1000, so a single request returns up to 1000
     * results. This screen does no paging.
     */
    private int page = 1;
    private int limit = 1000;
    private HomeDetailController homeDetailController;
    private ProgressCustomDialogController progressCustomDialogControllerPleaseWait;
    private SnackUtil snackUtil;
    private Utils utils;
    /**
     * These location and language values are read once in initializeViews and reused for every
     * search made from this view.
     */
    private boolean isArabic;
    private String locale;
    private String city;
    private String country;
    private double latitude;
    private double longitude;

    public SearchFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        initializeViews(view);
        return view;
    }

    private void initializeViews(View view) {
        utils = new Utils(getActivity());
        txtAdvancedSearch = (TextView) view.findViewById(R.id.txtAdvancedSearch);
        txtAdvancedSearch.setOnClickListener(this);
        txtAdvancedSearch.setPaintFlags(txtAdvancedSearch.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txtAdvancedSearch.setText(utils.getStringFromResourceId(R.string.advanced_search));
        expandableLayoutAdvancedSearch = (ExpandableRelativeLayout) view.findViewById(R.id.expandableLayoutAdvancedSearch);
        relativeViewAllVendors = (RelativeLayout) view.findViewById(R.id.relativeViewAllVendors);
        relativeViewAllVendors.setOnClickListener(this);
        edtSearch=(ActionEditText)view.findViewById(R.id.edtSearch);
        btnSearch=(Button)view.findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(this);
        radioVendor=(RadioButton)view.findViewById(R.id.radioVendor);
        radioProduct=(RadioButton) view.findViewById(R.id.radioProduct);
        radioCategory=(RadioButton) view.findViewById(R.id.radioCategory);
        radioGroupVendorProductCategory=(RadioGroup) view.findViewById(R.id.radioGroupVendorProductCategory);
        // A checked id that matches none of the three buttons leaves searchType unchanged.
        radioGroupVendorProductCategory.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId==radioVendor.getId()){
                    searchType = "vendor";
                }
                if (checkedId==radioProduct.getId()){
                    searchType = "product";
                }
                if (checkedId==radioCategory.getId()){
                    searchType = "category";
                }
            }
        });
        progressCustomDialogControllerPleaseWait = new ProgressCustomDialogController(getActivity(),R.string.please_wait);
        utils = new Utils(getActivity());
        // The controller gets this fragment as its listener, so search replies come back to the
        // callbacks below.
        AccessToken accessToken = new AccessToken("Bearer", SessionManager.get(getActivity()).getAccessToken());
        homeDetailController = new HomeDetailController(this,accessToken);
        snackUtil = new SnackUtil(getActivity());
        isArabic = SessionManager.get(getActivity()).isArabic();
        if (isArabic) {
            locale = "ar";
        } else {
            locale = "en";
        }
        // city and country are read before the coordinates. If parsing latitude or longitude
        // throws, they keep their values and both coordinates fall back to 0.0, even one that had
        // parsed.
        try {
            city = SessionManager.get(getActivity()).getCity();
            country= SessionManager.get(getActivity()).getCountry();
            latitude = Double.parseDouble(SessionManager.get(getActivity()).getLatitude());
            longitude = Double.parseDouble(SessionManager.get(getActivity()).getLongitude());

        } catch (Exception e) {
            latitude = 0.0;
            longitude = 0.0;
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtAdvancedSearch: {
                // Collapsing returns to a product search, but the radio buttons keep their checked
                // state. Expanding reads the checked button again, so the earlier choice comes
                // back. With no button checked, searchType stays as it was.
                if (expandableLayoutAdvancedSearch.isExpanded()) {
                    expandableLayoutAdvancedSearch.collapse();
                    searchType="product";
                    txtAdvancedSearch.setPaintFlags(txtAdvancedSearch.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    txtAdvancedSearch.setText(utils.getStringFromResourceId(R.string.advanced_search));

                } else {
                    expandableLayoutAdvancedSearch.expand();
                    txtAdvancedSearch.setPaintFlags(txtAdvancedSearch.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    txtAdvancedSearch.setText(utils.getStringFromResourceId(R.string.basic_search));
                    if (radioProduct.isChecked()) {
                        searchType = "product";
                    } else if (radioCategory.isChecked()) {
                        searchType = "category";
                    } else if (radioVendor.isChecked()) {
                        searchType = "vendor";
                    }
                }
            }
            break;
            // Opens the full vendor list with IS_FROM_SEARCH false and no vendor extras. The
            // search-result path in onResponse sets that flag to true.
            case R.id.relativeViewAllVendors: {
                Intent allVendorsIntent = new Intent(getActivity(), VendorCityWiseActivity.class);
                allVendorsIntent.putExtra("com.symevik.gomall.IS_FROM_SEARCH", false);
                startActivity(allVendorsIntent);
            }

            break;
            case R.id.btnSearch: {
                // An empty field shows a snackbar and sends nothing.
                if (utils.isEditTextNullOrEmpty(edtSearch)) {
                    snackUtil.showSnackBarLongTime(edtSearch,R.string.search_text_cannot_be_empty);
                    return;
                } else {
                    // The type is the one chosen by the radio buttons; the scope is "nearby".
                    homeDetailController.callSearch(edtSearch.getText().toString(), searchType,
                            "nearby",page,limit,latitude,longitude,city,country,locale);
                    // The dialog is hidden by the reply callbacks, not here.
                    progressCustomDialogControllerPleaseWait.showDialog();
                }
            }
            break;
            default:
        }
    }

    @Override
    public void onResponse(Response<APIResponse<CategoryTypeResponse>> response) {
        // Replies can arrive after the fragment is detached. Nothing is done then, and the dialog
        // is left as it is.
        if (getActivity()!=null) {
            // response.body() is not checked for null here. A null getResponse() is shown like a
            // reply without a body.
            CategoryTypeResponse apiResponse = response.body().getResponse();
            if (apiResponse != null) {
                progressCustomDialogControllerPleaseWait.hideDialog();
                // The result screen is chosen from the type in the reply, not from the searchType
                // that was sent.
                String strSearchType = apiResponse.getType();
                // Products and categories open their own result screens.
                if (strSearchType.equals("product") || strSearchType.equals("category")) {
                    boolean isProduct = strSearchType.equals("product");
                    // Products and categories share one path: the type picks the list, the
                    // snackbar text, the activity and the extra key. A null or empty list shows
                    // the snackbar and opens nothing.
                    List<TypeCategoryResponse> results = isProduct ? apiResponse.getProducts() : apiResponse.getCategories();
                    if (results == null || results.size() == 0) {
                        snackUtil.showSnackBarLongTime(edtSearch, isProduct ? R.string.no_products_found : R.string.no_categories_found);
                        return;
                    }
                    Intent resultsIntent = new Intent(getActivity(), isProduct ? ProductsActivity.class : CategoryTypeSearchActivity.class);
                    // The results are copied into a new ArrayList because
                    // putParcelableArrayListExtra takes an ArrayList. Both activities also get the
                    // search text and IS_FROM_SEARCH set to true.
                    resultsIntent.putParcelableArrayListExtra(isProduct ? ProductsFragment.PRODUCTS : CategoryTypeSearchFragment.CATEGORIES, new ArrayList<>(results));
                    resultsIntent.putExtra(ProductsFragment.SEARCH_TEXT, edtSearch.getText().toString());
                    resultsIntent.putExtra(CategoryTypeSearchFragment.IS_FROM_SEARCH, true);
                    startActivity(resultsIntent);
                    return;
                }
                // Any type other than "product" or "category" is handled as a vendor search. A
                // null or empty vendor list shows the same no-vendors snackbar.
                List<TypeVendorListResponse> vendorsList = apiResponse.getVendorsList();
                if (vendorsList == null) {
                    snackUtil.showSnackBarLongTime(edtSearch, R.string.no_vendors_found);
                    return;
                } else if (vendorsList.size() == 0) {
                    snackUtil.showSnackBarLongTime(edtSearch, R.string.no_vendors_found);
                    return;
                }

                Intent allVendorsIntent = new Intent(getActivity(), VendorCityWiseActivity.class);
                ArrayList<TypeVendorListResponse> vendors = new ArrayList<TypeVendorListResponse>();
                vendors.addAll(vendorsList);
                // These extras use literal key strings, not constants from the target screens.
                allVendorsIntent.putParcelableArrayListExtra("com.symevik.gomall.VENDORS", vendors);
                allVendorsIntent.putExtra("com.symevik.gomall.SEARCH_TEXT", edtSearch.getText().toString());
                allVendorsIntent.putExtra("com.symevik.gomall.IS_FROM_SEARCH", true);
                startActivity(allVendorsIntent);
            } else {
                // A body whose getResponse() is null goes through onNullResponse, which shows a
                // message and hides the dialog.
                onNullResponse();
            }
        }
    }

    @Override
    public void onError(Response<APIResponse<CategoryTypeResponse>> response) {
        if (getActivity()!=null) {
            progressCustomDialogControllerPleaseWait.hideDialog();
            // Only the unauthorized case gets a visible message. If the first error message,
            // lowercased, contains the un_auth string, a toast is shown and the user is logged
            // out. Any other error only closes the dialog.
            ErrorResponse errorResponse = homeDetailController.parseError(response).getErrorResponse();
            String message = errorResponse.getMessage().get(0);
            if (message.toLowerCase().contains(getResources().getString(R.string.un_auth))) {
                ToastUtil toastUtil = new ToastUtil(getActivity());
                toastUtil.showToastLongTime(R.string.unauthorized_request);
                SessionManager.get(getActivity()).logoutUser();
            }
        }
    }

    @Override
    public void onNullResponse() {
        if (getActivity()!=null) {
            // The message goes in a snackbar anchored on the search field, and the dialog is then
            // closed.
            snackUtil.showSnackBarLongTime(edtSearch, utils.getStringFromResourceId(R.string.response_null));
            progressCustomDialogControllerPleaseWait.hideDialog();
        }
    }

    @Override
    public void onFailure(Throwable t) {
        if (getActivity()!=null) {
            // A missing connection and any other failure get different snackbar texts. Both close
            // the dialog and print the stack trace.
            if (!utils.isInternetAvailable()) {
                snackUtil.showSnackBarLongTime(edtSearch, utils.getStringFromResourceId(R.string.please_check_internet_connection));
            } else {
                snackUtil.showSnackBarLongTime(edtSearch, utils.getStringFromResourceId(R.string.something_went_wrong));
            }
            progressCustomDialogControllerPleaseWait.hideDialog();
            t.printStackTrace();
        }
    }
}
