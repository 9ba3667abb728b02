/*
 * Shows a searchable list of categories, fed either by the list that came with the host activity's
 * intent or by category searches sent through HomeDetailController. initializeViews wires the
 * views and reads location, city, country and language from SessionManager, then shows the
 * intent's list or sends an initial request. HomeDetailController reports back through the four
 * INetwork callbacks (onResponse, onError, onNullResponse and onFailure), which switch between the
 * loading, retry, empty and list states through Utils. The categories field holds the list that
 * clearing the search restores. Tapping a row opens CategoryTypeActivity with that row's id and
 * name.
 */
package com.symevik.nazik.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import android.widget.TextView;

import com.symevik.nazik.R;
import com.symevik.nazik.activity.CategoryTypeActivity;
import com.symevik.nazik.controller.HomeDetailController;
import com.symevik.nazik.controller.ImageLoadingController;
import com.symevik.nazik.rest.INetwork;
import com.symevik.nazik.rest.request.AccessToken;
import com.symevik.nazik.rest.response.APIResponse;
import com.symevik.nazik.rest.response.CategoryTypeResponse;
import com.symevik.nazik.rest.response.ErrorResponse;
import com.symevik.nazik.rest.response.TypeCategoryResponse;
import com.symevik.nazik.util.ActionEditText;
import com.symevik.nazik.util.SessionManager;
import com.symevik.nazik.util.SnackUtil;
import com.symevik.nazik.util.ToastUtil;
import com.symevik.nazik.util.Utils;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.List;

import retrofit2.Response;

public class CategoryTypeSearchFragment extends Fragment implements INetwork<CategoryTypeResponse> {
    /**
     * Intent extra keys read in onCreate: a parcelable list of categories, a search string and a
     * flag telling whether the screen was opened from a search.
     */
    public static final String CATEGORIES = "com.symevik.gomall.CATEGORIES";
    public static final String SEARCH_TEXT = "com.symevik.gomall.SEARCH_TEXT";
    public static final String IS_FROM_SEARCH = "com.symevik.gomall.IS_FROM_SEARCH";
    private RecyclerView recyclerViewCategoryType;
    private double latitude;
    private double longitude;
    private String country;
    private String city;
    private String searchText;
    private String sortBy;
    private boolean isArabic;
    private String locale;
    private HomeDetailController homeDetailController;
    private SnackUtil snackUtil;
    /**
     * Every request asks for page 1 with up to 1000 items, and no later page is ever requested, so
     * one reply carries the whole result.
     */
    private int page = 1;
    private int limit = 1000;
    /**
     * Overwritten by each non-null response's type, and only "category" leads to a view update.
     */
    private String type = "category";
    /**
     * The list passed in the intent; if none was passed, the first non-empty search result is
     * stored here. The clear button goes back to this list.
     */
    private List<TypeCategoryResponse> categories;
    private CategoryTypeAdapter categoryAdapter;
    private ImageLoadingController imageLoadingController;
    private Utils utils;
    private LinearLayout linearHomeRetry;
    private Button btnRetry;
    private AVLoadingIndicatorView avloadingIndicatorView;
    private TextView txtNoDataFound;
    private LinearLayout linearCategories;
    private ImageView imgClearText;
    private ActionEditText edtSearch;
    private int categoryId;
    private String categoryName;
    private boolean isFromSearch;

    public CategoryTypeSearchFragment() {
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is attached by onCreate, so the intent can be read here. A missing extra
        // gives a null list, a null string or false.
        categories = getActivity().getIntent().getParcelableArrayListExtra(CATEGORIES);
        searchText = getActivity().getIntent().getStringExtra(SEARCH_TEXT);
        isFromSearch = getActivity().getIntent().getBooleanExtra(IS_FROM_SEARCH, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_type_search, container, false);
        initializeViews(view);
        return view;
    }

