/*
 * Shows a settings screen where the user can switch the app between Arabic and English, rate the
 * app and send written feedback, and open the terms screen. initializeViews wires the views, reads
 * the saved language and login state from SessionManager, and builds a HomeDetailController with a
 * Bearer token from the session. Toggling the switch saves the language and relaunches the app's
 * launch activity in a cleared task. sendFeedback shows a progress dialog and starts the request.
 * The controller then reports back through the four INetwork callbacks, and each of them hides
 * that dialog, but only while the fragment is still attached to an activity.
 */
package com.symevik.nazik.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.ornolfr.ratingview.RatingView;
import com.symevik.nazik.R;
import com.symevik.nazik.activity.TermsAndConditionsActivity;
import com.symevik.nazik.controller.HomeDetailController;
import com.symevik.nazik.controller.ProgressCustomDialogController;
import com.symevik.nazik.rest.INetwork;
import com.symevik.nazik.rest.request.AccessToken;
import com.symevik.nazik.rest.request.UserAppFeedbackRequest;
import com.symevik.nazik.rest.response.APIResponse;
import com.symevik.nazik.rest.response.CartResponse;
import com.symevik.nazik.util.ActionEditText;
import com.symevik.nazik.util.SessionManager;
import com.symevik.nazik.util.SnackUtil;
import com.symevik.nazik.util.ToastUtil;
import com.symevik.nazik.util.Utils;

import retrofit2.Response;

/**
 * The network callbacks are typed with CartResponse, but the feedback result is only checked for
 * its status flag.
 */
