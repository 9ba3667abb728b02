/*
 * Shows a paged list of the user's notifications and, for a tapped row, holds the data a payment
 * needs. HomeController runs each page request and answers through the INetworkList callbacks
 * below. The first non-empty page builds NotificationAdapter and sets isFirstPromotionCallMade.
 * After that, scrolling near the end adds a null placeholder row, bumps pageIndex and asks for the
 * next page, and onResponseList swaps the placeholder for the new rows. A separate Retrofit call
 * posts a payment receipt, and each of its outcomes hides the progress dialog when an activity is
 * attached.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.symevik.nazik.Interfaces.OnLoadMoreListener;
import com.symevik.nazik.R;
import com.symevik.nazik.activity.SuccessActivity;
import com.symevik.nazik.controller.HomeController;
import com.symevik.nazik.controller.ImageLoadingController;
import com.symevik.nazik.controller.ProgressCustomDialogController;
import com.symevik.nazik.rest.INetworkList;
import com.symevik.nazik.rest.RestClient;
import com.symevik.nazik.rest.request.AccessToken;
import com.symevik.nazik.rest.request.PaymentReceiptRequest;
import com.symevik.nazik.rest.response.APIListResponse;
import com.symevik.nazik.rest.response.APIResponse;
import com.symevik.nazik.rest.response.ErrorResponse;
import com.symevik.nazik.rest.response.NotificationResponse;
import com.symevik.nazik.rest.response.PaymentReceiptResponse;
import com.symevik.nazik.util.SessionManager;
import com.symevik.nazik.util.SnackUtil;
import com.symevik.nazik.util.ToastUtil;
import com.symevik.nazik.util.Utils;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * HomeController hands its list results back through this INetworkList. Every callback first
 * checks getActivity(), so a reply that comes after the fragment is detached changes nothing.
 */
public class NotificationFragment extends Fragment implements INetworkList<NotificationResponse> {

    private Utils utils;
    private RecyclerView recyclerViewNotification;
    private LinearLayout linearHomeRetry;
    private Button btnRetry;
    private AVLoadingIndicatorView avloadingIndicatorView;
    private TextView txtNoDataFound;
    /**
     * Stays null until the first non-empty page arrives, because only setupNotificationsAdapter
     * creates it.
     */
    private NotificationAdapter adapter;
    /**
     * One-based page number sent to the server. It is bumped only when another page is requested
     * and is never reset, so a retry, or a resume before the first page has come, re-requests the
     * last page asked for.
     */
    private int pageIndex = 1;
    /**
     * Page size sent with every request, so each full page adds at most 10 rows.
     */
    private int recordsLimit = 10;
    /**
     * Set true only in setupNotificationsAdapter. onResponseList uses it to tell the first page,
     * which builds the adapter, from later pages, which are appended.
     */
    private boolean isFirstPromotionCallMade = false;
    private HomeController homeController;
    private boolean isArabic;
    private String locale;
    private String currencyCode;
    /**
     * Each item price is multiplied by this before it is shown. For example, a rate of 3.67 times
     * a price of 50 gives 183.5, which utils.formatDouble then formats.
     */
    private float currencyExchangeRate = 0f;
    private ImageLoadingController imageLoadingController;
    private SnackUtil snackUtil;
    private ProgressCustomDialogController progressCustomDialogControllerJustAMoment;
    /**
     * orderId, itemPrice and isItemTappedCOD are copied from the row whose pay button was tapped
     * last.
     */
    private int orderId;
    private double itemPrice = 0d;
    private boolean isItemTappedCOD=false;

    public NotificationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Hidden on every resume. onResponseList shows it again if the first page comes back
            // empty.
            txtNoDataFound.setVisibility(View.GONE);