    private void initializeViews(View view) {
        recyclerViewCategoryType = (RecyclerView) view.findViewById(R.id.recyclerViewCategoryType);
        recyclerViewCategoryType.setLayoutManager(new LinearLayoutManager(getActivity()));
        imgClearText = (ImageView) view.findViewById(R.id.imgClearText);
        imgClearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the field is already empty, the click does nothing.
                if (utils.isEditTextNullOrEmpty(edtSearch)) {
                } else {
                    utils.hideSoftKeyboard(edtSearch);
                    edtSearch.setText("");
                    txtNoDataFound.setVisibility(View.GONE);
                    utils.onDataReceived(linearCategories, avloadingIndicatorView, linearHomeRetry);
                    recyclerViewCategoryType.setVisibility(View.VISIBLE);
                    // This goes back to the list that came with the intent (or the first one
                    // loaded) rather than the last search result.
                    setupCategoryTypeAdapter(categories);
                }
            }
        });
        edtSearch = (ActionEditText) view.findViewById(R.id.edtSearch);
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled here. Returning false for other
                // actions, or for empty text, leaves the event to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    utils.hideSoftKeyboard(edtSearch);
                    if (utils.isEditTextNullOrEmpty(edtSearch)) {
                        snackUtil.showSnackBarLongTime(linearCategories, R.string.search_text_cannot_be_empty);
                        return false;
                    } else {
                        txtNoDataFound.setVisibility(View.GONE);
                        callSearch();
                    }
                    return true;
                }
                return false;
            }
        });
        // The clear icon starts hidden, and the watcher below shows it whenever the field holds
        // any text.
        imgClearText.setVisibility(View.GONE);
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() == 0) {
                    imgClearText.setVisibility(View.GONE);
                } else {
                    imgClearText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The listeners above use these views and also utils and snackUtil, which are only
        // assigned further down. This works because the listeners run only on user input, after
        // this method has returned.
        linearCategories = (LinearLayout) view.findViewById(R.id.linearCategories);
        avloadingIndicatorView = (AVLoadingIndicatorView) view.findViewById(R.id.avloadingIndicatorView);
        linearHomeRetry = (LinearLayout) view.findViewById(R.id.linearHomeRetry);
        txtNoDataFound = (TextView) view.findViewById(R.id.txtNoDataFound);
        btnRetry = (Button) view.findViewById(R.id.btnRetry);
        imageLoadingController = new ImageLoadingController(getActivity());
        utils = new Utils(getActivity());
        // Each request sends the session's access token with the "Bearer" scheme. Passing this
        // fragment to the controller is how replies reach the callbacks below.
        AccessToken accessToken = new AccessToken("Bearer", SessionManager.get(getActivity()).getAccessToken());
        homeDetailController = new HomeDetailController<>(this, accessToken);
        snackUtil = new SnackUtil(getActivity());
        isArabic = SessionManager.get(getActivity()).isArabic();
        // The request locale is "ar" for an Arabic session and "en" otherwise.
        if (isArabic) {
            locale = "ar";
        } else {
            locale = "en";
        }
        sortBy = "nearby";
        // If any session read or number parse throws, both coordinates fall back to 0. City and
        // country keep whatever was assigned before the failure. For example, a longitude string
        // that isn't a number makes parseDouble throw, so latitude is reset to 0 as well, even if
        // it parsed.
        try {
            city = SessionManager.get(getActivity()).getCity();
            country = SessionManager.get(getActivity()).getCountry();
            latitude = Double.parseDouble(SessionManager.get(getActivity()).getLatitude());
            longitude = Double.parseDouble(SessionManager.get(getActivity()).getLongitude());
        } catch (Exception ex) {
            latitude = 0;
            longitude = 0;
            ex.printStackTrace();
        }
        // When the screen was opened from a search, the intent's list is shown as is and no
        // request is made. Otherwise an initial request is sent with empty text and type "category".
        if (isFromSearch) {
            utils.onDataReceived(linearCategories, avloadingIndicatorView, linearHomeRetry);
            setupCategoryTypeAdapter(categories);
        } else {
            // The request is sent only when onLoadDataInitialize returns true. Otherwise the state
            // that method sets up stays on screen.
            if (utils.onLoadDataInitialize(linearCategories, avloadingIndicatorView, linearHomeRetry)) {
                homeDetailController.callSearch("", "category",
                        "nearby", page,
                        limit, latitude,
                        longitude, city,
                        country, locale);
            }
            // Retry repeats the initial empty-text request. After a typed search, callSearch
            // replaces this listener with one that repeats the typed search. The isFromSearch
            // branch sets no retry listener until callSearch runs.
            btnRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    utils.onLoadDataInitialize(linearCategories, avloadingIndicatorView, linearHomeRetry);
                    homeDetailController.callSearch("", "category",
                            "nearby", page,
                            limit, latitude,
                            longitude, city,
                            country, locale);
                }
            });
        }
    }

    /**
     * Sends the typed text as a "category" search sorted by sortBy ("nearby"). The list and the
     * search field are hidden while the request runs and are shown again by onResponse when data
     * or an empty result arrives.
     */
    private void callSearch() {
        if (utils.onLoadDataInitialize(linearCategories, avloadingIndicatorView, linearHomeRetry)) {
            linearCategories.setVisibility(View.VISIBLE);
            recyclerViewCategoryType.setVisibility(View.GONE);
            edtSearch.setVisibility(View.GONE);
            homeDetailController.callSearch(edtSearch.getText().toString(), "category",
                    sortBy, page,
                    limit, latitude,
                    longitude, city,
                    country, locale);
        }
        // The listener reads the field's text at click time, so a retry sends whatever the field
        // holds then.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the first attempt, the retry sends the request whatever
                // onLoadDataInitialize returns.
                utils.onLoadDataInitialize(linearCategories, avloadingIndicatorView, linearHomeRetry);
                linearCategories.setVisibility(View.VISIBLE);
                recyclerViewCategoryType.setVisibility(View.GONE);
                edtSearch.setVisibility(View.GONE);
                homeDetailController.callSearch(edtSearch.getText().toString(), "category",
                        sortBy, page,
                        limit, latitude,
                        longitude, city,
                        country, locale);
            }
        });
    }

    /**
     * A new adapter is built on each call instead of updating the old one. A null list shows zero
     * rows.
     */
    private void setupCategoryTypeAdapter(List<TypeCategoryResponse> categories) {
        categoryAdapter = new CategoryTypeAdapter(categories);
        recyclerViewCategoryType.setAdapter(categoryAdapter);
    }


    @Override
    public void onResponse(Response<APIResponse<CategoryTypeResponse>> response) {
        // A reply can arrive after the fragment has left its activity. Touching views or resources
        // then would fail, so the reply is dropped.
        if (getActivity() == null) {
            return;
        }
        // A null payload is shown like a reply without a body, in the retry area.
        CategoryTypeResponse categoryTypeResponse = response.body().getResponse();
        if (categoryTypeResponse == null) {
            onNullResponse();
        } else {
            // Only a response whose type is "category" updates the views. Any other type leaves the
            // loading state as it is.
            type = categoryTypeResponse.getType();
            // A null list and an empty list both show the "no categories" text and leave the
            // search field visible, so another search can be typed.
            if (type.equals("category")) {
                List<TypeCategoryResponse> typeCategories = categoryTypeResponse.getCategories();
                if (typeCategories == null) {
                    utils.onEmptyData(linearCategories, avloadingIndicatorView, linearHomeRetry);
                    txtNoDataFound.setVisibility(View.VISIBLE);
                    txtNoDataFound.setText(utils.getStringFromResourceId(R.string.no_categories_found));
                    linearCategories.setVisibility(View.VISIBLE);
                    recyclerViewCategoryType.setVisibility(View.GONE);
                    edtSearch.setVisibility(View.VISIBLE);

                } else if (typeCategories.size() == 0) {
                    utils.onEmptyData(linearCategories, avloadingIndicatorView, linearHomeRetry);
                    txtNoDataFound.setText(utils.getStringFromResourceId(R.string.no_categories_found));
                    txtNoDataFound.setVisibility(View.VISIBLE);
                    linearCategories.setVisibility(View.VISIBLE);
                    recyclerViewCategoryType.setVisibility(View.GONE);
                    edtSearch.setVisibility(View.VISIBLE);
                } else {
                    txtNoDataFound.setVisibility(View.GONE);
                    utils.onDataReceived(linearCategories, avloadingIndicatorView, linearHomeRetry);
                    linearCategories.setVisibility(View.VISIBLE);
                    recyclerViewCategoryType.setVisibility(View.VISIBLE);
                    edtSearch.setVisibility(View.VISIBLE);
                    // Only the first non-empty result is kept as the fallback list, and only when
                    // the intent brought none. Later searches don't replace it.
                    if (categories == null) {
                        categories = typeCategories;
                    }
                    // The new result is shown, while categories may still point at the older
                    // fallback list.
                    setupCategoryTypeAdapter(typeCategories);
                }

            }
        }
    }

    @Override
    public void onError(Response<APIResponse<CategoryTypeResponse>> response) {
        if (getActivity() == null) {
            return;
        }
        // The first message of the parsed error is shown in the retry area.
        ErrorResponse errorResponse = homeDetailController.parseError(response).getErrorResponse();
        utils.onErrorReceived(linearCategories, avloadingIndicatorView, linearHomeRetry, String.valueOf(errorResponse.getMessage().get(0)));
        // If the lowercased first message contains the un_auth resource string, a toast is shown
        // and the session is logged out.
        if (errorResponse.getMessage().get(0).toLowerCase().contains(getResources().getString(R.string.un_auth))) {
            new ToastUtil(getActivity()).showToastLongTime(R.string.unauthorized_request);
            SessionManager.get(getActivity()).logoutUser();
        }
    }

    @Override
    public void onNullResponse() {
        if (getActivity() == null) {
            return;
        }
        // Also reached from onResponse when the reply carries no payload, so both cases show the
        // same response_null message.
        utils.onErrorReceived(linearCategories, avloadingIndicatorView, linearHomeRetry, utils.getStringFromResourceId(R.string.response_null));
    }

    @Override
    public void onFailure(Throwable t) {
        if (getActivity() == null) {
            return;
        }
        // Connectivity is checked when the failure arrives. No connection gives the internet
        // message, and anything else gives the generic message.
        if (!utils.isInternetAvailable()) {
            utils.onErrorReceived(linearCategories, avloadingIndicatorView, linearHomeRetry, utils.getStringFromResourceId(R.string.please_check_internet_connection));
        } else {
            utils.onErrorReceived(linearCategories, avloadingIndicatorView, linearHomeRetry, utils.getStringFromResourceId(R.string.something_went_wrong));
        }
        t.printStackTrace();
    }

    @SuppressWarnings("all")
    private class CategoryTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater inflater;
        private List<TypeCategoryResponse> categories;

        public CategoryTypeAdapter(List<TypeCategoryResponse> categories) {
            // The inflater comes from the fragment's activity, so the adapter must be built while
            // the fragment is attached.
            inflater = LayoutInflater.from(getActivity());
            this.categories = categories;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.category_type_item, parent, false);
            return new CategoryTypeViewHolder(view);

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The row for a position is looked up in the adapter's own list, the same one
            // getItemCount measures.
            TypeCategoryResponse typeCategoryResponse = categories.get(position);
            if (holder instanceof CategoryTypeViewHolder) {
                CategoryTypeViewHolder categoryTypeViewHolder = (CategoryTypeViewHolder) holder;
                // Name, description and avatar are set even when null, so a recycled row shows
                // nothing (or the placeholder) of the item it showed before.
                categoryTypeViewHolder.txtCategoryTypeName.setText(typeCategoryResponse.getName());
                categoryTypeViewHolder.txtCategoryTypeDesc.setText(typeCategoryResponse.getDescription());
                // Image loading goes through ImageLoadingController with the avatar value, null
                // included.
                imageLoadingController.loadImageCategory(categoryTypeViewHolder.imgCategoryType, typeCategoryResponse.getAvatar());
            }

        }

        @Override
        public int getItemCount() {
            // A null list (none passed and none loaded yet) counts as no rows.
            return categories == null ? 0 : categories.size();
        }

        /**
         * Caches the row's image and two text views so binding doesn't search for them again. The
         * whole row is the click target.
         */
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

            @Override
            public void onClick(View v) {
                // getLayoutPosition picks the tapped row in the adapter's list. Its id and name go
                // out under two extra keys that use the same prefix as this fragment's own keys.
                Intent intent = new Intent(getActivity(), CategoryTypeActivity.class);
                intent.putExtra("com.symevik.gomall.CATEGORY_ID", categories.get(getLayoutPosition()).getId());
                intent.putExtra("com.symevik.gomall.CATEGORY_NAME", categories.get(getLayoutPosition()).getName());
                startActivity(intent);
            }
        }
    }
}
