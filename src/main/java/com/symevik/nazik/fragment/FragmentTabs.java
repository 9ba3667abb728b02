/*
 * Shows one of two lists of the signed-in user's items, chosen by the tab position stored in the
 * arguments: position 0 gets a three-column grid of confirmed products fetched in one request, and
 * any other position gets a vertical list of pending services fetched page by page as the user
 * scrolls. onCreateView builds a bearer AccessToken from the session and a UserProfileController
 * that reports back through this fragment's INetwork callbacks. The layout method then sends the
 * first request and shows a progress dialog. Every callback hides the dialog and clears
 * mIsLoadingPage, and onResponse fills the confirmed grid or appends to the shared pending list
 * according to isConfirmedOrder.
 */
package com.symevik.nazik.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symevik.nazik.R;
import com.symevik.nazik.adapter.PendingServiceListAdapter;
import com.symevik.nazik.adapter.ProductListAdapter;
import com.symevik.nazik.controller.ProgressCustomDialogController;
import com.symevik.nazik.controller.UserProfileController;
import com.symevik.nazik.rest.INetwork;
import com.symevik.nazik.rest.request.AccessToken;
import com.symevik.nazik.rest.response.APIResponse;
import com.symevik.nazik.rest.response.ErrorResponse;
import com.symevik.nazik.rest.response.Service;
import com.symevik.nazik.rest.response.UserProfileResponse;
import com.symevik.nazik.util.SessionManager;
import com.symevik.nazik.util.SnackUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class FragmentTabs extends Fragment implements INetwork<Object> {

    RecyclerView mConfirmOrderRecyclerView;
    TextView mNoserviceTextView;
    RecyclerView mPendingServiceRecyclerView;
    TextView mNoOrdersTextView;


    /**
     * Set by whichever layout method ran, and read by every callback to decide which tab's views
     * to update.
     */
    Boolean isConfirmedOrder = true;
    int pendingPage = 1;
    /**
     * Sent as the third request argument and compared with the list size when scrolling, so it
     * acts as the pending page size.
     */
    int pendingOffset = 15;
    int confirmPage = 1;
    /**
     * The confirmed grid is asked for once, as page 1 with 1000 items, and is never paged further.
     */
    int confirmOffset = 1000;
    /**
     * Cleared when a pending page comes back empty, after which scrolling sends no more requests.
     */
    boolean mCanLoadMore = true;
    /**
     * True while a pending page is on its way; scrolling asks for no other page until a callback
     * clears it.
     */
    boolean mIsLoadingPage = false;
    /**
     * Stays true until the first non-empty pending page arrives; onResponse uses it to choose
     * between creating the adapter and notifying it, and to decide whether an empty page shows the
     * empty text.
     */
    Boolean isRequestForFirstTime = true;
    /**
     * Backs the pending adapter directly, so appending here and calling notifyDataSetChanged is
     * enough to show a new page.
     */
    List<Service> mPendindServiceList = new ArrayList<>();
    PendingServiceListAdapter pendingServiceListAdapter;
    LinearLayoutManager mLinearLayoutManager;
    private static final String TAB_POSITION = "tab_position";
    UserProfileController mUserProfileController;
    private ProgressCustomDialogController progressCustomDialogController;


    /**
     * The bearer token and the controller are built in onCreateView, once the fragment has its
     * activity.
     */
    public FragmentTabs() {
    }

    /**
     * Stores the tab position in the arguments, where onCreateView reads it to pick the layout.
     */
    public static FragmentTabs newInstance(int position) {
        FragmentTabs fragment = new FragmentTabs();

        Bundle b = new Bundle();
        b.putInt(TAB_POSITION, position);
        fragment.setArguments(b);

        return fragment;
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // The token and controller are built again each time the view is created, from the access
        // token saved in the session.
        AccessToken accessToken = new AccessToken("Bearer", SessionManager.get(getActivity()).getAccessToken());
        mUserProfileController = new UserProfileController(this, accessToken);
        progressCustomDialogController = new ProgressCustomDialogController(getContext(), R.string.please_wait);
        View view;

        if (bundle.getInt(TAB_POSITION) == 0) {
            view = inflater.inflate(R.layout.layout_confirm_orders, container, false);
            layoutForConfirmedOrders(view);
        } else {
            view = inflater.inflate(R.layout.layout_pending_services, container, false);
            layoutForPendingOrder(view);
        }

        return view;

    }


    public void layoutForPendingOrder(View view) {
        isConfirmedOrder = false;
        mPendingServiceRecyclerView = (RecyclerView) view.findViewById(R.id.pending_service_recycler_view);
        mNoserviceTextView = (TextView) view.findViewById(R.id.no_data_found_text_view);
        mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mPendingServiceRecyclerView.setLayoutManager(mLinearLayoutManager);
        // The first page is requested with the language code taken from the session, and every
        // later page uses the same code.
        mUserProfileController.callUserProfile("pending", pendingPage, pendingOffset, SessionManager.get(getContext()).isArabic() ? "ar":"en");
        progressCustomDialogController.showDialog();
        mPendingServiceRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Load the next page once a full page is shown and the last item is reached
                if (mPendindServiceList.size() >= pendingOffset && dx == 0 && !mIsLoadingPage) {
                    if (isLastItemDisplaying(mPendingServiceRecyclerView)) {
                        // For example, with 15 items loaded and position 14 fully visible, the
                        // page becomes 2. The number is raised before mCanLoadMore is checked.
                        pendingPage = pendingPage + 1;
                        if (mCanLoadMore) {
                            mIsLoadingPage = true;
                            mUserProfileController.callUserProfile("pending", pendingPage, pendingOffset, SessionManager.get(getContext()).isArabic() ? "ar":"en");
                            progressCustomDialogController.showDialog();
                            Log.d("notification", "onLastItem");
                        }
                    }
                }
            }
        });
    }


    public void layoutForConfirmedOrders(View view) {
        isConfirmedOrder = true;
        mNoOrdersTextView = (TextView) view.findViewById(R.id.no_data_found_text_view);
        mConfirmOrderRecyclerView = (RecyclerView) view.findViewById(R.id.confirm_orders_recyclerview);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        mUserProfileController.callUserProfile("confirmed", confirmPage, confirmOffset, SessionManager.get(getContext()).isArabic() ? "ar":"en");
        progressCustomDialogController.showDialog();
        // Unlike the pending list, this grid gets no scroll listener, so it shows only what the
        // single request returns.
        mConfirmOrderRecyclerView.setLayoutManager(gridLayoutManager);

    }

    @Override
    public void onResponse(Response<APIResponse<Object>> response) {
        try {
            progressCustomDialogController.hideDialog();
            mIsLoadingPage = false;
            if (response.body() != null) {
                if (response.body().getStatus() && response.body().getResponse() instanceof UserProfileResponse) {

                    UserProfileResponse userProfileResponse = (UserProfileResponse) response.body().getResponse();

                    if (isConfirmedOrder) {
                        if (userProfileResponse.getProducts().size() > 0) {
                            ProductListAdapter productListAdapter = new ProductListAdapter(getContext(), getActivity(), userProfileResponse.getProducts(), "confirm");
                            mConfirmOrderRecyclerView.setAdapter(productListAdapter);
                            mNoOrdersTextView.setVisibility(View.GONE);
                        } else {
                            mNoOrdersTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (userProfileResponse.getServices().size() > 0) {
                            // Each pending page is appended, not replaced, so earlier pages stay
                            // on screen.
                            mPendindServiceList.addAll(userProfileResponse.getServices());
                            if (isRequestForFirstTime) {
                                pendingServiceListAdapter = new PendingServiceListAdapter(getContext(), getActivity(), mPendindServiceList);
                                mPendingServiceRecyclerView.setAdapter(pendingServiceListAdapter);
                                mNoserviceTextView.setVisibility(View.GONE);
                            } else {
                                pendingServiceListAdapter.notifyDataSetChanged();
                            }
                            isRequestForFirstTime = false;
                        } else {
                            // An empty page ends paging. The empty-list text appears only if no
                            // page had items before.
                            mCanLoadMore = false;
                            if (isRequestForFirstTime) {
                                mNoserviceTextView.setVisibility(View.VISIBLE);
                            }

                        }

                    }
                }
            }
        } catch (Exception e) {
            Log.d("TabsDataLoad:", e.toString());
        }
    }

    @Override
    public void onError(Response<APIResponse<Object>> response) {
        try {
            progressCustomDialogController.hideDialog();
            mIsLoadingPage = false;
            // Each tab hides its own empty text and shows the message on its own list.
            (isConfirmedOrder ? mNoOrdersTextView : mNoserviceTextView).setVisibility(View.GONE);
            ErrorResponse mErrorResponse = mUserProfileController.parseError(response).getErrorResponse();
            String errorMsg = String.valueOf(mErrorResponse.getMessage().get(0));

            if (errorMsg.toString().contains("Unauthorized")) {
                SessionManager.get(getActivity()).logoutUser();
            } else {
                new SnackUtil(getContext()).showSnackBarLongTime(isConfirmedOrder ? mConfirmOrderRecyclerView : mPendingServiceRecyclerView, mErrorResponse.getMessage().get(0));
            }
        } catch (Exception e) {
            Log.d("FragmentTabs:", e.toString());
        }

    }

    @Override
    public void onNullResponse() {
        try {
            progressCustomDialogController.hideDialog();
            mIsLoadingPage = false;
            mNoOrdersTextView.setVisibility(View.GONE);
        } catch (Exception e) {
            Log.d("FragmentTabs:", e.toString());
        }
    }

    @Override
    public void onFailure(Throwable t) {
        try {
            progressCustomDialogController.hideDialog();
            mIsLoadingPage = false;
            mNoOrdersTextView.setVisibility(View.GONE);
            Log.d("FragmentTabs:", t.toString());
        } catch (Exception e1) {
            Log.d("FragmentTabs:", e1.toString());
        }
    }

    /**
     * Called only once the list holds a full page, and by then onResponse has set the adapter. It
     * returns true when the last adapter position is fully visible, for example position 14 of 15
     * items.
     */
    private boolean isLastItemDisplaying(RecyclerView recyclerView) {
        if (recyclerView.getAdapter().getItemCount() != 0) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastVisibleItemPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
            if (lastVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition == recyclerView.getAdapter().getItemCount() - 1)
                return true;
        }
        return false;
    }

    /**
     * Same test as isLastItemDisplaying, but the cast requires the RecyclerView to use a
     * GridLayoutManager.
     */
    private boolean isLastItemDisplayingForGrid(RecyclerView recyclerView) {
        if (recyclerView.getAdapter().getItemCount() != 0) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            int lastVisibleItemPosition = gridLayoutManager.findLastCompletelyVisibleItemPosition();
            if (lastVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition == recyclerView.getAdapter().getItemCount() - 1)
                return true;
        }
        return false;
    }

}
