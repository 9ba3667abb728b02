/*
 * Shows the signed-in user's favourite products and services as a paged list and lets the user
 * remove entries or open them. Pages come from HomeController, which reports back through the
 * INetworkList callbacks of this fragment. The first page builds the adapter, and later pages are
 * appended to it. Scrolling near the end of the list adds a null loading row and asks for the next
 * page, and that row is removed again when the response arrives. Tapping the heart sends an
 * unfavourite request straight through RestClient, and the row is removed only once the server
 * reports success.
 */
package com.symevik.nazik.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symevik.nazik.Interfaces.OnLoadMoreListener;
import com.symevik.nazik.R;
import com.symevik.nazik.activity.PromoDetailActivity;
import com.symevik.nazik.activity.ServiceActivity;
import com.symevik.nazik.controller.HomeController;
import com.symevik.nazik.controller.ImageLoadingController;
import com.symevik.nazik.controller.ProgressCustomDialogController;
import com.symevik.nazik.libCalendar.CalendarUtils;
import com.symevik.nazik.libCalendar.MaterialCalendarView;
import com.symevik.nazik.libCalendar.format.CalendarWeekDayFormatter;
import com.symevik.nazik.libCalendar.format.DateFormatDayFormatter;
import com.symevik.nazik.libCalendar.format.DateFormatTitleFormatter;
import com.symevik.nazik.rest.INetworkList;
import com.symevik.nazik.rest.RestClient;
import com.symevik.nazik.rest.request.AccessToken;
import com.symevik.nazik.rest.response.APIListResponse;
import com.symevik.nazik.rest.response.APIResponse;
import com.symevik.nazik.rest.response.CartResponse;
import com.symevik.nazik.rest.response.ErrorResponse;
import com.symevik.nazik.rest.response.ProductFavouriteResponse;
import com.symevik.nazik.rest.response.TypeCategoryResponse;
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

