/*
 * Shows the signed-in user's favourite vendors as a paged list and lets the user remove a vendor
 * or open its profile. initializeViews asks HomeController for page 1. The INetworkList callbacks
 * then show the empty or error state, build FavouriteAdapter from the first non-empty page, or
 * append later pages to it. FavouriteAdapter's scroll listener triggers each next-page request,
 * and a null entry in its list stands for the loading row until the reply arrives. Tapping the
 * heart sends an unfavourite request straight through RestClient, and the row is removed only
 * after the server confirms it.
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
import com.symevik.nazik.activity.VendorProfileActivity;
import com.symevik.nazik.controller.HomeController;
import com.symevik.nazik.controller.ImageLoadingController;
import com.symevik.nazik.controller.ProgressCustomDialogController;
import com.symevik.nazik.rest.INetworkList;
import com.symevik.nazik.rest.RestClient;
import com.symevik.nazik.rest.request.AccessToken;
import com.symevik.nazik.rest.response.APIListResponse;
import com.symevik.nazik.rest.response.APIResponse;
import com.symevik.nazik.rest.response.CartResponse;
import com.symevik.nazik.rest.response.ErrorResponse;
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

/**
 * Lists the user's favourite vendors.
 */

public class VendorFavouriteFragment extends Fragment implements INetworkList<TypeCategoryResponse> {
    private RecyclerView recyclerViewFavourite;
    private ImageLoadingController imageLoadingController;
    private HomeController homeController;
    private boolean isArabic;
    /**
     * Page number sent with each list request. It starts at 1, and each load-more trigger raises
     * it by one before the request, so the second page asked for is 2.
     */
    private int pageIndex = 1;
    /**
     * Number of vendors asked for in each page request.
     */
    private int recordsLimit = 10;
    /**
     * False until the first non-empty page has built the adapter. After that, every list response
     * is treated as a load-more result. A view built anew starts again at false.
     */
    private boolean isFirstPromotionCallMade = false;
    private Utils utils;
    private AVLoadingIndicatorView avloadingIndicatorView;
    private ProgressCustomDialogController progressCustomDialogControllerPleaseWait;
    private LinearLayout linearHomeRetry;
    private Button btnRetry;
    private LinearLayout linearParent;
    private FavouriteAdapter adapter;
    /**
     * Language code sent with every request: "ar" when the session is Arabic and "en" otherwise.
     * It is set in initializeViews.
     */
    private String locale = "";
    private SnackUtil snackUtil;
    /**
     * Row index of the last heart tap, kept so that handleFileSuccessResponse knows which row to
     * drop once the server confirms. It is -1 until the first tap.
     */
    private int favouriteTappedPosition = -1;
    private TextView txtNoDataFound;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vendor_favourite, container, false);
        initializeViews(view);
        return view;
    }

    /**
     * Creates the helpers, picks the language and starts the first page request. The request is
     * made only when utils.onLoadDataInitialize returns true.
     */
    private void initializeViews(View view) {
        recyclerViewFavourite = (RecyclerView) view.findViewById(R.id.recyclerViewFavourite);
        recyclerViewFavourite.setLayoutManager(new LinearLayoutManager(getActivity()));
        avloadingIndicatorView = (AVLoadingIndicatorView) view.findViewById(R.id.avloadingIndicatorView);
        linearHomeRetry = (LinearLayout) view.findViewById(R.id.linearHomeRetry);
        txtNoDataFound = (TextView) view.findViewById(R.id.txtNoDataFound);
        btnRetry = (Button) view.findViewById(R.id.btnRetry);
        linearParent = (LinearLayout) view.findViewById(R.id.linearParent);

        progressCustomDialogControllerPleaseWait = new ProgressCustomDialogController(getActivity(), R.string.please_wait);
        imageLoadingController = new ImageLoadingController(getActivity());
        utils = new Utils(getActivity());
        // The session token is sent as a Bearer token, and this fragment is handed to
        // HomeController as the receiver of the list callbacks implemented below.
        AccessToken accessToken = new AccessToken("Bearer", SessionManager.get(getActivity()).getAccessToken());
        homeController = new HomeController<VendorFavouriteFragment>(this, accessToken);
        snackUtil = new SnackUtil(getActivity());
        isArabic = SessionManager.get(getActivity()).isArabic();
        if (isArabic) {
            locale = "ar";
        } else {
            locale = "en";
        }
        // Fetch favourite vendors. A view built again for this fragment (back from the back stack)
        // has a new list, so paging starts again from page 1.
        pageIndex = 1;
        isFirstPromotionCallMade = false;
        if (utils.onLoadDataInitialize(linearParent, avloadingIndicatorView, linearHomeRetry))
            homeController.callGetUserFavouritesVendors(pageIndex, recordsLimit, locale);
        // Retry asks again for the current pageIndex, so after a failed first load it repeats page
        // 1. Here the request is sent whatever onLoadDataInitialize returns.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utils.onLoadDataInitialize(linearParent, avloadingIndicatorView,
                        linearHomeRetry);
                homeController.callGetUserFavouritesVendors(pageIndex, recordsLimit, locale);
            }
        });
    }

    /**
     * Builds a fresh adapter on the given list object, which the adapter then grows and shrinks in
     * place. It then marks the first page as done, so every later onResponseList goes to the
     * append branch. The load-more hook is attached only for a non-empty list, and onResponseList
     * never calls this with an empty one.
     */
    private void setupFavouriteAdapter(List<TypeCategoryResponse> categoryResponseList) {
        adapter = new FavouriteAdapter(categoryResponseList);
        if (categoryResponseList.size() != 0) {
            adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // A null entry is the loading row: getItemViewType maps it to
                    // VIEW_TYPE_LOADING. With 10 rows shown, the null goes to index 10 and is
                    // announced as inserted there, and pageIndex moves from 1 to 2 before page 2
                    // is requested.
                    adapter.categories.add(null);
                    adapter.notifyItemInserted(adapter.categories.size() - 1);
                    pageIndex++;
                    homeController.callGetUserFavouritesVendors(pageIndex, recordsLimit, locale);
                }
            });
        }
        recyclerViewFavourite.setAdapter(adapter);
        isFirstPromotionCallMade = true;
    }

    /**
     * Handles a successful list reply in two phases, chosen by isFirstPromotionCallMade. Before
     * the adapter exists, a null or empty page shows the no-data state and stops; otherwise the
     * page builds the adapter. After that, each reply first removes the trailing loading row added
     * by onLoadMore, then appends the page if it has items. The getActivity check skips replies
     * that arrive after the fragment has left its activity.
     */
    @Override
    public void onResponseList(Response<APIListResponse<TypeCategoryResponse>> response) {
        if (getActivity() != null) {
            // The body is read without a null check; the null and empty cases below concern only
            // the list inside it.
            List<TypeCategoryResponse> typeCategoryResponseList = response.body().getResponse();
            if (!isFirstPromotionCallMade) {
                if (typeCategoryResponseList == null) {
                    utils.onEmptyData(linearParent, avloadingIndicatorView, linearHomeRetry);
                    txtNoDataFound.setVisibility(View.VISIBLE);
                    return;
                }
                if (typeCategoryResponseList.size() == 0) {
                    utils.onEmptyData(linearParent, avloadingIndicatorView, linearHomeRetry);
                    txtNoDataFound.setVisibility(View.VISIBLE);
                    return;
                }
                txtNoDataFound.setVisibility(View.GONE);
            }
            utils.onDataReceived(linearParent, avloadingIndicatorView, linearHomeRetry);

            if (isFirstPromotionCallMade) {
                // A null or empty later page ends paging. The loading row is removed but setLoaded
                // is not called, so isLoading stays true and scrolling triggers no further
                // requests.
                if (typeCategoryResponseList == null) {
                    adapter.categories.remove(adapter.categories.size() - 1);
                    adapter.notifyItemRemoved(adapter.categories.size());
                    return;
                }
                if (typeCategoryResponseList.size() == 0) {
                    adapter.categories.remove(adapter.categories.size() - 1);
                    adapter.notifyItemRemoved(adapter.categories.size());
                    return;
                }
                // Example: 10 rows plus the loading row make 11 entries. Removing the last leaves
                // 10 and announces a removal at index 10. Adding a page of 10 makes 20, so the
                // inserted range starts at 20 - 10 = 10 with a count of 10.
                adapter.categories.remove(adapter.categories.size() - 1);
                adapter.notifyItemRemoved(adapter.categories.size());
                adapter.categories.addAll(typeCategoryResponseList);
                adapter.notifyItemRangeInserted(adapter.categories.size() - typeCategoryResponseList.size(), typeCategoryResponseList.size());
                // Clears isLoading so that the scroll listener may request the next page again.
                adapter.setLoaded();
            } else {
                setupFavouriteAdapter(typeCategoryResponseList);
            }

        }
    }

    /**
     * Handles an error reply: HomeController parses the error body, and its first message is shown
     * in the retry area. The body must carry at least one message, since the first one is read
     * directly. When that message, lowercased, contains the un_auth string, the user is told the
     * request was unauthorized and is logged out.
     */
    @Override
    public void onErrorList(Response<APIListResponse<TypeCategoryResponse>> response) {
        if (getActivity() != null) {
            APIResponse<TypeCategoryResponse> error = homeController.parseError(response);
            ErrorResponse errorResponse = error.getErrorResponse();
            utils.onErrorReceived(linearParent, avloadingIndicatorView, linearHomeRetry, String.valueOf(errorResponse.getMessage().get(0)));
            String message = errorResponse.getMessage().get(0);
            if (message.toLowerCase().contains(getResources().getString(R.string.un_auth))) {
                new ToastUtil(getActivity()).showToastLongTime(R.string.unauthorized_request);
                SessionManager.get(getActivity()).logoutUser();
            }
        }
    }

    /**
     * A reply with nothing to read goes to the same error state as other failures, with a fixed
     * message.
     */
    @Override
    public void onNullListResponse() {
        if (getActivity() != null) {
            utils.onErrorReceived(linearParent, avloadingIndicatorView, linearHomeRetry, utils.getStringFromResourceId(R.string.response_null));
        }
    }

    /**
     * The message depends on whether the device has connectivity at the moment the failure is
     * handled, not when the request was sent.
     */
    @Override
    public void onFailureList(Throwable t) {
        if (getActivity() != null) {
            if (!utils.isInternetAvailable()) {
                utils.onErrorReceived(linearParent, avloadingIndicatorView, linearHomeRetry,
                        utils.getStringFromResourceId(R.string.please_check_internet_connection));
            } else {
                utils.onErrorReceived(linearParent, avloadingIndicatorView, linearHomeRetry, utils.getStringFromResourceId(R.string.something_went_wrong));
            }
            t.printStackTrace();
        }
    }

    /**
     * Adapter over the list it is given. The fragment reads and changes that same list directly
     * through categories, and each change is followed by the matching notify call so that the
     * RecyclerView stays in step.
     */
    private class FavouriteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<TypeCategoryResponse> categories;
        private LayoutInflater inflater;
        private final int VIEW_TYPE_ITEM = 0;
        private final int VIEW_TYPE_LOADING = 1;
        private OnLoadMoreListener mOnLoadMoreListener;
        private int lastVisibleItem, totalItemCount;
        private boolean isLoading;
        /**
         * Number of rows from the end at which the next page is requested. Example: with 10 items
         * and item 5 last visible, 10 <= 5 + 5 holds, so the next page is asked for.
         */
        private int visibleThreshold = 5;

        public FavouriteAdapter(List<TypeCategoryResponse> categoryResponses) {
            inflater = LayoutInflater.from(getActivity());
            this.categories = categoryResponses;
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerViewFavourite.getLayoutManager();
            // The listener is attached to the RecyclerView itself. On every scroll event, in
            // either direction, it reads the item count and the last visible position from the
            // LinearLayoutManager.
            recyclerViewFavourite.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager
                            .findLastVisibleItemPosition();
                    // isLoading is set even when no listener is set, so one trigger is not
                    // repeated on later scroll events. Only setLoaded clears it.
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
            if (viewType == VIEW_TYPE_ITEM) {
                View view = inflater.inflate(R.layout.favourite_item, parent, false);
                return new FavouriteViewHolder(view);
            } else if (viewType == VIEW_TYPE_LOADING) {
                View view = inflater.inflate(R.layout.layout_progress_bar_product, parent, false);
                return new LoadingViewHolder(view);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // For the loading row this returns null. That value is used only when the holder is a
            // FavouriteViewHolder, and getItemViewType gives that holder type only to non-null
            // entries.
            TypeCategoryResponse typeCategoryResponse = categories.get(position);
            if (holder instanceof FavouriteViewHolder) {
                FavouriteViewHolder holderView = (FavouriteViewHolder) holder;
                // Fields that are null are set too (an empty text, the placeholder image), so the
                // recycled view keeps nothing of its previous row.
                holderView.txtCategoryTypeName.setText(typeCategoryResponse.getName());
                holderView.txtCategoryTypeDesc.setText(typeCategoryResponse.getDescription());
                imageLoadingController.loadImageCategory(holderView.imgCategoryType, typeCategoryResponse.getAvatar());
            }
        }

        public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
            this.mOnLoadMoreListener = onLoadMoreListener;
        }

        @Override
        public int getItemViewType(int position) {
            return categories.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        }

        @Override
        public int getItemCount() {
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

        /**
         * Row holder whose four child views share one click handler. The heart asks the server to
         * unfavourite the vendor, and any other view opens the vendor's profile.
         */
        private class FavouriteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private ImageView imgCategoryType;
            private TextView txtCategoryTypeName;
            private TextView txtCategoryTypeDesc;
            private ImageView imgHeart;

            public FavouriteViewHolder(View itemView) {
                super(itemView);
                imgCategoryType = (ImageView) itemView.findViewById(R.id.imgCategoryType);
                imgCategoryType.setOnClickListener(this);
                txtCategoryTypeName = (TextView) itemView.findViewById(R.id.txtCategoryTypeName);
                txtCategoryTypeName.setOnClickListener(this);
                txtCategoryTypeDesc = (TextView) itemView.findViewById(R.id.txtCategoryTypeDesc);
                txtCategoryTypeDesc.setOnClickListener(this);
                imgHeart = (ImageView) itemView.findViewById(R.id.imgHeart);
                imgHeart.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.imgHeart) {
                    // The tapped position is saved before the request because the row is removed
                    // only in handleFileSuccessResponse, after the server confirms. Passing false
                    // asks the server to clear the favourite mark.
                    TypeCategoryResponse categoryResponse = categories.get(getLayoutPosition());
                    favouriteTappedPosition = getLayoutPosition();
                    callMarkFavourite(categoryResponse.getId(), false, locale);
                } else {
                    // Passes the vendor's id, name and avatar to VendorProfileActivity under these
                    // extra keys.
                    Intent intent = new Intent(getActivity(), VendorProfileActivity.class);
                    intent.putExtra("vendor_Id", categories.get(getLayoutPosition()).getId());
                    intent.putExtra("com.symevik.gomall.VENDOR_NAME", categories.get(getLayoutPosition()).getName());
                    intent.putExtra("com.symevik.gomall.VENDOR_AVATAR", categories.get(getLayoutPosition()).getAvatar());
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Sends the favourite-flag change for one vendor and shows a please-wait dialog until an
     * outcome arrives. A null response or null body goes to handleFileNullResponse, and a
     * successful HTTP reply with status true goes to handleFileSuccessResponse. Status false or an
     * HTTP error goes to handleFileErrorResponse, and a network failure shows a snackbar here. The
     * three handlers hide the dialog only while the fragment is attached.
     */
    public void callMarkFavourite(int itemId, boolean isFavorite, String lang) {
        Call<APIResponse<CartResponse>> call = RestClient.get(new AccessToken("Bearer", SessionManager.get(getActivity()).getAccessToken())).getApiService().markVendorFavourite(itemId, isFavorite, lang);
        progressCustomDialogControllerPleaseWait.showDialog();
        call.enqueue(new Callback<APIResponse<CartResponse>>() {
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
     * Removes the tapped row once the server confirms. Example: with 3 rows and the heart tapped
     * on row 1, row 1 is removed and 2 rows remain. When the last row goes, the no-data state is
     * shown.
     */
    private void handleFileSuccessResponse(Response<APIResponse<CartResponse>> response) {
        if (getActivity() != null) {
            progressCustomDialogControllerPleaseWait.hideDialog();
            APIResponse<CartResponse> responseObject = response.body();
            if (responseObject.getStatus()) {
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
     * The first message of the parsed error is shown as a snackbar. An unauthorized message also
     * logs the user out, and any other message is also shown as a toast.
     */
    private void handleFileErrorResponse(Response<APIResponse<CartResponse>> response) {
        if (getActivity() != null) {
            progressCustomDialogControllerPleaseWait.hideDialog();
            // A body that cannot be read gives an empty APIResponse, whose error part is then
            // null, so a generic message is shown.
            APIResponse<CartResponse> error = parseImageError(response);
            ErrorResponse errorResponse = error.getErrorResponse();
            if (errorResponse != null) {
                snackUtil.showSnackBarLongTime(recyclerViewFavourite, String.valueOf(errorResponse.getMessage().get(0)));
                String message = errorResponse.getMessage().get(0);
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
     * Used when the reply itself or its body is null; it hides the dialog and reports that nothing
     * came back.
     */
    private void handleFileNullResponse() {
        if (getActivity() != null) {
            progressCustomDialogControllerPleaseWait.hideDialog();
            snackUtil.showSnackBarLongTime(recyclerViewFavourite, utils.getStringFromResourceId(R.string.response_null));
        }
    }

    /**
     * Turns an error body into an APIResponse using the Retrofit converter of a RestClient built
     * with the current token. An IOException while reading yields an empty APIResponse, which
     * handleFileErrorResponse treats as having no error part.
     */
    public APIResponse<CartResponse> parseImageError(Response<?> response) {
        RestClient errorClient = RestClient.get(new AccessToken("Bearer", SessionManager.get(getActivity()).getAccessToken()));
        Converter<ResponseBody, APIResponse> errorConverter = errorClient.getRetrofit().responseBodyConverter(APIResponse.class, new Annotation[0]);
        try {
            return errorConverter.convert(RestClient.errorBody(response));
        } catch (IOException e) {
            return new APIResponse<>();
        }
    }

    private List<TypeCategoryResponse> getFavourites() {
        List<TypeCategoryResponse> categoryResponseList = new ArrayList<>();
        TypeCategoryResponse category1 = new TypeCategoryResponse();
        category1.setAvatar("http://thumbnail.image.rakuten.co.jp/@0_mall/golden-state/cabinet/shohin19/t07091606m.jpg?_ex=128x128");
        category1.setName("Shirts");
        category1.setDescription(utils.getStringFromResourceId(R.string.lorem_ipsum_short_extra));
        TypeCategoryResponse category2 = new TypeCategoryResponse();
        category2.setAvatar("http://d2yvv3u95ss8wj.cloudfront.net/media/catalog/product/cache/1/small_image/256x/9df78eab33525d08d6e5fb8d27136e95/6/1/61856_reno102r.jpg");
        category2.setName("Trousers");
        category2.setDescription(utils.getStringFromResourceId(R.string.lorem_ipsum_short_extra));

        categoryResponseList.add(category1);
        categoryResponseList.add(category2);
        categoryResponseList.add(category1);
        categoryResponseList.add(category2);
        categoryResponseList.add(category1);
        categoryResponseList.add(category2);
        categoryResponseList.add(category1);
        categoryResponseList.add(category2);
        categoryResponseList.add(category1);
        categoryResponseList.add(category2);
        categoryResponseList.add(category1);
        categoryResponseList.add(category2);
        categoryResponseList.add(category1);
        categoryResponseList.add(category2);
        return categoryResponseList;
    }
}