            // The fetch is issued only when onLoadDataInitialize returns true, and only until the
            // first page has come, so returning to this screen keeps the list it shows.
            if (!isFirstPromotionCallMade && utils.onLoadDataInitialize(recyclerViewNotification, avloadingIndicatorView, linearHomeRetry)) {
                homeController.callGetAllNotifications(pageIndex, recordsLimit, locale);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        // Must run here, before onResume, because onResume uses utils, homeController and the
        // views that this call sets up.
        initializeViews(view);

        return view;
    }

    private void initializeViews(View view) {
        recyclerViewNotification = (RecyclerView) view.findViewById(R.id.recyclerViewNotification);
        // The adapter constructor casts this layout manager to LinearLayoutManager, so it has to
        // stay that type.
        recyclerViewNotification.setLayoutManager(new LinearLayoutManager(getActivity()));
        avloadingIndicatorView = (AVLoadingIndicatorView) view.findViewById(R.id.avloadingIndicatorView);
        linearHomeRetry = (LinearLayout) view.findViewById(R.id.linearHomeRetry);
        txtNoDataFound = (TextView) view.findViewById(R.id.txtNoDataFound);
        btnRetry = (Button) view.findViewById(R.id.btnRetry);

        utils = new Utils(getActivity());
        snackUtil = new SnackUtil(getActivity());
        imageLoadingController = new ImageLoadingController(getActivity());
        progressCustomDialogControllerJustAMoment = new ProgressCustomDialogController(getActivity(), R.string.just_a_moment);

        // The token is read once here, so homeController keeps sending it for the life of this
        // view.
        AccessToken accessToken = new AccessToken("Bearer", SessionManager.get(getActivity()).getAccessToken());
        homeController = new HomeController(this, accessToken);
        isArabic = SessionManager.get(getActivity()).isArabic();
        // Every notification request sends this locale, "ar" or "en".
        if (isArabic) {
            locale = "ar";
        } else {
            locale = "en";
        }
        currencyCode = SessionManager.get(getActivity()).getCurrencyCode();
        currencyExchangeRate = SessionManager.get(getActivity()).getCurrentExchangeRate();
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The return value is ignored here, unlike in onResume, so a tap always
                // re-requests the current pageIndex.
                utils.onLoadDataInitialize(recyclerViewNotification, avloadingIndicatorView, linearHomeRetry);
                homeController.callGetAllNotifications(pageIndex, recordsLimit, locale);
            }
        });
    }

    /**
     * Only onResponseList calls this, and only after it has checked that the first page is neither
     * null nor empty.
     */
    private void setupNotificationsAdapter(List<NotificationResponse> notificationResponses) {


        adapter = new NotificationAdapter(notificationResponses);


        if (notificationResponses.size() != 0) {
            // On load-more, a null entry is appended so getItemViewType draws a loading row, then
            // the next page is requested. For example, after a first page of 10 the list holds 11
            // entries with null last, and pageIndex becomes 2.
            adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    adapter.notifications.add(null);
                    adapter.notifyItemInserted(adapter.notifications.size() - 1);
                    pageIndex++;

                    homeController.callGetAllNotifications(pageIndex, recordsLimit, locale);

                }
            });
        }
        recyclerViewNotification.setAdapter(adapter);
        // From now on, every reply is treated as an extra page to append.
        isFirstPromotionCallMade = true;
    }

    @Override
    public void onResponseList(Response<APIListResponse<NotificationResponse>> response) {
        if (getActivity() != null) {
            List<NotificationResponse> notificationsList = response.body().getResponse();
            // If the first page is null or empty, the method returns before the adapter exists, so
            // the flag stays false and the next resume asks again.
            if (!isFirstPromotionCallMade) {
                if (notificationsList == null) {
                    utils.onEmptyData(recyclerViewNotification, avloadingIndicatorView, linearHomeRetry);
                    txtNoDataFound.setVisibility(View.VISIBLE);
                    return;
                } else if (notificationsList.size() == 0) {
                    utils.onEmptyData(recyclerViewNotification, avloadingIndicatorView, linearHomeRetry);
                    txtNoDataFound.setVisibility(View.VISIBLE);
                    return;
                }
                txtNoDataFound.setVisibility(View.GONE);
            }
            // This runs for the first page and for later pages alike, before either branch below.
            utils.onDataReceived(recyclerViewNotification, avloadingIndicatorView, linearHomeRetry);
            if (isFirstPromotionCallMade) {
                if (notificationsList == null) {
                    // An empty later page only removes the placeholder. setLoaded is not called,
                    // so isLoading stays true and scrolling asks for no more pages. For example,
                    // with 20 rows plus the placeholder, index 20 is removed and
                    // notifyItemRemoved(20) is sent.
                    adapter.notifications.remove(adapter.notifications.size() - 1);
                    adapter.notifyItemRemoved(adapter.notifications.size());
                    return;
                } else if (notificationsList.size() == 0) {
                    adapter.notifications.remove(adapter.notifications.size() - 1);
                    adapter.notifyItemRemoved(adapter.notifications.size());
                    return;
                }
                // The placeholder is removed first, then the new rows are appended after it. For
                // example, 20 rows plus 10 new ones gives a size of 30, so the insert range starts
                // at 30 - 10 = 20 and has 10 rows.
                adapter.notifications.remove(adapter.notifications.size() - 1);
                adapter.notifyItemRemoved(adapter.notifications.size());
                adapter.notifications.addAll(notificationsList);
                adapter.notifyItemRangeInserted(adapter.notifications.size() - notificationsList.size(), notificationsList.size());
                // Clears isLoading so the next scroll near the end can fetch another page.
                adapter.setLoaded();
            } else {
                setupNotificationsAdapter(notificationsList);
            }
        }
    }

    @Override
    public void onErrorList(Response<APIListResponse<NotificationResponse>> response) {
        if (getActivity() != null) {
            // Only the first message of the parsed error is used, both for the retry text and for
            // the check below.
            ErrorResponse errorResponse = homeController.parseError(response).getErrorResponse();
            utils.onErrorReceived(recyclerViewNotification, avloadingIndicatorView, linearHomeRetry,
                    String.valueOf(errorResponse.getMessage().get(0)));
            // The lowercased message is searched for the un_auth string. If it is found, the user
            // is told and the session is logged out.
            if (errorResponse.getMessage().get(0).toLowerCase().contains(getResources().getString(R.string.un_auth))) {
                new ToastUtil(getActivity()).showToastLongTime(R.string.unauthorized_request);
                SessionManager.get(getActivity()).logoutUser();
            }
        }
    }

    @Override
    public void onNullListResponse() {
        if (getActivity() != null) {
            utils.onErrorReceived(recyclerViewNotification, avloadingIndicatorView, linearHomeRetry,
                    utils.getStringFromResourceId(R.string.response_null));
        }
    }


    @Override
    public void onFailureList(Throwable t) {
        if (getActivity() != null) {
            // The failure message depends on whether the device is online: no connection shows the
            // internet prompt, and anything else shows the generic error.
            if (!utils.isInternetAvailable()) {
                utils.onErrorReceived(recyclerViewNotification, avloadingIndicatorView, linearHomeRetry,
                        utils.getStringFromResourceId(R.string.please_check_internet_connection));
            } else {
                utils.onErrorReceived(recyclerViewNotification, avloadingIndicatorView, linearHomeRetry,
                        utils.getStringFromResourceId(R.string.something_went_wrong));
            }
            t.printStackTrace();
        }
    }


    /**
     * Rows are NotificationResponse objects or a null placeholder that stands for the loading row.
     * The scroll listener set up in the constructor calls the load-more listener.
     */
    private class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int VIEW_TYPE_ITEM = 0;
        private final int VIEW_TYPE_LOADING = 1;

        private LayoutInflater inflater;

        // The minimum amount of items to have below your current scroll position before loading more.
        int visibleThreshold = 5;
        /**
         * Both are refreshed from the layout manager on every scroll event.
         */
        int lastVisibleItem, totalItemCount;
        /**
         * Set after onLoadMore is triggered and cleared only by setLoaded, so at most one page
         * request is pending at a time.
         */
        private boolean isLoading;
        private OnLoadMoreListener mOnLoadMoreListener;

        private List<NotificationResponse> notifications;

        public NotificationAdapter(List<NotificationResponse> notifications) {
            this.inflater = LayoutInflater.from(getActivity());
            this.notifications = notifications;
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerViewNotification.getLayoutManager();
            recyclerViewNotification.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // With 10 rows and a threshold of 5, this fires once the last visible position
                    // reaches 5, because 10 <= 5 + 5.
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
                View view = inflater.inflate(R.layout.notification_item, parent, false);
                return new NotificationViewHolder(view);
            } else if (viewType == VIEW_TYPE_LOADING) {
                View view = inflater.inflate(R.layout.layout_progress_bar_product, parent, false);
                return new LoadingViewHolder(view);
            }
            // getItemViewType only yields the two types above, so this fallback is never reached
            // from it.
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // For the placeholder position this is null, but it is only used inside the
            // NotificationViewHolder branch, which placeholder rows never reach.
            NotificationResponse item = notifications.get(position);

            if (holder instanceof NotificationViewHolder) {
                NotificationViewHolder notificationViewHolder = (NotificationViewHolder) holder;
                if (item.getAvatar() != null) {
                    imageLoadingController.loadImageCategory(notificationViewHolder.imgNotification, item.getAvatar());
                }
                if (item.getName() != null) {
                    notificationViewHolder.txtName.setText(item.getName());
                }
                if (item.getMessage() != null) {
                    notificationViewHolder.txtMessage.setText(item.getMessage());
                }
                // The displayed price is the stored price times the session exchange rate,
                // prefixed by the currency code.
                String priceString = utils.formatDouble(currencyExchangeRate * item.getPrice());

                notificationViewHolder.txtPrice.setText(currencyCode + " " + priceString);

                imageLoadingController.loadImageCategory(notificationViewHolder.imgNotification, item.getAvatar());
                // Holders are recycled, so every part is made visible again and the pay button
                // hidden before the type and status rules below change them.
                notificationViewHolder.relativeTime.setVisibility(View.VISIBLE);
                notificationViewHolder.txtDate.setVisibility(View.VISIBLE);
                notificationViewHolder.txtTimeAt.setVisibility(View.VISIBLE);
                notificationViewHolder.linearLbl.setVisibility(View.VISIBLE);
                notificationViewHolder.btnPay.setVisibility(View.GONE);
                // Only "service" rows show a date and a time, both formatted from the same
                // timestamp.
                if(item.getType().equals("service")) {
                    String dateString = utils.getDateInStringByTimestamp(item.getDate(), "dd MMM yyyy");
                    String timeString = utils.getDateInStringByTimestamp(item.getDate(), "hh:mm a");
                    // In Arabic, the formatted digits are converted to Arabic numerals.
                    if (isArabic) {
                        notificationViewHolder.txtDate.setText(utils.convertNumberStringToArabic(dateString));
                        notificationViewHolder.txtTimeAt.setText(utils.convertNumberStringToArabic(timeString));
                    } else {
                        notificationViewHolder.txtDate.setText(dateString);
                        notificationViewHolder.txtTimeAt.setText(timeString);
                    }
                }else{
                    notificationViewHolder.txtDate.setVisibility(View.GONE);
                    notificationViewHolder.txtTimeAt.setVisibility(View.GONE);
                }
                if (item.getType().equals("service")) {
                    // A rejected service hides the pay button, time and label. A confirmed one
                    // shows the pay button. Any other status keeps the pay button hidden from the
                    // reset above.
                    if (item.getStatus().equals("rejected")) {
                        notificationViewHolder.btnPay.setVisibility(View.GONE);
                        notificationViewHolder.relativeTime.setVisibility(View.GONE);
                        notificationViewHolder.linearLbl.setVisibility(View.GONE);

                    } else if (item.getStatus().equals("confirmed")) {
                        notificationViewHolder.btnPay.setVisibility(View.VISIBLE);
                    }

                } else if (item.getType().equals("product")) {
                    notificationViewHolder.btnPay.setVisibility(View.GONE);
                    notificationViewHolder.relativeTime.setVisibility(View.GONE);
                    notificationViewHolder.linearLbl.setVisibility(View.GONE);
                }
                // Cash on delivery hides the pay button even for a confirmed service. Otherwise
                // the label is INVISIBLE, so it still keeps its space in the layout.
                if(item.getCod()){
                    notificationViewHolder.btnPay.setVisibility(View.GONE);
                    notificationViewHolder.txtCashOnDelivery.setVisibility(View.VISIBLE);
                }else{
                    notificationViewHolder.txtCashOnDelivery.setVisibility(View.INVISIBLE);
                }
            }
        }

        public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
            this.mOnLoadMoreListener = mOnLoadMoreListener;
        }

        @Override
        public int getItemViewType(int position) {
            // A null entry is the load-more placeholder.
            return notifications.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return notifications == null ? 0 : notifications.size();
        }

        public void setLoaded() {
            isLoading = false;
        }


        public class LoadingViewHolder extends RecyclerView.ViewHolder {
            public AVLoadingIndicatorView avLoadingIndicatorView;

            public LoadingViewHolder(View view) {
                super(view);
            }
        }

        /**
         * Views are looked up once per holder, and the pay button's clicks are handled by this
         * holder.
         */
        private class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private ImageView imgNotification;
            private TextView txtName, txtMessage, txtDate, txtCashOnDelivery, txtTimeAt, txtPrice;
            private RelativeLayout relativeTime;
            private LinearLayout linearLbl;
            private Button btnPay;


            public NotificationViewHolder(View itemView) {
                super(itemView);
                imgNotification = (ImageView) itemView.findViewById(R.id.imgNotification);
                txtName = (TextView) itemView.findViewById(R.id.txtName);
                txtMessage = (TextView) itemView.findViewById(R.id.txtMessage);
                txtDate = (TextView) itemView.findViewById(R.id.txtDate);
                txtCashOnDelivery = (TextView) itemView.findViewById(R.id.txtCashOnDelivery);
                txtTimeAt = (TextView) itemView.findViewById(R.id.txtTimeAt);
                txtPrice = (TextView) itemView.findViewById(R.id.txtPrice);
                relativeTime = (RelativeLayout) itemView.findViewById(R.id.relativeTime);
                linearLbl = (LinearLayout) itemView.findViewById(R.id.linearLbl);
                btnPay = (Button) itemView.findViewById(R.id.btnPay);
                btnPay.setOnClickListener(this);

            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btnPay:
                        // getLayoutPosition picks the row that is on screen at the moment of the
                        // tap.
                        NotificationResponse item = notifications.get(getLayoutPosition());
                        orderId = item.getOrderId();
                        itemPrice = item.getPrice();
                        isItemTappedCOD=item.getCod();

                        break;

                }


            }
        }
    }

    /**
     * Builds seven references to the same sample object. Nothing calls it.
     */
    private List<NotificationResponse> getNotifications() {
        List<NotificationResponse> notificationResponses = new ArrayList<>();
        NotificationResponse notificationResponse = new NotificationResponse();
        notificationResponse.setName("Jordan Reed");
        notificationResponse.setMessage("Your booking has been confirmed.");
        notificationResponse.setPrice(50);
        notificationResponse.setAvatar("http://media.example/avatar_128.png");
        notificationResponses.add(notificationResponse);
        notificationResponses.add(notificationResponse);
        notificationResponses.add(notificationResponse);
        notificationResponses.add(notificationResponse);
        notificationResponses.add(notificationResponse);
        notificationResponses.add(notificationResponse);
        notificationResponses.add(notificationResponse);

        return notificationResponses;
    }

    /**
     * Builds a fresh token from the session and chooses the "ar" or "en" variant of the call, then
     * enqueues it. Each outcome below checks getActivity() before it touches the UI.
     */
    private void callPayment(PaymentReceiptRequest paymentReceiptRequest) {

        AccessToken accessToken = new AccessToken("Bearer", SessionManager.get(getActivity()).getAccessToken());
        Call<APIResponse<PaymentReceiptResponse>> call;
        if (isArabic) {
            call = RestClient.get(accessToken).getApiService().paymentReceipt(paymentReceiptRequest, "ar");
        } else {
            call = RestClient.get(accessToken).getApiService().paymentReceipt(paymentReceiptRequest, "en");
        }
        call.enqueue(new Callback<APIResponse<PaymentReceiptResponse>>() {
            @Override
            public void onResponse(Call<APIResponse<PaymentReceiptResponse>> call, Response<APIResponse<PaymentReceiptResponse>> response) {
                // A null response and a successful one with no body both go to the null-response
                // handler.
                if (response == null) {
                    handleNullResponse();
                    return;
                }

                if (response.isSuccessful()) {
                    if (response.body() == null) {
                        handleNullResponse();
                        return;
                    }
                    // An HTTP success whose body reports a false status is handled the same way as
                    // an HTTP error.
                    if (response.body().getStatus()) {
                        handleSuccessResponse(response);
                    } else {
                        handleErrorResponse(response);
                    }
                } else {
                    handleErrorResponse(response);
                }

            }

            @Override
            public void onFailure(Call<APIResponse<PaymentReceiptResponse>> call, Throwable t) {
                if (getActivity() != null) {
                    progressCustomDialogControllerJustAMoment.hideDialog();
                    if (!utils.isInternetAvailable()) {
                        snackUtil.showSnackBarLongTime(recyclerViewNotification, R.string.please_check_internet_connection);
                    } else {
                        snackUtil.showSnackBarLongTime(recyclerViewNotification, R.string.something_went_wrong);
                    }
                    t.printStackTrace();
                }
            }
        });

    }

    /**
     * Hides the dialog and shows the response_null snackbar.
     */
    private void handleNullResponse() {
        if (getActivity() != null) {
            progressCustomDialogControllerJustAMoment.hideDialog();
            snackUtil.showSnackBarLongTime(recyclerViewNotification, R.string.response_null);
        }
    }

    /**
     * Hides the dialog, shows the first error message, and logs out when that message contains the
     * un_auth string.
     */
    private void handleErrorResponse(Response<APIResponse<PaymentReceiptResponse>> response) {
        if (getActivity() != null) {
            progressCustomDialogControllerJustAMoment.hideDialog();
            ErrorResponse errorResponse = homeController.parseError(response).getErrorResponse();
            String message = errorResponse.getMessage().get(0);
            snackUtil.showSnackBarLongTime(recyclerViewNotification, message);
            if (message.toLowerCase().contains(getResources().getString(R.string.un_auth))) {
                new ToastUtil(getActivity()).showToastLongTime(R.string.unauthorized_request);
                SessionManager.get(getActivity()).logoutUser();
            }
        }
    }

    private void handleSuccessResponse(Response<APIResponse<PaymentReceiptResponse>> response) {
        if (getActivity() != null) {
            progressCustomDialogControllerJustAMoment.hideDialog();
            PaymentReceiptResponse paymentReceiptResponse = response.body().getResponse();

                // A success toast is followed by a switch to SuccessActivity.
                Toast.makeText(getActivity(), utils.getStringFromResourceId(R.string.payment_received), Toast.LENGTH_LONG).show();
                startActivity(new Intent(getActivity(), SuccessActivity.class));

        }
    }
}