public class FavouriteFragment extends Fragment implements INetworkList<ProductFavouriteResponse> {
    private RecyclerView recyclerViewFavourite;
    private AVLoadingIndicatorView avloadingIndicatorView;
    private LinearLayout linearHomeRetry, linearParent;
    private TextView txtNoDataFound;
    private Button btnRetry;
    private FavouriteAdapter adapter;
    private Utils utils;
    private HomeController homeController;
    private SnackUtil snackUtil;
    private ProgressCustomDialogController progressCustomDialogControllerPleaseWait;
    private boolean isArabic;
    private ImageLoadingController imageLoadingController;
    /**
     * pageIndex is 1-based and is raised by one for each load-more, so page 2 is the first one
     * asked for by scrolling; recordsLimit is the page size passed with every request.
     */
    private int pageIndex = 1, recordsLimit = 10;
    /**
     * False until the first page has built the adapter; after that every list response is treated
     * as a further page appended to the existing adapter. A view built anew starts again at false.
     */
    private boolean isFirstPromotionCallMade = false;
    private String locale = "";
    /**
     * Holds the row whose heart was tapped, from the tap until the unfavourite response arrives,
     * so the success handler knows which row to drop; it is -1 until the first heart tap.
     */
    private int favouriteTappedPosition = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favourite, container, false);
        initializeViews(view);
        return view;
    }

    private void initializeViews(View view) {
        recyclerViewFavourite = (RecyclerView) view.findViewById(R.id.recyclerViewFavourite);
        // The layout manager must be set before any adapter is built, because FavouriteAdapter's
        // constructor casts it to LinearLayoutManager for its scroll checks.
        recyclerViewFavourite.setLayoutManager(new LinearLayoutManager(getActivity()));
        avloadingIndicatorView = view.findViewById(R.id.avloadingIndicatorView);
        linearHomeRetry = view.findViewById(R.id.linearHomeRetry);
        txtNoDataFound = view.findViewById(R.id.txtNoDataFound);
        btnRetry = view.findViewById(R.id.btnRetry);
        linearParent = view.findViewById(R.id.linearParent);

        progressCustomDialogControllerPleaseWait = new ProgressCustomDialogController(getActivity(), R.string.please_wait);

        imageLoadingController = new ImageLoadingController(getActivity());

        utils = new Utils(getActivity());

        // The bearer token is read from the session once, when the view is created; every list
        // request made by homeController uses it.
        AccessToken accessToken = new AccessToken("Bearer", SessionManager.get(getActivity()).getAccessToken());
        homeController = new HomeController(this, accessToken);

        snackUtil = new SnackUtil(getActivity());

        // The language flag is turned into the locale code that goes with every list and favourite
        // request.
        isArabic = SessionManager.get(getActivity()).isArabic();
        if (isArabic == true) {
            locale = "ar";
        } else {
            locale = "en";
        }

        // The first page is requested only when onLoadDataInitialize returns true; otherwise the
        // retry layout is left for the user. A view built again for this fragment (back from the
        // back stack) has a new list, so paging starts again from page 1.
        pageIndex = 1;
        isFirstPromotionCallMade = false;
        if (utils.onLoadDataInitialize(linearParent, avloadingIndicatorView, linearHomeRetry) == true) {
            homeController.callGetUserFavouritesProducts(pageIndex, recordsLimit, locale);
        }


        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the first load, the request is sent whatever onLoadDataInitialize
                // returns, and with the current pageIndex, so it repeats the page that was last
                // asked for.
                utils.onLoadDataInitialize(linearParent, avloadingIndicatorView, linearHomeRetry);
                homeController.callGetUserFavouritesProducts(pageIndex, recordsLimit, locale);

            }
        });
    }

    /**
     * Wraps the received list in a new adapter, which then owns and changes that same list for
     * footer rows and appended pages. The load-more listener is attached only for a non-empty
     * list, though onResponseList calls this only after an empty first page has already returned.
     */
    private void setupFavouriteAdapter(List<ProductFavouriteResponse> productFavouriteResponseList) {
        adapter = new FavouriteAdapter(productFavouriteResponseList);

        if (productFavouriteResponseList.size() != 0) {
            adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    //add null, so the adapter will check view_type and show the progress bar at bottom
                    adapter.categories.add(null);
                    // The null entry is now last, so its index is size - 1; getItemViewType maps
                    // it to the loading layout.
                    adapter.notifyItemInserted(adapter.categories.size() - 1);
                    // pageIndex is advanced before the request, so it always names the page in
                    // flight; for example, after page 1 the first scroll asks for page 2 with a
                    // limit of 10.
                    pageIndex++;
                    homeController.callGetUserFavouritesProducts(pageIndex, recordsLimit, locale);
                }
            });
        }

        recyclerViewFavourite.setAdapter(adapter);

        // Set only after the adapter exists, so later responses can safely use adapter.categories.
        isFirstPromotionCallMade = true;
    }

    @Override
    public void onResponseList(Response<APIListResponse<ProductFavouriteResponse>> response) {
        // A response that arrives after the fragment has left its activity is dropped, so no views
        // or resources are touched without a context.
        if (getActivity() != null) {
            List<ProductFavouriteResponse> productFavouriteResponseList = response.body().getResponse();

            // A null or empty first page shows the no-data text and returns before any adapter is
            // created, so the list stays without an adapter.
            if (isFirstPromotionCallMade == false) {
                if (productFavouriteResponseList == null) {
                    utils.onEmptyData(linearParent, avloadingIndicatorView, linearHomeRetry);
                    txtNoDataFound.setVisibility(View.VISIBLE);
                    return;
                }

                if (productFavouriteResponseList.size() == 0) {
                    utils.onEmptyData(linearParent, avloadingIndicatorView, linearHomeRetry);
                    txtNoDataFound.setVisibility(View.VISIBLE);
                    return;
                } else {
                    txtNoDataFound.setVisibility(View.GONE);
                }
            }

            //success
            utils.onDataReceived(linearParent, avloadingIndicatorView, linearHomeRetry);

            // For later pages the last element is the null loading row added in onLoadMore, and it
            // must be removed before anything is appended.
            if (isFirstPromotionCallMade == true) {
                // When a later page is null or empty, setLoaded is not called, so isLoading stays
                // true and scrolling asks for no further pages; this ends paging.
                if (productFavouriteResponseList == null) {
                    //remove null , the one at last
                    adapter.categories.remove(adapter.categories.size() - 1);
                    // After the removal, size equals the old index of the footer; for example, 11
                    // rows with the footer at 10 become 10 rows, and row 10 is reported removed.
                    adapter.notifyItemRemoved(adapter.categories.size());
                    return;
                }

                if (productFavouriteResponseList.size() == 0) {
                    //remove null , the one at last
                    adapter.categories.remove(adapter.categories.size() - 1);
                    adapter.notifyItemRemoved(adapter.categories.size());
                    return;
                } else {
                    //remove null , the one at last
                    adapter.categories.remove(adapter.categories.size() - 1);
                    adapter.notifyItemRemoved(adapter.categories.size());

                    //add all newly retrieved products
                    adapter.categories.addAll(productFavouriteResponseList);
                    // The inserted range starts at the new size minus the page length; for
                    // example, 10 rows plus 10 new rows give a size of 20, and the range starts at
                    // 10 with a count of 10.
                    adapter.notifyItemRangeInserted(adapter.categories.size() - productFavouriteResponseList.size(), productFavouriteResponseList.size());
                    // Clears the adapter's loading flag so the next scroll near the end can ask
                    // for another page.
                    adapter.setLoaded();
                }
            } else {
                setupFavouriteAdapter(productFavouriteResponseList);
            }
        }
    }

    @Override
    public void onErrorList(Response<APIListResponse<ProductFavouriteResponse>> response) {
        if (getActivity() != null) {
            // The controller parses the error body, and its first message is shown on the retry
            // layout. That message is lowercased and checked for the un_auth string; on a match
            // the user is warned and logged out.
            APIResponse<ProductFavouriteResponse> apiErrorResponse = homeController.parseError(response);
            ErrorResponse errorResponse = apiErrorResponse.getErrorResponse();
            utils.onErrorReceived(linearParent, avloadingIndicatorView, linearHomeRetry, String.valueOf(errorResponse.getMessage().get(0)));
            String message = errorResponse.getMessage().get(0);
            if (message.toLowerCase().contains(getResources().getString(R.string.un_auth))) {
                new ToastUtil(getActivity()).showToastLongTime(R.string.unauthorized_request);
                SessionManager.get(getActivity()).logoutUser();
            }
        }
    }

    @Override
    public void onNullListResponse() {
        if (getActivity() != null) {
            // A null list response is shown like an error, with the retry layout and a fixed
            // message.
            utils.onErrorReceived(linearParent, avloadingIndicatorView, linearHomeRetry, utils.getStringFromResourceId(R.string.response_null));
        }
    }

    @Override
    public void onFailureList(Throwable t) {
        if (getActivity() != null) {
            // Connectivity is checked only after the failure, to choose between the no-internet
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
     * Rows come from one list in which a null entry stands for the loading footer. A scroll
     * listener on the RecyclerView calls the load-more listener when the end comes near.
     */
    private class FavouriteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int VIEW_TYPE_ITEM = 0;
        private final int VIEW_TYPE_LOADING = 1;
        private List<ProductFavouriteResponse> categories;
        private LayoutInflater inflater;

        private int totalItemCount;
        private int lastVisibleItem;
        /**
         * A next page is requested once the last visible row is within this many rows of the end
         * of the list.
         */
        private int visibleThreshold = 5;
        private boolean isLoading;
        private OnLoadMoreListener mOnLoadMoreListener;

        public FavouriteAdapter(List<ProductFavouriteResponse> categories) {
            inflater = LayoutInflater.from(getActivity());
            this.categories = categories;

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerViewFavourite.getLayoutManager();

            recyclerViewFavourite.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // For example, with 10 rows and row 5 the last visible, 10 <= 5 + 5 holds, so
                    // one load-more fires. isLoading then stays true until setLoaded, so later
                    // scroll events in the meantime do nothing.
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
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            if (viewType == VIEW_TYPE_ITEM) {
                View view = inflater.inflate(R.layout.favourite_item, viewGroup, false);
                return new FavouriteViewHolder(view);
            } else if (viewType == VIEW_TYPE_LOADING) {
                View view = inflater.inflate(R.layout.layout_progress_bar_product, viewGroup, false);
                return new LoadingViewHolder(view);
            }
            // getItemViewType returns only the two types above, so this return is not reached.
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            // The entry is null for the loading row; it is used only inside the instanceof branch,
            // which null rows never enter because they get a LoadingViewHolder.
            ProductFavouriteResponse productFavouriteResponse = categories.get(i);
            if (viewHolder instanceof FavouriteViewHolder) {
                FavouriteViewHolder categoryHolder = (FavouriteViewHolder) viewHolder;

                // Each field is set even when absent (an empty text, the placeholder image), so a
                // recycled view keeps nothing of its previous row.
                categoryHolder.txtCategoryTypeName.setText(productFavouriteResponse.getName());

                categoryHolder.txtCategoryTypeDesc.setText(productFavouriteResponse.getDescription());

                imageLoadingController.loadImageCategory(categoryHolder.imgCategoryType, productFavouriteResponse.getAvatar());
            }
        }

        public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
            this.mOnLoadMoreListener = mOnLoadMoreListener;
        }

        @Override
        public int getItemViewType(int position) {
            // A null entry is the footer that onLoadMore inserts while a page is loading.
            if (categories.get(position) == null) {
                return VIEW_TYPE_LOADING;
            } else {
                return VIEW_TYPE_ITEM;
            }
        }

        @Override
        public int getItemCount() {
            return categories == null ? 0 : categories.size();
        }

        public void setLoaded() {
            isLoading = false;
        }

        /**
         * Holds the inflated progress layout; nothing is bound to it in onBindViewHolder.
         */
        public class LoadingViewHolder extends RecyclerView.ViewHolder {
            public AVLoadingIndicatorView avLoadingIndicatorView;

            public LoadingViewHolder(View view) {
                super(view);
            }
        }

        private class FavouriteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private ImageView imgCategoryType;
            private TextView txtCategoryTypeName, txtCategoryTypeDesc;
            private ImageView imgHeart;

            public FavouriteViewHolder(final View itemView) {
                super(itemView);

                imgCategoryType = itemView.findViewById(R.id.imgCategoryType);
                // The image, name, description and heart all route to the same onClick, which
                // tells the heart apart by its id.
                imgCategoryType.setOnClickListener(this);

                txtCategoryTypeName = itemView.findViewById(R.id.txtCategoryTypeName);
                txtCategoryTypeName.setOnClickListener(this);

                txtCategoryTypeDesc = itemView.findViewById(R.id.txtCategoryTypeDesc);
                txtCategoryTypeDesc.setOnClickListener(this);

                imgHeart = itemView.findViewById(R.id.imgHeart);
                imgHeart.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The heart sends isFav = false, which asks for removal. The position is recorded
                // first so handleFileSuccessResponse can drop that row when the reply comes.
                if (v.getId() == R.id.imgHeart) {
                    ProductFavouriteResponse productFavouriteResponse = categories.get(getLayoutPosition());
                    favouriteTappedPosition = getLayoutPosition();
                    callMarkFavourite(productFavouriteResponse.getId(), false, locale);
                }else{
                    ProductFavouriteResponse productFavouriteResponse = categories.get(getLayoutPosition());
                    // The entry's type picks the screen: "product" opens PromoDetailActivity and
                    // "service" opens ServiceActivity. Any other type does nothing.
                    if(productFavouriteResponse.getType().equals("product")){
                        Intent promoIntent = new Intent(getActivity(), PromoDetailActivity.class);
                        promoIntent.putExtra("promo_prod_id", categories.get(getLayoutPosition()).getId());
                        promoIntent.putExtra("com.symevik.gomall.SCREEN_TITLE", categories.get(getLayoutPosition()).getName());
                        startActivity(promoIntent);
                    }else if(productFavouriteResponse.getType().equals("service")){
                        if (SessionManager.get(getActivity()).isArabic()) {
                            // SessionManager.LOCALE is a static field, set here from the session
                            // language before the service screen opens.
                            SessionManager.LOCALE = "ar";
                        } else {
                            SessionManager.LOCALE = "en";
                        }

                        //LibCalendar
                        DateFormatDayFormatter.DEFAULT = new DateFormatDayFormatter();
                        // The calendar library's static default formatters are replaced on every
                        // service tap, after SessionManager.LOCALE has been set just above.
                        MaterialCalendarView.DEFAULT_TITLE_FORMATTER = new DateFormatTitleFormatter();
                        CalendarWeekDayFormatter.DEFAULT = new CalendarWeekDayFormatter(CalendarUtils.getInstance());

                        Intent promoIntent = new Intent(getActivity(), ServiceActivity.class);
                        promoIntent.putExtra("id", categories.get(getLayoutPosition()).getId());
                        promoIntent.putExtra("com.symevik.gomall.SCREEN_TITLE", categories.get(getLayoutPosition()).getName());
                        startActivity(promoIntent);
                    }
                }
            }
        }
    }

    /**
     * The please-wait dialog is shown before the call is queued, and each outcome path below hides
     * it. The reply is handled in this fragment rather than through homeController.
     */
    public void callMarkFavourite(int id, boolean isFav, String locale) {
        AccessToken accessToken = new AccessToken("Bearer", SessionManager.get(getActivity()).getAccessToken());
        Call<APIResponse<CartResponse>> prouctFavouriteSetCall = RestClient.get(accessToken).getApiService().markProductServiceFavourite(id, isFav, locale);
        progressCustomDialogControllerPleaseWait.showDialog();
        prouctFavouriteSetCall.enqueue(new Callback<APIResponse<CartResponse>>() {
            @Override
            public void onResponse(Call<APIResponse<CartResponse>> call, Response<APIResponse<CartResponse>> response) {
                // A null response or null body goes to the null handler; a false status or an HTTP
                // error goes to the error handler; only a true status reaches the success handler.
                if (response == null) {
                    handleFileNullResponse();
                    return;
                }

                if (response.isSuccessful()) {
                    if (response.body() == null) {
                        handleFileNullResponse();
                        return;
                    }

                    if (response.body().getStatus() == true) {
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
                // The dialog is hidden and a snackbar picks its message by checking connectivity
                // after the failure.
                progressCustomDialogControllerPleaseWait.hideDialog();
                if (!utils.isInternetAvailable()) {
                    snackUtil.showSnackBarLongTime(recyclerViewFavourite, utils.getStringFromResourceId(R.string.please_check_internet_connection));
                } else {
                    snackUtil.showSnackBarLongTime(recyclerViewFavourite, utils.getStringFromResourceId(R.string.something_went_wrong));
                }
                t.printStackTrace();
            }
        });
    }

    /**
     * On success the tapped row is removed from the adapter's list. If that empties the list, the
     * same empty state as an empty first page is shown.
     */
    private void handleFileSuccessResponse(Response<APIResponse<CartResponse>> response) {
        if (getActivity() != null) {
            progressCustomDialogControllerPleaseWait.hideDialog();
            if (response.body().getStatus()) {
                // Uses the position recorded when the heart was tapped, not a position looked up
                // now.
                adapter.categories.remove(favouriteTappedPosition);
                adapter.notifyItemRemoved(favouriteTappedPosition);

                if (adapter.categories.size() == 0) {
                    utils.onEmptyData(linearParent, avloadingIndicatorView, linearHomeRetry);
                    txtNoDataFound.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Error messages are read from the error body. When the body cannot be parsed, an empty
     * APIResponse is returned and a generic message is shown.
     */
    private void handleFileErrorResponse(Response<APIResponse<CartResponse>> errorResponse) {
        if (getActivity() != null) {
            progressCustomDialogControllerPleaseWait.hideDialog();
            APIResponse<CartResponse> apiErrorResponse = parseImageError(errorResponse);
            ErrorResponse errorResponseT = apiErrorResponse.getErrorResponse();
            // With no parsed error, only the generic snackbar is shown. A parsed message is shown
            // in a snackbar, followed either by the logout toast or by a toast with the same
            // message.
            if (errorResponseT != null) {
                snackUtil.showSnackBarLongTime(recyclerViewFavourite, String.valueOf(errorResponseT.getMessage().get(0)));
                String message = errorResponseT.getMessage().get(0);
                if (message.toLowerCase().contains(getResources().getString(R.string.un_auth))) {
                    new ToastUtil(getActivity()).showToastLongTime(R.string.unauthorized_request);
                    SessionManager.get(getActivity()).logoutUser();
                } else {
                    new ToastUtil(getActivity()).showToastLongTime(message);
                }

            } else {
                snackUtil.showSnackBarLongTime(recyclerViewFavourite, utils.getStringFromResourceId(R.string.something_went_wrong));
            }
        }
    }

    /**
     * Hides the dialog and shows the null-response message. It runs both when the response is null
     * and when a successful response has no body.
     */
    private void handleFileNullResponse() {
        if (getActivity() != null) {
            progressCustomDialogControllerPleaseWait.hideDialog();
            snackUtil.showSnackBarLongTime(recyclerViewFavourite, utils.getStringFromResourceId(R.string.response_null));
        }
    }

    /**
     * Uses the Retrofit instance's converter to turn the raw error body into an APIResponse. An
     * IOException while converting yields a new, empty APIResponse instead of an exception.
     */
    public APIResponse<CartResponse> parseImageError(Response<?> response) {
        AccessToken accessToken = new AccessToken("Bearer", SessionManager.get(getActivity()).getAccessToken());
        Converter<ResponseBody, APIResponse> converter = RestClient.get(accessToken).getRetrofit().responseBodyConverter(APIResponse.class, new Annotation[0]);
        try {
            APIResponse error = converter.convert(RestClient.errorBody(response));
            return error;
        } catch (IOException e) {
            return new APIResponse();
        }
    }


    /**
     * Builds a fixed list of fourteen entries that alternate two TypeCategoryResponse instances,
     * so each of the two objects appears seven times.
     */
    private List<TypeCategoryResponse> getFavourites() {
        List<TypeCategoryResponse> list = new ArrayList<>();
        TypeCategoryResponse categoryResponse1 = new TypeCategoryResponse();
        categoryResponse1.setAvatar("http://thumbnail.image.rakuten.co.jp/@0_mall/golden-state/cabinet/shohin19/t07091606m.jpg?_ex=128x128");
        categoryResponse1.setName("Shirts");
        categoryResponse1.setDescription(utils.getStringFromResourceId(R.string.lorem_ipsum_short_extra));

        TypeCategoryResponse categoryResponse2 = new TypeCategoryResponse();
        categoryResponse2.setAvatar("http://d2yvv3u95ss8wj.cloudfront.net/media/catalog/product/cache/1/small_image/256x/9df78eab33525d08d6e5fb8d27136e95/6/1/61856_reno102r.jpg");
        categoryResponse2.setName("Trousers");
        categoryResponse2.setDescription(utils.getStringFromResourceId(R.string.lorem_ipsum_short_extra));

        list.add(categoryResponse1);
        list.add(categoryResponse2);
        list.add(categoryResponse1);
        list.add(categoryResponse2);
        list.add(categoryResponse1);
        list.add(categoryResponse2);
        list.add(categoryResponse1);
        list.add(categoryResponse2);
        list.add(categoryResponse1);
        list.add(categoryResponse2);
        list.add(categoryResponse1);
        list.add(categoryResponse2);
        list.add(categoryResponse1);
        list.add(categoryResponse2);
        return list;

    }
}
