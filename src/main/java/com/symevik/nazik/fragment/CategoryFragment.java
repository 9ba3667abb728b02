/*
 * Shows a two-column grid of categories fetched from the server, topped by a slider of promotions,
 * with a banner shown in place of the slider when promotions are missing or fail. onCreate starts
 * push registration for logged-in users, and onCreateView wires the views, reads locale and
 * location from the session, builds the controller and sends the categories request. Every reply
 * comes back through the INetworkList callbacks, and the isCategoriesCall flag tells them which
 * request they answer. A non-empty category reply fills the grid and only then sends the
 * promotions request, whose reply builds the pager pages.
 */
package com.symevik.nazik.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.symevik.nazik.Interfaces.OnLoadMoreListener;
import com.symevik.nazik.R;
import com.symevik.nazik.activity.CategoryTypeActivity;
import com.symevik.nazik.controller.HomeController;
import com.symevik.nazik.controller.ImageLoadingController;
import com.symevik.nazik.fcm.RegistrationIntentService;
import com.symevik.nazik.rest.INetworkList;
import com.symevik.nazik.rest.request.AccessToken;
import com.symevik.nazik.rest.response.APIListResponse;
import com.symevik.nazik.rest.response.CategoryResponse;
import com.symevik.nazik.rest.response.ErrorResponse;
import com.symevik.nazik.rest.response.PromotionListResponse;
import com.symevik.nazik.util.SessionManager;
import com.symevik.nazik.util.SnackUtil;
import com.symevik.nazik.util.ToastUtil;
import com.symevik.nazik.util.Utils;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import retrofit2.Response;

/**
 * Acts as the network listener for its own HomeController, so every request it sends reports back
 * to the four list callbacks below on this fragment.
 */
