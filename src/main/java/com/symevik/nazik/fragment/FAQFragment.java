/*
 * Shows a list of frequently asked questions fetched from the server, where tapping a question
 * expands or collapses its answer. When the view is created, the fragment builds a controller with
 * itself as the listener and a bearer token from the session. It then requests the FAQs in the
 * user's language and receives the outcome through one of four list callbacks. Each callback
 * switches between content, loading indicator and retry panel through Utils, and only a non-empty
 * list reaches a fresh adapter. The retry button repeats the same request with the same page,
 * limit and locale.
 */
package com.symevik.nazik.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.symevik.nazik.R;
import com.symevik.nazik.controller.HomeController;
import com.symevik.nazik.rest.INetworkList;
import com.symevik.nazik.rest.request.AccessToken;
import com.symevik.nazik.rest.response.APIListResponse;
import com.symevik.nazik.rest.response.ErrorResponse;
import com.symevik.nazik.rest.response.FAQResponse;
import com.symevik.nazik.util.SessionManager;
import com.symevik.nazik.util.SnackUtil;
import com.symevik.nazik.util.ToastUtil;
import com.symevik.nazik.util.Utils;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.List;

import retrofit2.Response;

public class FAQFragment extends Fragment implements INetworkList<FAQResponse> {
    private RecyclerView recyclerViewFAQ;
    private FAQAdapter adapter;
    private HomeController homeController;
    /**
     * The page index and limit are fixed and never changed here, so every request, including
     * retries, asks for page 1 with a limit of 1000.
     */
    private int pageIndex = 1, recordsLimit = 1000;
    private LinearLayout linearParent, linearHomeRetry;
    private Utils utils;
    private SnackUtil snackUtil;
    private TextView txtNoDataFound;
    private Button btnRetry;
    private AVLoadingIndicatorView avloadingIndicatorView;
    /**
     * Language code sent with each request, set once in initializeViews and reused by retries.
     */
    private String locale;

    public FAQFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //Inflating the layout
        View view = inflater.inflate(R.layout.fragment_faq, container, false);

        initializeViews(view);

