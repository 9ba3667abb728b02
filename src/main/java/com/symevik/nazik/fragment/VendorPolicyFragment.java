/*
 * Fetches a vendor's policy text from the server and switches the screen between loading, content,
 * empty and error states. The vendor id is read from the host activity's intent in onCreate.
 * onCreateView then binds the views, builds the controller with a bearer token from the session,
 * and requests the terms in Arabic or English according to the session setting. The controller
 * reports back through the INetwork callbacks implemented here, and each one first checks that the
 * fragment is still attached to an activity. The retry button resets the views to loading and
 * sends the same request again.
 */
package com.symevik.nazik.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symevik.nazik.R;
import com.symevik.nazik.controller.HomeDetailController;
import com.symevik.nazik.rest.INetwork;
import com.symevik.nazik.rest.request.AccessToken;
import com.symevik.nazik.rest.response.APIResponse;
import com.symevik.nazik.rest.response.ErrorResponse;
import com.symevik.nazik.util.SessionManager;
import com.symevik.nazik.util.SnackUtil;
import com.symevik.nazik.util.ToastUtil;
import com.symevik.nazik.util.Utils;
import com.wang.avi.AVLoadingIndicatorView;

import retrofit2.Response;

public class VendorPolicyFragment extends Fragment implements INetwork<String> {

    /**
     * Intent extra key read in onCreate to get the vendor id.
     */
    public static final String VENDOR_ID = "com.symevik.gomall.fragment.VENDOR_ID";
    /**
     * Stays at -1 when the intent carries no id, and is then sent to the request as is.
     */
    int vendorId=-1;


    private AVLoadingIndicatorView avloadingIndicatorView;
    private Button btnRetry;
    private HomeDetailController homeDetailController;
    private LinearLayout linearHomeRetry;
    private LinearLayout linearParent;
    private SnackUtil snackUtil;
    private String locale;
    private TextView txtNoDataFound, txtPolicy;
    private Utils utils;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the id from the activity's intent, not from fragment arguments, so it is set only
        // when the hosting activity was started with this extra.
        vendorId=getActivity().getIntent().getIntExtra(VENDOR_ID,-1);

    }

    public VendorPolicyFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_vendor_policy, container, false);

        initializeViews(rootView);

        return rootView;
    }



    private void initializeViews(View rootView) {
        txtPolicy = (TextView) rootView.findViewById(R.id.txtPolicy);
        avloadingIndicatorView = (AVLoadingIndicatorView) rootView.findViewById(R.id.avloadingIndicatorView);
        linearHomeRetry = (LinearLayout) rootView.findViewById(R.id.linearHomeRetry);
        txtNoDataFound = (TextView) rootView.findViewById(R.id.txtNoDataFound);
        btnRetry = (Button) rootView.findViewById(R.id.btnRetry);
        linearParent = (LinearLayout) rootView.findViewById(R.id.linearParent);

        utils = new Utils(getActivity());
        // The token is read from the session once per view creation, so later changes to the
        // stored token are not used until the view is recreated.
        AccessToken accessToken = new AccessToken("Bearer", SessionManager.get(getActivity()).getAccessToken());
        homeDetailController = new HomeDetailController(this, accessToken);
        snackUtil=new SnackUtil(getActivity());

        // The locale is fixed here and reused unchanged by the retry button.
        if(SessionManager.get(getActivity()).isArabic()) locale="ar";
        else locale = "en";

        // The first request is sent only when onLoadDataInitialize returns true, while the retry
        // listener ignores that result and always sends.
        if (utils.onLoadDataInitialize(linearParent, avloadingIndicatorView, linearHomeRetry)) {
            homeDetailController.callGetVendorTermsAndCondition(vendorId, locale);
        }

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                utils.onLoadDataInitialize(linearParent, avloadingIndicatorView, linearHomeRetry);
                homeDetailController.callGetVendorTermsAndCondition(vendorId, locale);
            }
        });

    }

    @Override
    public void onResponse(Response<APIResponse<String>> response) {
        if (getActivity() != null) {
            // A null policy selects the empty state, and any non-null string, even an empty one,
            // is shown as the policy text.
            String policy = response.body().getResponse();


            if (policy == null) {
                utils.onEmptyData(linearParent, avloadingIndicatorView, linearHomeRetry);
                txtNoDataFound.setVisibility(View.VISIBLE);
            } else {
                txtNoDataFound.setVisibility(View.GONE);
                utils.onDataReceived(linearParent, avloadingIndicatorView, linearHomeRetry);
                txtPolicy.setText(policy);
            }
        }
    }

    @Override
    public void onError(Response<APIResponse<String>> response) {
        if (getActivity() != null) {
            // Only the first message of the parsed error is shown in the error state.
            ErrorResponse errorResponse = homeDetailController.parseError(response).getErrorResponse();
            utils.onErrorReceived(linearParent, avloadingIndicatorView, linearHomeRetry, String.valueOf((errorResponse.getMessage().get(0))));


            // When that first message, in lowercase, contains the un_auth string, the user is
            // shown a toast and logged out of the session.
            if (errorResponse.getMessage().get(0).toLowerCase().contains(getResources().getString(R.string.un_auth))) {
                ToastUtil toastUtil = new ToastUtil(getActivity());
                toastUtil.showToastLongTime(R.string.unauthorized_request);
                SessionManager.get(getActivity()).logoutUser();
            }
        }
    }

    @Override
    public void onNullResponse() {
        if (getActivity() != null) {
            utils.onErrorReceived(linearParent, avloadingIndicatorView, linearHomeRetry, utils.getStringFromResourceId(R.string.response_null));
        }
    }

    @Override
    public void onFailure(Throwable t) {
        if (getActivity() != null) {
            // Connectivity is checked after the failure to choose between the no-internet message
            // and the generic one.
            if (!utils.isInternetAvailable()) {
                utils.onErrorReceived(linearParent, avloadingIndicatorView, linearHomeRetry, utils.getStringFromResourceId(R.string.please_check_internet_connection));
            } else {
                utils.onErrorReceived(linearParent, avloadingIndicatorView, linearHomeRetry, utils.getStringFromResourceId(R.string.something_went_wrong));
            }
            t.printStackTrace();
        }
    }

}