public class CategoryFragment extends Fragment implements INetworkList<Object> {
    private ImageLoadingController imageLoadingController;
    private RecyclerView recyclerViewCategories;
    private CategoryAdapter adapter;
    private AVLoadingIndicatorView avloadingIndicatorView, avloadingIndicatorViewSlider;
    private LinearLayout linearParent, linearHomeRetry;
    private ImageView imgBanner;
    private FrameLayout frameBanner;
    private RelativeLayout relativeSlider;
    private ViewPager viewPager;
    private CircleIndicator viewPagerIndicator;
    private ViewPagerAdapter viewPagerAdapter;
    private Button btnRetry;
    /**
     * Page the slider is moved to after each promotion reply is bound; it is never assigned in
     * this class, so it keeps the int default of 0.
     */
    int viewPagerPosition;
    private Utils utils;
    /**
     * Categories are always requested as page 1 with up to 1000 records, so one reply carries the
     * whole grid; pull-to-refresh resets the page to 1 before reloading.
     */
    private int pageIndex = 1, recordsLimit = 1000;
    private SnackUtil snackUtil;
    private HomeController homeController;
    private TextView txtNoDataFound, txtNoDataFoundSlider;
    /**
     * isCategoriesCall routes replies: true while the categories request is pending, false once it
     * succeeded and the promotions request was sent, so errors then only swap the slider for the
     * banner.
     */
    private boolean isFirstPromotionCallMade = false, isCategoriesCall = true;
    /**
     * Both fall back to 0 when the session values cannot be parsed, and are sent as they stand
     * with the promotions request.
     */
    private double latitude, longitude;
    private String city, locale, country;
    private SwipeRefreshLayout swipeRefreshLayout;
    private boolean isArabic;
    /**
     * Request code handed to the Play services error dialog, so the activity can recognise that
     * dialog's result.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Push registration needs both a logged-in session and a passing Play services check;
        // checkPlayServices shows its own dialog or snackbar when it fails.
        if (SessionManager.get(getActivity()).isLoggedIn()) {
            if (checkPlayServices()) {
                // Start IntentService to register this device for push messages.
                Intent intent = new Intent(getActivity(), RegistrationIntentService.class);
                getActivity().startService(intent);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_category, container, false);
        initializeView(rootView);

        return rootView;
    }

    private void initializeView(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        viewPagerIndicator = (CircleIndicator) view.findViewById(R.id.viewPagerIndicator);
        imgBanner = (ImageView) view.findViewById(R.id.imgBanner);
        frameBanner = (FrameLayout) view.findViewById(R.id.frameBanner);
        relativeSlider = (RelativeLayout) view.findViewById(R.id.relativeSlider);
        recyclerViewCategories = (RecyclerView) view.findViewById(R.id.recyclerViewCategories);

        // GridLayoutManager extends LinearLayoutManager, which lets the adapter's scroll listener
        // cast it; with nested scrolling off the grid scrolls together with its parent instead of
        // on its own.
        recyclerViewCategories.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerViewCategories.setNestedScrollingEnabled(false);
        avloadingIndicatorView = (AVLoadingIndicatorView) view.findViewById(R.id.avloadingIndicatorView);
        avloadingIndicatorViewSlider = (AVLoadingIndicatorView) view.findViewById(R.id.avloadingIndicatorViewSlider);

        linearHomeRetry = (LinearLayout) view.findViewById(R.id.linearHomeRetry);
        txtNoDataFound = (TextView) view.findViewById(R.id.txtNoDataFound);
        txtNoDataFoundSlider = (TextView) view.findViewById(R.id.txtNoDataFoundSlider);

        btnRetry = (Button) view.findViewById(R.id.btnRetry);
        linearParent = (LinearLayout) view.findViewById(R.id.linearParent);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always starts over from the first page.
                pageIndex = 1;

                isFirstPromotionCallMade = false;

                // When this returns false no request goes out, so the refresh spinner is stopped
                // here; otherwise one of the callbacks stops it when the reply arrives.
                if (utils.onLoadDataInitialize(linearParent, avloadingIndicatorView, linearHomeRetry)) {
                    // Set before the request so its reply is handled as categories, not
                    // promotions.
                    isCategoriesCall = true;
                    if (isArabic) {
                        homeController.callGetAllCategories(pageIndex, recordsLimit, "ar");
                    } else {
                        homeController.callGetAllCategories(pageIndex, recordsLimit, "en");
                    }
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        // locale goes with the promotions request; the categories calls pass the same "ar" or "en"
        // as literals chosen by isArabic.
        isArabic = SessionManager.get(getActivity()).isArabic();
        if (isArabic) {
            locale = "ar";
        } else {
            locale = "en";
        }

        // parseDouble throws on a null or non-numeric string, which sets both coordinates to 0;
        // city and country keep whatever was read before the failure.
        try{
            city = SessionManager.get(getActivity()).getCity();
            country = SessionManager.get(getActivity()).getCountry();
            latitude = Double.parseDouble(SessionManager.get(getActivity()).getLatitude());
            longitude = Double.parseDouble(SessionManager.get(getActivity()).getLongitude());
        }catch (Exception e){
            latitude = 0;
            longitude = 0;

            e.printStackTrace();
        }

        // The listeners above use utils and homeController only when they fire, which is after
        // these assignments, so they are set in time.
        imageLoadingController = new ImageLoadingController(getActivity());
        utils = new Utils(getActivity());
        AccessToken accessToken = new AccessToken("Bearer", SessionManager.get(getActivity()).getAccessToken());
        homeController = new HomeController<>(this, accessToken);
        snackUtil = new SnackUtil(getActivity());

        // Initial load; if the check returns false nothing is sent until refresh or retry.
        if (utils.onLoadDataInitialize(linearParent, avloadingIndicatorView, linearHomeRetry)) {
            isCategoriesCall = true;
            if (isArabic) {
                homeController.callGetAllCategories(pageIndex, recordsLimit, "ar");
            } else {
                homeController.callGetAllCategories(pageIndex, recordsLimit, "en");
            }
        }

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the initial load and refresh, the retry sends the request whatever this
                // call returns.
                utils.onLoadDataInitialize(linearParent, avloadingIndicatorView, linearHomeRetry);

                try {
                    // Location is read again so a retry picks up session values stored since the
                    // first attempt.
                    city = SessionManager.get(getActivity()).getCity();
                    country = SessionManager.get(getActivity()).getCountry();
                    latitude = Double.parseDouble(SessionManager.get(getActivity()).getLatitude());
                    longitude = Double.parseDouble(SessionManager.get(getActivity()).getLongitude());
                } catch (Exception e) {
                    latitude = 0;
                    longitude = 0;

                    e.printStackTrace();
                }

                isCategoriesCall = true;
                if (isArabic) {
                    homeController.callGetAllCategories(pageIndex, recordsLimit, "ar");
                } else {
                    homeController.callGetAllCategories(pageIndex, recordsLimit, "en");
                }
            }
        });
    }

    /**
     * Every call builds a new adapter, and its constructor replaces the scroll listener of the
     * one before on the same RecyclerView.
     */
    private void setupCategoriesAdapter(List<CategoryResponse> categoryResponses) {
        // The load-more listener is attached only for a non-empty list, and its body does nothing,
        // so the scroll trigger has no effect.
        adapter = new CategoryAdapter(categoryResponses);
        if (categoryResponses.size() != 0) {
            adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                }
            });
        }
        recyclerViewCategories.setAdapter(adapter);

        isFirstPromotionCallMade = true;
    }

    @Override
    public void onResponseList(Response<APIListResponse<Object>> response) {
        // A reply can arrive after the fragment has left its activity; all view work is skipped
        // then.
        if (getActivity() != null) {
            swipeRefreshLayout.setRefreshing(false);
            try {
                // Retrofit's body() can be null; the exception that follows is caught below and
                // the views stay as they were.
                if (response.body().getResponse() != null) {
                    // An empty list has no element to tell its type, so isCategoriesCall decides
                    // whether it means no categories or no promotions.
                    if (response.body().getResponse().size() == 0) {
                        if (isCategoriesCall) {
                            utils.onEmptyData(recyclerViewCategories, avloadingIndicatorView, linearHomeRetry);
                            txtNoDataFound.setVisibility(View.VISIBLE);
                        } else {
                            showBannerInPlaceOfSlider();
                        }
                    } else if (response.body().getResponse().size() > 0) {

                        // The reply's kind is judged by its first element only; for example, a
                        // list starting with a CategoryResponse takes this branch, and any
                        // elements of other types are dropped by the loop below.
                        if (response.body().getResponse().get(0) instanceof CategoryResponse) {
                            List<Object> responseList = response.body().getResponse();
                            List<CategoryResponse> categoryResponses = new ArrayList<>();
                            for (Object object : responseList) {
                                if (object instanceof CategoryResponse) {
                                    CategoryResponse item = (CategoryResponse) object;
                                    categoryResponses.add(item);
                                }
                            }

                            if (categoryResponses != null) {
                                if (categoryResponses.size() == 0) {
                                    utils.onEmptyData(recyclerViewCategories, avloadingIndicatorView, linearHomeRetry);
                                    txtNoDataFound.setVisibility(View.VISIBLE);
                                } else {
                                    txtNoDataFound.setVisibility(View.GONE);
                                    utils.onDataReceived(linearParent, avloadingIndicatorView, linearHomeRetry);
                                    setupCategoriesAdapter(categoryResponses);

                                    // The flag flips before the promotions request (page 1, at
                                    // most 5 items, with location and locale) so that its reply
                                    // and failures go to the slider handling.
                                    isCategoriesCall = false;
                                    homeController.callGetAllPromotions(1, 5, latitude, longitude, city, country, locale);
                                }
                            } else {
                                utils.onEmptyData(recyclerViewCategories, avloadingIndicatorView, linearHomeRetry);

                                txtNoDataFound.setVisibility(View.VISIBLE);
                            }


                        }

                        // A separate if rather than else-if, but a list whose first element is a
                        // category cannot also match here.
                        if (response.body().getResponse().get(0) instanceof PromotionListResponse) {
                            List<Object> responseList = response.body().getResponse();

                            if(responseList.size() == 0){
                                relativeSlider.setVisibility(View.GONE);
                            }else{
                                relativeSlider.setVisibility(View.VISIBLE);
                            }

                            // The slider's spinner is hidden and the slider replaces the banner
                            // for every promotion reply that reaches this point.
                            avloadingIndicatorViewSlider.setVisibility(View.GONE);

                            relativeSlider.setVisibility(View.VISIBLE);
                            frameBanner.setVisibility(View.GONE);

                            ArrayList<Fragment> fragments = new ArrayList<>();

                            // Each promotion becomes one pager page; a null product id throws in
                            // intValue and the catch below leaves the slider without a new
                            // adapter.
                            for (Object object : responseList) {
                                if (object instanceof PromotionListResponse) {
                                    PromotionListResponse item = (PromotionListResponse) object;
                                    fragments.add(ImageLogoTextFragment.newInstance(item.getProductId().intValue(), item.getAvatar(), item.getName(), item.getType()));
                                }
                            }

                            // The pager gets a fresh adapter and a new page listener on every
                            // promotion reply; the listeners of the reply before are removed
                            // first, and the indicator adds its own again.
                            viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), fragments);
                            viewPager.setAdapter(viewPagerAdapter);
                            viewPager.clearOnPageChangeListeners();
                            viewPagerIndicator.setViewPager(viewPager);
                            viewPager.addOnPageChangeListener(new DetailOnPageChangeListener());
                            viewPager.setCurrentItem(viewPagerPosition);
                        }
                    }
                }

            } catch (Exception e) {
                // Any runtime failure in handling the reply is printed and swallowed, leaving the
                // views as the steps before it set them.
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onErrorList(Response<APIListResponse<Object>> response) {
        // Same detach guard as the success callback.
        if (getActivity() != null) {
            swipeRefreshLayout.setRefreshing(false);
            try {
                // An error body with an empty message list throws at get(0) and lands in the
                // catch, so no error state is shown then.
                ErrorResponse errorResponse = homeController.parseError(response).getErrorResponse();
                // Only the first message in the error list is shown and checked. A refused
                // promotion call keeps the categories and shows the banner in place of the slider.
                if (isCategoriesCall) {
                    utils.onErrorReceived(linearParent, avloadingIndicatorView, linearHomeRetry, String.valueOf(errorResponse.getMessage().get(0)));
                } else {
                    showBannerInPlaceOfSlider();
                }

                String lowerCaseStringResponse = errorResponse.getMessage().get(0).toLowerCase();
                // The check is a substring match of the lowercased first message against the
                // un_auth string resource; on a match the user is logged out whichever request
                // failed.
                if (lowerCaseStringResponse.contains(getResources().getString(R.string.un_auth))) {

                    ToastUtil toastUtil = new ToastUtil(getActivity());
                    toastUtil.showToastLongTime(R.string.unauthorized_request);

                    SessionManager.get(getActivity()).logoutUser();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onNullListResponse() {
        // A null reply is treated like an error: the categories view gets the null-response
        // message, the promotions phase falls back to the banner.
        if (getActivity() != null) {
            swipeRefreshLayout.setRefreshing(false);
            if (isCategoriesCall) {
                utils.onErrorReceived(linearParent, avloadingIndicatorView, linearHomeRetry, utils.getStringFromResourceId(R.string.response_null));
            } else {
                showBannerInPlaceOfSlider();
            }
        }
    }

    @Override
    public void onFailureList(Throwable t) {
        // Same detach guard; the refresh spinner is stopped on every path.
        if (getActivity() != null) {
            swipeRefreshLayout.setRefreshing(false);
            // A failed promotion call keeps the categories and shows the banner in place of the
            // slider. Connectivity is checked after the failure, so the shown message reflects the
            // state at callback time, not at the moment the request was sent.
            if (!isCategoriesCall) {
                showBannerInPlaceOfSlider();
            } else if (!utils.isInternetAvailable()) {
                utils.onErrorReceived(linearParent, avloadingIndicatorView, linearHomeRetry, utils.getStringFromResourceId(R.string.please_check_internet_connection));
            } else {
                utils.onErrorReceived(linearParent, avloadingIndicatorView, linearHomeRetry, utils.getStringFromResourceId(R.string.something_went_wrong));
            }

            // The throwable is printed in every branch, including the promotions fallback.
            t.printStackTrace();
        }
    }

    /**
     * Grid adapter over the category list; a null entry in the list is shown with the loading row
     * layout instead of a category card.
     */
    private class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int VIEW_TYPE_ITEM = 0;
        private final int VIEW_TYPE_LOADING = 1;
        private List<CategoryResponse> categories;

        private OnLoadMoreListener mOnLoadMoreListener;

        private boolean isLoading;
        private int lastVisibleItem, totalItemCount, visibleThreshold;
        private LayoutInflater inflater;
        private int screenHeight;

        public CategoryAdapter(List<CategoryResponse> categoryResponses) {
            // With a threshold of 5 the trigger fires once the last visible position comes within
            // five items of the end.
            visibleThreshold = 5;
            inflater = LayoutInflater.from(getActivity());
            this.categories = categoryResponses;

            screenHeight = utils.getScreenHeight(getActivity());

            // Captured once at construction, so the listener keeps using the layout manager that
            // was set when this adapter was built.
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerViewCategories.getLayoutManager();
            recyclerViewCategories.clearOnScrollListeners();
            recyclerViewCategories.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // For example, with 12 items and last visible position 7, 12 <= 7 + 5 holds,
                    // so the listener runs and isLoading goes true; it stays disarmed until
                    // setLoaded clears it.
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
            // getItemViewType only yields 0 or 1, so the null fallback is reached only for any
            // other view type.
            RecyclerView.ViewHolder viewHolder = null;
            if (viewType == VIEW_TYPE_ITEM) {
                View itemView = inflater.inflate(R.layout.category_item, parent, false);
                return new CategoryViewHolder(itemView);
            } else if (viewType == VIEW_TYPE_LOADING) {
                View itemView = inflater.inflate(R.layout.layout_progress_bar_product_hidden, parent, false);
                return new LoadingViewHolder(itemView);
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The item is fetched before the holder check; for a loading row it is null but only a
            // CategoryViewHolder reads it.
            CategoryResponse item = categories.get(position);

            if (holder instanceof CategoryViewHolder) {
                CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;

                // The image height is a third of the screen minus 80 pixels, e.g. a 1920-pixel
                // screen gives 640 - 80 = 560; a height of 0 keeps the size from the item layout.
                if (screenHeight != 0) {
                    int avatarHeight = screenHeight / 3;
                    FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            avatarHeight - 80);
                    categoryViewHolder.imgCategory.setLayoutParams(rlp);
                }

                // A null name or avatar leaves whatever text or image a recycled holder showed
                // before.
                if (item.getName() != null) {
                    categoryViewHolder.txtCategory.setText(item.getName());
                }

                if (item.getAvatar() != null) {
                    imageLoadingController.loadImageCategory(categoryViewHolder.imgCategory, item.getAvatar());
                }
            }
        }

        /**
         * Stored for the scroll listener built in the constructor, which checks it for null before
         * calling it.
         */
        public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
            this.mOnLoadMoreListener = mOnLoadMoreListener;
        }

        @Override
        public int getItemViewType(int position) {
            // Null entries map to the loading type; every other entry is a category card.
            return categories.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so the grid shows no rows.
            return categories == null ? 0 : categories.size();
        }

        /**
         * Re-arms the scroll trigger that the listener disarms each time it fires.
         */
        public void setLoaded() {
            isLoading = false;
        }

        private class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView txtCategory;
            private ImageView imgCategory;

            public CategoryViewHolder(View itemView) {
                super(itemView);

                txtCategory = (TextView) itemView.findViewById(R.id.txtCategory);
                imgCategory = (ImageView) itemView.findViewById(R.id.imgCategory);

                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CategoryTypeActivity.class);
                intent.putExtra("com.symevik.gomall.CATEGORY_ID", categories.get(getLayoutPosition()).getId());
                intent.putExtra("com.symevik.gomall.CATEGORY_NAME", categories.get(getLayoutPosition()).getName());
                startActivity(intent);
            }
        }

        /**
         * Holder for the loading row; its view is only inflated and never bound.
         */
        public class LoadingViewHolder extends RecyclerView.ViewHolder {
            public AVLoadingIndicatorView avLoadingIndicatorView;

            public LoadingViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Builds a fixed list of six sample categories, each with id 1, with names and image addresses
     * written into the code.
     */
    private List<CategoryResponse> getCategories() {
        List<CategoryResponse> categoryResponseList = new ArrayList<>();
        CategoryResponse category1 = new CategoryResponse();
        category1.setId(1);
        category1.setName("Food");
        category1.setAvatar("http://cdn-img.health.com/sites/default/files/migration/img/web/2012/07/slides/super-foods-400x400.jpg");

        CategoryResponse category2 = new CategoryResponse();
        category2.setId(1);
        category2.setName("Photography");
        category2.setAvatar("http://travelchannel.sndimg.com/content/dam/images/travel/fullset/Banners/Interests/hub-interest-photography.jpg.rend.tccom.616.462.jpeg");

        CategoryResponse category3 = new CategoryResponse();
        category3.setId(1);
        category3.setName("Jewelry");
        category3.setAvatar("http://media.eragem.com/catalog/product/cache/1/small_image/500x500/17f82f742ffe127f42dca9de82fb58b1/a/n/antique-jewelry-victorian.jpg");

        CategoryResponse category4 = new CategoryResponse();
        category4.setId(1);
        category4.setName("Wedding Planners");
        category4.setAvatar("http://assets.howtobecome.com/assets/images/2014/01/wedding-planner.jpg");

        CategoryResponse category5 = new CategoryResponse();
        category5.setId(1);
        category5.setName("Fashion");
        category5.setAvatar("http://unspokenrulez.com/wp-content/uploads/2016/01/fashion-2.jpg");

        CategoryResponse category6 = new CategoryResponse();
        category6.setId(1);
        category6.setName("MakeUp Artists & admin");
        category6.setAvatar("http://www.stylecatchup.pk/wp-content/uploads/2015/04/nabilas-admin-no-makeup-palette-11.jpg");

        categoryResponseList.add(category1);
        categoryResponseList.add(category2);
        categoryResponseList.add(category3);
        categoryResponseList.add(category4);
        categoryResponseList.add(category5);
        categoryResponseList.add(category6);

        return categoryResponseList;
    }

    /**
     * Records the page last selected in the slider; getCurrentPage returns it, or 0 before any
     * selection.
     */
    public class DetailOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        private int currentPage;
        private boolean isFromPage3 = false;

        @Override
        public void onPageSelected(int position) {
            currentPage = position;
        }

        public final int getCurrentPage() {
            return currentPage;
        }
    }

    /**
     * The banner stands in the place of the slider when there are no promotions to show.
     */
    private void showBannerInPlaceOfSlider() {
        avloadingIndicatorViewSlider.setVisibility(View.GONE);
        relativeSlider.setVisibility(View.GONE);
        frameBanner.setVisibility(View.VISIBLE);
    }

    /**
     * Holds all promotion fragments in memory and serves them by position. A new adapter's pages
     * replace those of the one before, which the manager removes.
     */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * The list is kept as given, so the pages are exactly the fragments built from the latest
         * promotion reply, in reply order.
         */
        private ArrayList<Fragment> mFragmentList;

        public ViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
            super(fm);

            mFragmentList = fragmentList;
        }

        @Override
        public int getCount() {
            // A promotion reply with no promotion items gives a pager with zero pages.
            return mFragmentList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }
    }

    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        // Only ConnectionResult.SUCCESS returns true; a recoverable error shows the platform's
        // fix-up dialog and still returns false, so registration waits until the next onCreate.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(), PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                // This runs from onCreate, before onCreateView, so the snackbar goes on the
                // activity's content view.
                new SnackUtil(getActivity()).showSnackBarLongTime(getActivity().findViewById(android.R.id.content), R.string.play_services_not_available);
                return false;
            }
            return false;
        }
        return true;
    }
}