public class SettingsFragment extends Fragment implements INetwork<CartResponse>, CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private ActionEditText edtAppFeedback;
    private SwitchCompat switchArabic;
    private RatingView ratingView;
    private Utils utils;
    //Snack Bar
    private SnackUtil snackUtil;
    private ProgressCustomDialogController progressCustomDialogControllerAddReview;
    /**
     * Language read when the view is built; sendFeedback uses it to choose the "ar" or "en"
     * request argument, and onCheckedChanged never updates it because a language change relaunches
     * the app instead.
     */
    private boolean isArabic;
    private HomeDetailController homeDetailController;
    private RelativeLayout relativeFeedback, relativeTermsAndConditions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        initializeViews(view);
        return view;
    }

    private void initializeViews(View view) {
        //Initializing Edit Text

        edtAppFeedback = (ActionEditText) view.findViewById(R.id.edtAppFeedback);
        // Only the keyboard's Done action submits feedback and consumes the event by returning
        // true; every other action returns false so the widget handles it normally.
        edtAppFeedback.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    sendFeedback();
                    return true;
                } else {
                    return false;
                }
            }
        });
        switchArabic = (SwitchCompat) view.findViewById(R.id.switchArabic);
        // The listener is detached before the saved state is applied, because setChecked would
        // otherwise fire onCheckedChanged and relaunch the app every time this screen opened.
        switchArabic.setOnCheckedChangeListener(null);
        isArabic = SessionManager.get(getContext()).isArabic();
        switchArabic.setChecked(isArabic);
        switchArabic.setOnCheckedChangeListener(this);

        //Initializing Rating Bar
        ratingView = (RatingView) view.findViewById(R.id.ratingView);
        // The rating resets to 4 each time the view is created, and sendFeedback sends whatever
        // value the view holds when the user submits.
        ratingView.setRating(4f);

        //Initializing Relative layouts
        relativeFeedback = (RelativeLayout) view.findViewById(R.id.relativeFeedback);
        relativeTermsAndConditions = (RelativeLayout) view.findViewById(R.id.relativeTermsAndConditions);
        relativeTermsAndConditions.setOnClickListener(this);
        //Initializing SnackBar object
        snackUtil = new SnackUtil(getActivity());
        utils = new Utils(getActivity());
        isArabic = SessionManager.get(getActivity()).isArabic();

        // The access token from the session is wrapped as a Bearer credential, and the controller
        // uses it for the feedback request.
        AccessToken accessTokenBearer = new AccessToken("Bearer",
                SessionManager.get(getActivity()).getAccessToken());

        homeDetailController = new HomeDetailController(this, accessTokenBearer);
        snackUtil = new SnackUtil(getActivity());
        progressCustomDialogControllerAddReview = new ProgressCustomDialogController(getActivity(), R.string.adding_feedback);

        // Guests never see the feedback row, so sendFeedback can only be reached by a logged-in
        // user.
        if(!SessionManager.get(getActivity()).isLoggedIn()){
            relativeFeedback.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, final boolean b) {
        // Only the language switch is registered with this listener, so the id check just guards
        // the single case.
        if (compoundButton.getId() == R.id.switchArabic) {
            // The restart waits 500 ms, which gives the switch time to show its new state before
            // the task is cleared. The runnable calls getActivity() when it fires, so a fragment
            // detached by then changes and restarts nothing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    // b is the switch's new state. Both branches save it and then relaunch the
                    // launch intent with NEW_TASK and CLEAR_TASK, so the existing back stack is
                    // discarded and every screen is rebuilt.
                    if (b) {
                        SessionManager.get(getActivity()).setIsArabic(true);
                        Intent i = getActivity().getBaseContext().getPackageManager()
                                .getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                    } else {
                        SessionManager.get(getActivity()).setIsArabic(false);
                        Intent i = getActivity().getBaseContext().getPackageManager()
                                .getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                    }
                    // The locale is applied from the same delayed runnable, right after the
                    // relaunch has been requested.
                    new Utils(getActivity()).setActivityAppLocale(getActivity().getApplicationContext());
                }
            }, 500);
        }
    }

    @Override
    public void onResponse(Response<APIResponse<CartResponse>> response) {
        if (getActivity() != null) {
            progressCustomDialogControllerAddReview.hideDialog();
            // Only a true status shows the thank-you message and clears the text; a false status
            // does nothing beyond hiding the dialog.
            if (response.body().getStatus()) {
                snackUtil.showSnackBarLongTime(edtAppFeedback, utils.getStringFromResourceId(R.string.thank_you_for_the_feedback));
                edtAppFeedback.setText("");
            }
        }
    }

    @Override
    public void onError(Response<APIResponse<CartResponse>> response) {
        if (getActivity() != null) {
            progressCustomDialogControllerAddReview.hideDialog();
            // The first server message is lowercased and checked for the un_auth string. On a
            // match the user sees a toast and is logged out; any other error shows nothing to the
            // user.
            if (homeDetailController.parseError(response).getErrorResponse().getMessage().get(0).toLowerCase()
                    .contains(getResources().getString(R.string.un_auth))) {
                new ToastUtil(getActivity()).showToastLongTime(R.string.unauthorized_request);
                SessionManager.get(getActivity()).logoutUser();
            }
        }
    }

    @Override
    public void onNullResponse() {
        if (getActivity() != null) {
            snackUtil.showSnackBarLongTime(edtAppFeedback, utils.getStringFromResourceId(R.string.response_null));
            progressCustomDialogControllerAddReview.hideDialog();
        }
    }

    @Override
    public void onFailure(Throwable t) {
        if (getActivity() != null) {
            // Connectivity is checked at failure time to choose between the no-internet message
            // and the generic one.
            if (!utils.isInternetAvailable()) {
                snackUtil.showSnackBarLongTime(edtAppFeedback, utils.getStringFromResourceId(R.string.please_check_internet_connection));
            } else {
                snackUtil.showSnackBarLongTime(edtAppFeedback, utils.getStringFromResourceId(R.string.something_went_wrong));
            }
            progressCustomDialogControllerAddReview.hideDialog();
            t.printStackTrace();
        }
    }

    private void sendFeedback() {
        // Empty text shows a toast and sends nothing. In both cases the keyboard is hidden at the
        // end of the method.
        if (utils.isEditTextNullOrEmpty(edtAppFeedback)) {
            new ToastUtil(getActivity()).showToastLongTime(utils
                    .getStringFromResourceId(R.string.feedback_cannot_be_empty));
        } else {
            UserAppFeedbackRequest appFeedbackRequest = new UserAppFeedbackRequest();
            appFeedbackRequest.setReview(edtAppFeedback.getText().toString());
            appFeedbackRequest.setRating(ratingView.getRating());
            progressCustomDialogControllerAddReview.showDialog();
            // The language flag captured at view creation becomes the language argument of the
            // feedback call.
            if (isArabic) {
                homeDetailController.callAddAppFeedback(appFeedbackRequest, "ar");
            } else {
                homeDetailController.callAddAppFeedback(appFeedbackRequest, "en");
            }
        }
        utils.hideSoftKeyboard(edtAppFeedback);
    }

    @Override
    public void onClick(View view) {
        // Only the terms row is registered with this click listener.
        if (view.getId() == R.id.relativeTermsAndConditions) {
            startActivity(new Intent(getActivity(), TermsAndConditionsActivity.class));
        }
    }
}
