/*
 * Shows a product list handed over by the host activity and lets the user run a nearby product
 * search whose results replace that list. onCreate reads the products and the initial search text
 * from the activity's intent. initializeViews then wires the views, builds a HomeDetailController
 * with the session token, reads locale and location from SessionManager and shows the passed list
 * without a network call. callSearch sends the query through the controller, and the INetwork
 * callbacks switch the screen between loading, content, empty and retry states through Utils.
 * Tapping a row opens PromoDetailActivity, and the clear icon restores the original list.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symevik.nazik.R;
import com.symevik.nazik.activity.PromoDetailActivity;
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

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Implements INetwork for CategoryTypeResponse so that HomeDetailController, built with this
 * fragment, can report each search outcome back through onResponse, onError, onNullResponse or
 * onFailure.
 */
public class ProductsFragment extends Fragment implements INetwork<CategoryTypeResponse> {

    private Button btnRetry;
    private AVLoadingIndicatorView avloadingIndicatorView;
    private LinearLayout linearHomeRetry;
    private LinearLayout linearParent;
    private RecyclerView recyclerViewFavourite;
    private EditText edtSearch;
    private HomeDetailController homeDetailController;
    private FavouriteAdapter adapter;
    private boolean isArabic;
    private String locale;
    /**
     * Paging is fixed: every request sends page 1 with a limit of 1000, and nothing in this class
     * changes either value, so a search fetches at most 1000 products in one call.
     */
    private int page = 1;
    private int limit = 1000;
    private double latitude;
    private double longitude;
    private TextView txtNoDataFound;
    private String city, country;
    private ImageLoadingController imageLoadingController;

    private ImageView imgClearText;

    /**
     * Intent extra keys the launching activity must use; onCreate reads the product list and the
     * initial search text under them.
     */
    public static final String PRODUCTS = "com.symevik.gomall.PRODUCTS";
    public static final String SEARCH_TEXT = "com.symevik.gomall.SEARCH_TEXT";

