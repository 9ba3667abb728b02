/*
 * Shows promotions in a vertical list that loads from the server one page at a time. onCreate
 * builds a controller with this fragment as its listener and a bearer token from the session.
 * initializeView resets paging state and requests page 1 with the session's coordinates, country,
 * city and language. It also adds a scroll listener that asks for the next page when the last row
 * is fully visible. The controller answers through onResponseList, onErrorList, onNullListResponse
 * or onFailureList, which append rows, show the empty state or show a retry panel through Utils.
 * The page counter, the loaded list and the two flags are shared by the scroll listener and these
 * callbacks.
 */
package com.symevik.nazik.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symevik.nazik.R;
import com.symevik.nazik.adapter.PromotionListAdapter;
import com.symevik.nazik.controller.PromotionProductController;
import com.symevik.nazik.rest.INetworkList;
import com.symevik.nazik.rest.request.AccessToken;
import com.symevik.nazik.rest.response.APIListResponse;
import com.symevik.nazik.rest.response.ErrorResponse;
import com.symevik.nazik.rest.response.PromotionListResponse;
import com.symevik.nazik.util.SessionManager;
import com.symevik.nazik.util.ToastUtil;
import com.symevik.nazik.util.Utils;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class PromotionFragment extends Fragment implements View.OnClickListener, INetworkList<PromotionListResponse> {
    RecyclerView mPromotionRecyclerView;
    /**
     * Increments each time the list bottom is reached while scrolling and the next page is
     * requested.
     */
    int page = 1;
    /**
     * Rows asked for per page. It is also the smallest list size at which scrolling may ask for
     * more, so a first page of fewer than 15 rows means no further page is ever requested.
     */
    int offset = 15;
    /**
     * False while a page is being fetched, until a page with rows arrives. It stays false after a
     * page arrives empty, which stops further scroll-triggered requests for the life of this view.
     */
    boolean mCanLoadMore = true;
    private TextView mNoDataTextView;
    private LinearLayoutManager mLinearLayoutManager;
    private PromotionProductController mPromotionProductController;
    /**
     * Rows of every page received so far, in arrival order. Both adapters in this class are built
     * with this list.
     */
    private List<PromotionListResponse> mPromoList = new ArrayList<>();
    /**
     * True until a page with rows arrives. While true, an empty or failed-status reply shows the
     * no-data state, and a page with rows installs a new adapter instead of notifying the existing
     * one.
     */
    Boolean isRequestForFirstTime = true;
    /**
     * Set only when the first page with rows arrives. Later pages call notifyDataSetChanged on it.
     */
    PromotionListAdapter promotionListAdapter = null;
    private AVLoadingIndicatorView avloadingIndicatorView;
    private LinearLayout linearHomeRetry;
    private Utils utils;
    private Button btnRetry;

    public PromotionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so the token, utils and the controller all exist by
        // the time initializeView sends the first request.
        AccessToken accessToken = new AccessToken("Bearer", SessionManager.get(getActivity()).getAccessToken());
        utils = new Utils(getActivity());
        this.mPromotionProductController = new PromotionProductController(this, accessToken);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_promotions, container, false);
        initializeView(view);
        return view;
    }

    public void initializeView(View view) {
        mPromotionRecyclerView = (RecyclerView) view.findViewById(R.id.promotion_recyclerview);
        linearHomeRetry = (LinearLayout) view.findViewById(R.id.linearHomeRetry);
        avloadingIndicatorView = (AVLoadingIndicatorView) view.findViewById(R.id.avloadingIndicatorView);
        mNoDataTextView = (TextView) view.findViewById(R.id.no_data_found_text_view);
        mNoDataTextView.setVisibility(View.GONE);
        this.mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mPromotionRecyclerView.setLayoutManager(this.mLinearLayoutManager);
        btnRetry = (Button) view.findViewById(R.id.btnRetry);
        // A view built again for this fragment (back from the back stack) starts from the first
        // page with an empty list.
        page = 1;
        mPromoList.clear();
        isRequestForFirstTime = true;
        mCanLoadMore = true;
        // The request is sent only when Utils.onLoadDataInitialize returns true. The language code
        // is "ar" when the session is Arabic and "en" otherwise.
        if (utils.onLoadDataInitialize(mPromotionRecyclerView, avloadingIndicatorView, linearHomeRetry)) {
            mPromotionProductController.callGetAllPromotion(page,
                    offset,
                    Double.parseDouble(SessionManager.get(getActivity()).getLatitude()),
                    Double.parseDouble(SessionManager.get(getActivity()).getLongitude()),
                    SessionManager.get(getActivity()).getCountry(),
                    SessionManager.get(getActivity()).getCity(),
                    SessionManager.get(getContext()).isArabic() ? "ar" : "en");
        }
        // Retry asks again for the current page value, not for page 1. If page 3 failed after
        // scrolling, page is already 3 and page 3 is requested again. The scroll listener leaves
        // mCanLoadMore false until a page with rows arrives, so this button is the way to continue
        // after such a failure.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (utils.onLoadDataInitialize(mPromotionRecyclerView, avloadingIndicatorView, linearHomeRetry)) {
                    mPromotionProductController.callGetAllPromotion(page,
                            offset,
                            Double.parseDouble(SessionManager.get(getActivity()).getLatitude()),
                            Double.parseDouble(SessionManager.get(getActivity()).getLongitude()),
                            SessionManager.get(getActivity()).getCountry(),
                            SessionManager.get(getActivity()).getCity(),
                            SessionManager.get(getContext()).isArabic() ? "ar" : "en");
                }
            }
        });
        // The list is shown at once with this adapter. The adapter made in onResponseList for the
        // first page with rows replaces it.
        PromotionListAdapter promotionListAdapter = new PromotionListAdapter(getContext(), getActivity(), mPromoList);
        mPromotionRecyclerView.setAdapter(promotionListAdapter);
        mPromotionRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Request the next page once the last item is fully visible
                if (mPromoList.size() >= offset) {
                    // Only scroll events with no horizontal movement go on to the bottom check.
                    if (dx == 0) {
                        if (isLastItemDisplaying(mPromotionRecyclerView)) {
                            // One request at a time: further scroll events at the bottom wait
                            // until this page has arrived.
                            if (mCanLoadMore) {
                                // For example, after a first page of 15 rows, reaching the bottom
                                // sets page to 2 and blocks further requests. A page with rows
                                // sets mCanLoadMore back to true, while an empty page leaves it
                                // false.
                                page = page + 1;
                                mCanLoadMore = false;
                                mPromotionProductController.callGetAllPromotion(page,
                                        offset,
                                        Double.parseDouble(SessionManager.get(getActivity()).getLatitude()),
                                        Double.parseDouble(SessionManager.get(getActivity()).getLongitude()),
                                        SessionManager.get(getActivity()).getCountry(),
                                        SessionManager.get(getActivity()).getCity(),
                                        SessionManager.get(getContext()).isArabic() ? "ar" : "en");
                                Log.d("notification", "onLastItem");
                            }
                        }
                    }
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void onResponseList(Response<APIListResponse<PromotionListResponse>> response) {
        try {
            if (response.body() != null
                    && response.body().getStatus()) {
                List<PromotionListResponse> products = response.body().getResponse();
                // Shows the list again after a retry of a later page had hidden it.
                utils.onDataReceived(mPromotionRecyclerView, avloadingIndicatorView, linearHomeRetry);
                // An empty page ends paging. The no-data text appears only if nothing was ever
                // loaded, so an empty page 4 leaves the rows already on screen.
                if (products.size() == 0) {
                    mCanLoadMore = false;
                    if (isRequestForFirstTime) {
                        utils.onEmptyData(mPromotionRecyclerView, avloadingIndicatorView, linearHomeRetry);
                        mNoDataTextView.setVisibility(View.VISIBLE);
                    }
                } else if (products.size() > 0) {
                    mCanLoadMore = true;
                    mNoDataTextView.setVisibility(View.GONE);
                    // New rows are appended after the earlier pages, which stay in place.
                    mPromoList.addAll(response.body().getResponse());

                    // The first page with rows gets a new adapter. Later pages only tell the
                    // existing adapter that its data changed.
                    if (isRequestForFirstTime) {
                        promotionListAdapter = new PromotionListAdapter(getContext(), getActivity(), mPromoList);
                        mPromotionRecyclerView.setAdapter(promotionListAdapter);
                    } else {
                        promotionListAdapter.notifyDataSetChanged();
                    }
                    isRequestForFirstTime = false;
                } else {
                    mCanLoadMore = false;
                    if (isRequestForFirstTime) {
                        utils.onEmptyData(mPromotionRecyclerView, avloadingIndicatorView, linearHomeRetry);
                        mNoDataTextView.setVisibility(View.VISIBLE);
                    }

                }
            } else if (isRequestForFirstTime) {
                // A null body or a false status shows the empty state only while no rows are on
                // screen.
                utils.onEmptyData(mPromotionRecyclerView, avloadingIndicatorView, linearHomeRetry);
                mNoDataTextView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // An exception anywhere in handling is only logged, and the views keep whatever state
            // was set before it.
            Log.d("PromoAct:", e.toString());
        }
    }

    @Override
    public void onErrorList(Response<APIListResponse<PromotionListResponse>> response) {
        try {
            mNoDataTextView.setVisibility(View.GONE);
            // The callback can arrive after the fragment has left its activity. getActivity() then
            // returns null and nothing is shown.
            if (getActivity() != null) {
                // The controller parses the error body, and the first message goes on the retry
                // panel. If that message, lowercased, contains the un_auth string, a toast is
                // shown and the session is logged out. An empty message list throws, and the catch
                // turns that into a log line.
                ErrorResponse errorResponse = mPromotionProductController.parseError(response).getErrorResponse();
                utils.onErrorReceived(mPromotionRecyclerView, avloadingIndicatorView, linearHomeRetry, String.valueOf(errorResponse.getMessage().get(0)));
                if (errorResponse.getMessage().get(0).toLowerCase().contains(getResources().getString(R.string.un_auth))) {
                    ToastUtil toastUtil = new ToastUtil(getActivity());
                    toastUtil.showToastLongTime(R.string.unauthorized_request);
                    SessionManager.get(getActivity()).logoutUser();
                }
            }
        } catch (Exception e) {
            Log.d("PromoAct:", e.toString());
        }
    }

    @Override
    public void onNullListResponse() {
        try {
            mNoDataTextView.setVisibility(View.GONE);
            if (getActivity() != null) {
                // A reply without content shows the retry panel with the response_null text.
                utils.onErrorReceived(mPromotionRecyclerView, avloadingIndicatorView, linearHomeRetry, utils.getStringFromResourceId(R.string.response_null));
            }
        } catch (Exception e) {
            Log.d("PromoAct:", e.toString());
        }

    }

    @Override
    public void onFailureList(Throwable t) {
        try {
            mNoDataTextView.setVisibility(View.GONE);
            if (getActivity() != null) {
                // A missing connection and any other failure get different messages. Both show the
                // retry panel.
                if (!utils.isInternetAvailable()) {
                    utils.onErrorReceived(mPromotionRecyclerView, avloadingIndicatorView, linearHomeRetry, utils.getStringFromResourceId(R.string.please_check_internet_connection));
                } else {
                    utils.onErrorReceived(mPromotionRecyclerView, avloadingIndicatorView, linearHomeRetry, utils.getStringFromResourceId(R.string.something_went_wrong));
                }
                t.printStackTrace();
            }
        } catch (Exception e) {
            Log.d("PromoAct:", e.toString());
        }
    }


    /**
     * Returns true when the adapter has rows and the last fully visible position is the last row.
     * With 30 rows, position 29 must be completely on screen. NO_POSITION, returned when no row is
     * fully visible, gives false. The cast relies on the LinearLayoutManager set in
     * initializeView.
     */
    private boolean isLastItemDisplaying(RecyclerView recyclerView) {
        if (recyclerView.getAdapter().getItemCount() != 0) {
            int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
            if (lastVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition == recyclerView.getAdapter().getItemCount() - 1)
                return true;
        }
        return false;
    }
}