        return view;
    }

    /**
     * All child views are looked up in the given root before the request starts at the end, so
     * every field the callbacks use is assigned before any callback can run.
     */
    private void initializeViews(View view) {
        recyclerViewFAQ = (RecyclerView) view.findViewById(R.id.recyclerViewFAQ);
        recyclerViewFAQ.setLayoutManager(new LinearLayoutManager(getActivity()));
        avloadingIndicatorView = (AVLoadingIndicatorView) view.findViewById(R.id.avloadingIndicatorView);
        linearHomeRetry = (LinearLayout) view.findViewById(R.id.linearHomeRetry);
        txtNoDataFound = (TextView) view.findViewById(R.id.txtNoDataFound);
        btnRetry = (Button) view.findViewById(R.id.btnRetry);
        linearParent = (LinearLayout) view.findViewById(R.id.linearParent);
        utils = new Utils(getActivity());
        // The token is read from the session only once here; later retries reuse this controller
        // and therefore this same token.
        AccessToken token = new AccessToken("Bearer", SessionManager.get(getActivity()).getAccessToken());
        homeController = new HomeController(this, token);
        snackUtil = new SnackUtil(getActivity());

        // Only two codes are produced: "ar" when the session reports Arabic, otherwise "en".
        if (SessionManager.get(getActivity()).isArabic()) {
            locale = "ar";
        } else {
            locale = "en";
        }

        //Get data from server
        if (utils.onLoadDataInitialize(linearParent, avloadingIndicatorView, linearHomeRetry))
            homeController.callGetFAQs(pageIndex, recordsLimit, locale);

        // The first load calls the server only when onLoadDataInitialize returns true, but a retry
        // ignores that result and always sends the request.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utils.onLoadDataInitialize(linearParent, avloadingIndicatorView, linearHomeRetry);
                homeController.callGetFAQs(pageIndex, recordsLimit, locale);
            }
        });
    }

    /**
     * A new adapter is built for every successful response instead of updating the old one, so the
     * list always matches the latest response.
     */
    private void setupFAQAdapter(List<FAQResponse> faqs) {
        adapter = new FAQAdapter(faqs);
        recyclerViewFAQ.setAdapter(adapter);
    }

    @Override
    public void onResponseList(Response<APIListResponse<FAQResponse>> response) {
        // getActivity() returns null once the fragment is detached, so a response arriving after
        // the user leaves is dropped instead of touching views or resources.
        if (getActivity() != null) {
            List<FAQResponse> faqs = response.body().getResponse();
            // A null list and an empty list both end in the empty state with the no-data text
            // shown; only a list with at least one entry reaches the adapter.
            if (faqs == null) {
                utils.onEmptyData(linearParent, avloadingIndicatorView, linearHomeRetry);
                txtNoDataFound.setVisibility(View.VISIBLE);
                return;
            }
            if (faqs.size() == 0) {
                utils.onEmptyData(linearParent, avloadingIndicatorView, linearHomeRetry);
                txtNoDataFound.setVisibility(View.VISIBLE);
                return;
            }
            // The no-data text is hidden again because an earlier empty response may have left it
            // visible.
            txtNoDataFound.setVisibility(View.GONE);
            utils.onDataReceived(linearParent, avloadingIndicatorView, linearHomeRetry);
            setupFAQAdapter(faqs);
        }
    }

    @Override
    public void onErrorList(Response<APIListResponse<FAQResponse>> response) {
        if (getActivity() != null) {
            // The controller parses the error body, and its first message is the text shown in the
            // retry panel.
            ErrorResponse errorResponse = homeController.parseError(response).getErrorResponse();
            utils.onErrorReceived(linearParent, avloadingIndicatorView, linearHomeRetry, String.valueOf(errorResponse.getMessage().get(0)));
            // The first message is lowercased and searched for the un_auth resource text; on a
            // match the user sees an unauthorized notice and the session is logged out.
            if (errorResponse.getMessage().get(0).toLowerCase().contains(getResources().getString(R.string.un_auth))) {
                new ToastUtil(getActivity()).showToastLongTime(R.string.unauthorized_request);
                SessionManager.get(getActivity()).logoutUser();
            }
        }
    }

    @Override
    public void onNullListResponse() {
        if (getActivity() != null) {
            // Shows the response_null resource text in the retry panel.
            utils.onErrorReceived(linearParent, avloadingIndicatorView, linearHomeRetry, utils.getStringFromResourceId(R.string.response_null));
        }
    }

    @Override
    public void onFailureList(Throwable t) {
        if (getActivity() != null) {
            // The message depends on connectivity when the failure arrives: with no connection the
            // user is asked to check it, otherwise a generic error is shown.
            if (!utils.isInternetAvailable()) {
                utils.onErrorReceived(linearParent, avloadingIndicatorView, linearHomeRetry, utils.getStringFromResourceId(R.string.please_check_internet_connection));
            } else {
                utils.onErrorReceived(linearParent, avloadingIndicatorView, linearHomeRetry, utils.getStringFromResourceId(R.string.something_went_wrong));
            }

            t.printStackTrace();
        }
    }

    /**
     * Holds the list it was given and reads it on each bind without changing it, so the row count
     * is the size of that list.
     */
    private class FAQAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private LayoutInflater inflater;
        private List<FAQResponse> faqs;

        public FAQAdapter(List<FAQResponse> faqs) {
            inflater = LayoutInflater.from(getActivity());
            this.faqs = faqs;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row uses the same faq_item layout, so viewType is not used.
            View view = inflater.inflate(R.layout.faq_item, parent, false);
            return new FAQViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FAQResponse faq = faqs.get(position);
            if (holder instanceof FAQViewHolder) {
                FAQViewHolder faqViewHolder = (FAQViewHolder) holder;
                // Null question or answer fields empty the text, and every row starts collapsed, so
                // a recycled row keeps nothing from an earlier item.
                faqViewHolder.txtQuestion.setText(faq.getQuetion());
                faqViewHolder.txtAnswer.setText(faq.getAnswer());
                faqViewHolder.expandableLayoutAnswer.collapse();
            }
        }

        @Override
        public int getItemCount() {
            return faqs.size();
        }
    }

    /**
     * Holder for one FAQ row; the answer panel's open or shut state lives in this view until the
     * adapter binds it again.
     */
    public class FAQViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView txtAnswer;
        private TextView txtQuestion;
        private ExpandableRelativeLayout expandableLayoutAnswer;
        private LinearLayout linearQuestion;

        public FAQViewHolder(View view) {
            super(view);

            txtAnswer = (TextView) view.findViewById(R.id.txtAnswer);
            txtQuestion = (TextView) view.findViewById(R.id.txtQuestion);
            expandableLayoutAnswer = (ExpandableRelativeLayout) view.findViewById(R.id.expandableLayoutAnswer);
            // Each new row starts collapsed; the expanded state lives in the view, not the data,
            // so binding collapses it again for each item.
            expandableLayoutAnswer.collapse();
            linearQuestion = (LinearLayout) view.findViewById(R.id.linearQuestion);
            // Only the question area gets this listener, so tapping the answer text itself does
            // not toggle the panel.
            linearQuestion.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The switch handles only linearQuestion, the one view this listener is attached to;
            // each tap flips the panel between expanded and collapsed.
            switch (v.getId()) {
                case R.id.linearQuestion:
                    if (expandableLayoutAnswer.isExpanded()) {
                        expandableLayoutAnswer.collapse();
                    } else {
                        expandableLayoutAnswer.expand();
                    }
                    break;
            }
        }
    }
}