    private String searchText;
    /**
     * Product list from the launching intent, kept so the clear icon can show it again after
     * search results have replaced the adapter.
     */
    private List<TypeCategoryResponse> products;
    private SnackUtil snackUtil;
    private Utils utils;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The data is read from the host activity's intent, not from fragment arguments, so this
        // fragment depends on the activity having been started with these extras.
        Intent intent = getActivity().getIntent();
        products = intent.getParcelableArrayListExtra(PRODUCTS);
        searchText = intent.getStringExtra(SEARCH_TEXT);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_products, container, false);
        initializeViews(view);
        return view;
    }

    private void initializeViews(final View view) {
        recyclerViewFavourite = (RecyclerView) view.findViewById(R.id.recyclerViewFavourite);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerViewFavourite.setLayoutManager(linearLayoutManager);
        imgClearText = (ImageView) view.findViewById(R.id.imgClearText);
        imgClearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty field the click is ignored. Otherwise the text is cleared, the
                // content area is shown again and the adapter goes back to the intent's product
                // list, discarding any search results.
                if (utils.isEditTextNullOrEmpty(edtSearch)) {
                    return;
                }
                utils.hideSoftKeyboard(edtSearch);
                edtSearch.setText("");
                utils.onDataReceived(linearParent, avloadingIndicatorView, linearHomeRetry);
                recyclerViewFavourite.setVisibility(View.VISIBLE);
                txtNoDataFound.setVisibility(View.GONE);
                setupFavouriteAdapter(products);
            }
        });
        edtSearch = (ActionEditText) view.findViewById(R.id.edtSearch);
        // The initial text is set before the watcher below is attached, so the watcher does not
        // run for it and the icon hidden at the later setVisibility call stays hidden until the
        // next edit.
        edtSearch.setText(searchText);
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                // Identifier of the action. This will be either the identifier you supplied,
                // or EditorInfo.IME_NULL if being called due to the enter key being pressed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    utils.hideSoftKeyboard(edtSearch);
                    // An empty query shows a snackbar and returns false, so the action is not
                    // reported as handled and no request is sent.
                    if (utils.isEditTextNullOrEmpty(edtSearch)) {
                        snackUtil.showSnackBarLongTime(recyclerViewFavourite, R.string.search_text_cannot_be_empty);
                        return false;
                    }
                    txtNoDataFound.setVisibility(View.GONE);
                    callSearch();
                    return true;
                }
                return false;
            }
        });
        imgClearText.setVisibility(View.GONE);
        // Shows the clear icon whenever the field holds at least one character and hides it again
        // when the text becomes empty.
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                if (s.toString().length() == 0) {
                    imgClearText.setVisibility(View.GONE);
                } else {
                    imgClearText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }
        });
        linearParent = (LinearLayout) view.findViewById(R.id.linearParent);
        avloadingIndicatorView = (AVLoadingIndicatorView) view.findViewById(R.id.avloadingIndicatorView);
        linearHomeRetry = (LinearLayout) view.findViewById(R.id.linearHomeRetry);
        txtNoDataFound = (TextView) view.findViewById(R.id.txtNoDataFound);
        btnRetry = (Button) view.findViewById(R.id.btnRetry);
        imageLoadingController = new ImageLoadingController(getActivity());
        utils = new Utils(getActivity());
        utils = new Utils(getActivity());

        // Each request carries the session's access token as a Bearer credential, and the
        // controller reports back to this fragment's callbacks.
        String accessKey = SessionManager.get(getActivity()).getAccessToken();
        AccessToken accessToken = new AccessToken("Bearer", accessKey);
        homeDetailController = new HomeDetailController(this, accessToken);
        snackUtil = new SnackUtil(getActivity());

        isArabic = SessionManager.get(getActivity()).isArabic();
        // The locale code sent with each search is "ar" for an Arabic session and "en" otherwise.
        if (isArabic) {
            locale = "ar";
        } else {
            locale = "en";
        }

        // If any session read or number parse throws, both coordinates fall back to 0.0, while
        // city and country keep whatever was read before the failure, possibly null.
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

        // The screen starts in the content state with the intent's list and no empty-data message.
        utils.onDataReceived(linearParent, avloadingIndicatorView, linearHomeRetry);
        txtNoDataFound.setVisibility(View.GONE);

        setupFavouriteAdapter(products);
    }

    private void callSearch() {
        // The request is sent only when onLoadDataInitialize returns true. It carries the current
        // field text, the fixed values "product" and "nearby", and the page, limit, location and
        // locale fields.
        if (utils.onLoadDataInitialize(linearParent, avloadingIndicatorView, linearHomeRetry)) {
            homeDetailController.callSearch(edtSearch.getText().toString(), "product", "nearby", page, limit, latitude, longitude, city, country, locale);
        }

        // The retry listener is set again on every search. It switches to the loading state and
        // resends with the text in the field at click time, without checking the boolean that
        // gates the first call.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utils.onLoadDataInitialize(linearParent, avloadingIndicatorView, linearHomeRetry);
                homeDetailController.callSearch(edtSearch.getText().toString(), "product", "nearby", page, limit, latitude, longitude, city, country, locale);
            }
        });
    }

    private void setupFavouriteAdapter(List<TypeCategoryResponse> list) {
        // A fresh adapter replaces the old one instead of updating it. View holders read taps
        // through the adapter field, so they always index into the list currently shown.
        adapter = new FavouriteAdapter(list);
        recyclerViewFavourite.setAdapter(adapter);
    }

    @Override
    public void onResponse(final Response<APIResponse<CategoryTypeResponse>> response) {
        // Callbacks may arrive after the fragment has left its activity. When getActivity() is
        // null, all view updates are skipped.
        if (getActivity() != null) {
            CategoryTypeResponse baseResponse = response.body().getResponse();
            // A body whose type is not "product", or which has no response, is shown like a reply
            // without a body, in the retry area.
            if (baseResponse != null && baseResponse.getType().equals("product")) {
                List<TypeCategoryResponse> list = baseResponse.getProducts();
                // A null product list and an empty one are handled the same way: the parent stays
                // visible, Utils switches to the empty state and the no-data text is shown.
                if (list == null) {
                    linearParent.setVisibility(View.VISIBLE);
                    utils.onEmptyData(recyclerViewFavourite, avloadingIndicatorView, linearHomeRetry);
                    txtNoDataFound.setVisibility(View.VISIBLE);
                    return;
                } else if (list.size() == 0) {
                    linearParent.setVisibility(View.VISIBLE);
                    utils.onEmptyData(recyclerViewFavourite, avloadingIndicatorView, linearHomeRetry);
                    txtNoDataFound.setVisibility(View.VISIBLE);
                    return;
                }
                // A non-empty list hides the no-data text and replaces the adapter, so the search
                // results stand in for the intent's list until the clear icon is tapped.
                txtNoDataFound.setVisibility(View.GONE);
                recyclerViewFavourite.setVisibility(View.VISIBLE);
                utils.onDataReceived(linearParent, avloadingIndicatorView, linearHomeRetry);

                setupFavouriteAdapter(list);
            } else {
                onNullResponse();
            }

        }
    }

    @Override
    public void onError(final Response<APIResponse<CategoryTypeResponse>> response) {
        if (getActivity() != null) {
            // Only the first message of the parsed error is shown in the retry area. If that
            // message, lowercased, contains the un_auth string, a toast reports the unauthorized
            // request and the session is logged out. Only the message is lowercased, so the
            // resource string must itself be lowercase to match.
            ErrorResponse errorResponse = homeDetailController.parseError(response).getErrorResponse();
            utils.onErrorReceived(linearParent, avloadingIndicatorView, linearHomeRetry, String.valueOf(errorResponse.getMessage().get(0)));
            String errorMsg = errorResponse.getMessage().get(0);
            if (errorMsg.toLowerCase().contains(getResources().getString(R.string.un_auth))) {
                ToastUtil toastUtil = new ToastUtil(getActivity());
                toastUtil.showToastLongTime(R.string.unauthorized_request);
                SessionManager.get(getActivity()).logoutUser();
            }
        }
    }

    @Override
    public void onNullResponse() {
        // A reply without a usable body shows the response_null text in the retry area, so the
        // retry button can resend the search.
        if (getActivity() != null) {
            utils.onErrorReceived(linearParent, avloadingIndicatorView, linearHomeRetry, utils.getStringFromResourceId(R.string.response_null));
        }
    }

    @Override
    public void onFailure(final Throwable t) {
        if (getActivity() != null) {
            // A failed call is reported as a connection problem when no network is available, and
            // as a generic error otherwise.
            if (!utils.isInternetAvailable()) {
                utils.onErrorReceived(linearParent, avloadingIndicatorView, linearHomeRetry, utils.getStringFromResourceId(R.string.please_check_internet_connection));
            } else {
                utils.onErrorReceived(linearParent, avloadingIndicatorView, linearHomeRetry, utils.getStringFromResourceId(R.string.something_went_wrong));
            }
            t.printStackTrace();
        }
    }

    /**
     * Row holder for the list: it keeps the image, name and description views, and it handles taps
     * on the whole row.
     */
    private class FavouriteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView imgCategoryType;
        private TextView txtCategoryTypeName, txtCategoryTypeDesc;

        public FavouriteViewHolder(final View itemView) {
            super(itemView);
            imgCategoryType = (ImageView) itemView.findViewById(R.id.imgCategoryType);
            txtCategoryTypeName = (TextView) itemView.findViewById(R.id.txtCategoryTypeName);
            txtCategoryTypeDesc = (TextView) itemView.findViewById(R.id.txtCategoryTypeDesc);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getLayoutPosition maps the tapped row into the adapter's current list. The detail
            // screen receives the product id under "promo_prod_id" and the product name as its
            // screen title.
            TypeCategoryResponse product = adapter.categories.get(getLayoutPosition());
            Intent intent = new Intent(getContext(), PromoDetailActivity.class);
            intent.putExtra("promo_prod_id", product.getId());
            intent.putExtra("com.symevik.gomall.SCREEN_TITLE", product.getName());
            startActivity(intent);
        }
    }

    private class FavouriteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private LayoutInflater inflater;
        private List<TypeCategoryResponse> categories;

        public FavouriteAdapter(List<TypeCategoryResponse> categories) {
            // The inflater is taken from the fragment's activity at construction, so the adapter
            // has to be built while the fragment is attached.
            inflater = LayoutInflater.from(getActivity());
            this.categories = categories;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            View view = inflater.inflate(R.layout.category_type_item, parent, false);
            return new FavouriteViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            TypeCategoryResponse category = categories.get(position);
            // onCreateViewHolder only ever creates FavouriteViewHolder instances, so this check
            // passes for every holder.
            if (holder instanceof FavouriteViewHolder) {
                FavouriteViewHolder viewHolder = (FavouriteViewHolder) holder;
                // Each field is set even when null, so a recycled holder keeps nothing of the item
                // previously bound to it; a null avatar shows the placeholder.
                viewHolder.txtCategoryTypeName.setText(category.getName());
                viewHolder.txtCategoryTypeDesc.setText(category.getDescription());
                imageLoadingController.loadImageCategory(viewHolder.imgCategoryType, category.getAvatar());
            }
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }
    }

    private List<TypeCategoryResponse> getFavourites() {
        // Builds fourteen rows that alternate between two objects. The same two instances are each
        // added seven times, so a change to one shows in seven rows. The descriptions come from a
        // string resource read through utils, so utils must already be set.
        List<TypeCategoryResponse> list = new ArrayList<>();
        TypeCategoryResponse favouriteModel = new TypeCategoryResponse();
        favouriteModel.setAvatar("http://thumbnail.image.rakuten.co.jp/@0_mall/golden-state/cabinet/shohin19/t07091606m.jpg?_ex=128x128");
        favouriteModel.setName("Shirts");
        favouriteModel.setDescription(utils.getStringFromResourceId(R.string.lorem_ipsum_short_extra));
        TypeCategoryResponse favouriteModel1 = new TypeCategoryResponse();
        favouriteModel1.setAvatar("http://d2yvv3u95ss8wj.cloudfront.net/media/catalog/product/cache/1/small_image/256x/9df78eab33525d08d6e5fb8d27136e95/6/1/61856_reno102r.jpg");
        favouriteModel1.setName("Trousers");
        favouriteModel1.setDescription(utils.getStringFromResourceId(R.string.lorem_ipsum_short_extra));
        list.add(favouriteModel);
        list.add(favouriteModel1);
        list.add(favouriteModel);
        list.add(favouriteModel1);
        list.add(favouriteModel);
        list.add(favouriteModel1);
        list.add(favouriteModel);
        list.add(favouriteModel1);
        list.add(favouriteModel);
        list.add(favouriteModel1);
        list.add(favouriteModel);
        list.add(favouriteModel1);
        list.add(favouriteModel);
        list.add(favouriteModel1);
        return list;
    }
}
