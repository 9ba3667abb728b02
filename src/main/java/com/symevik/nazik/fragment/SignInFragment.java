/*
 * Provides an email and password sign-in screen that validates its input, calls LoginController
 * and, on success, stores the user session. onCreate reads the host activity's intent to decide
 * two things: whether the explore and back controls are shown, and whether a successful login
 * closes the activity or opens the category screen in a fresh task. Results come back through the
 * INetwork callbacks, and each one first hides the signing-in dialog, but only while the fragment
 * is still attached. After a login is stored, RegistrationIntentService is started only if
 * checkPlayServices reports that Google Play services are available.
 */
package com.symevik.nazik.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;
import com.symevik.nazik.R;
import com.symevik.nazik.activity.CategoryActivity;
import com.symevik.nazik.activity.ForgotPasswordActivity;
import com.symevik.nazik.controller.LoginController;
import com.symevik.nazik.controller.ProgressCustomDialogController;
import com.symevik.nazik.fcm.RegistrationIntentService;
import com.symevik.nazik.rest.INetwork;
import com.symevik.nazik.rest.request.SignInRequest;
import com.symevik.nazik.rest.response.APIResponse;
import com.symevik.nazik.rest.response.ErrorResponse;
import com.symevik.nazik.rest.response.UserResponse;
import com.symevik.nazik.util.SessionManager;
import com.symevik.nazik.util.SnackUtil;
import com.symevik.nazik.util.ToastUtil;
import com.symevik.nazik.util.Utils;

import retrofit2.Response;

public class SignInFragment extends Fragment implements View.OnClickListener, INetwork<Object> {

    /**
     * Views
     */
    private Button btnSignIn;
    private EditText edtEmail, edtPassword;
    private TextView txtExplore;
    private Utils utils;
    private LinearLayout mForgetPassword;
    private ImageView imgBack;
    //Snack Bar
    private SnackUtil snackUtil;
    private LoginController loginController;
    private ProgressCustomDialogController progressCustomDialogControllerSignIn;
    /**
     * Request code passed to the Play services error dialog when the problem can be recovered by
     * the user.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
    /**
     * isFromSplash starts false and is only set in onCreate's else branch. A launch with
     * isNotLoggedIn=true therefore leaves it false, and initializeView hides the explore and back
     * controls.
     */
    private boolean isFromSplash, mFromOtherScreen = false;
    boolean isArabic;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are checked for null before being read. When isNotLoggedIn is true, a successful
        // login finishes this activity and returns to its caller.
        if (getActivity().getIntent().getExtras() != null && getActivity().getIntent().getExtras()
                .getBoolean("isNotLoggedIn")) {
            mFromOtherScreen = true;
        } else {
            // A missing extra defaults to true, so an intent without it is treated as a launch
            // from the splash screen.
            isFromSplash = getActivity().getIntent().getBooleanExtra("com.symevik.gomall.IS_FROM_SPLASH", true);
            mFromOtherScreen = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_in, container, false);
        initializeView(view);
        return view;
    }

    public void initializeView(View view) {
        mForgetPassword = (LinearLayout) view.findViewById(R.id.forget_password_layout);
        mForgetPassword.setOnClickListener(this);
        btnSignIn = (Button) view.findViewById(R.id.btnSignIn);
        //Attaching Listener
        btnSignIn.setOnClickListener(this);

        //Edit Text
        edtEmail = (EditText) view.findViewById(R.id.edtEmail);
        edtPassword = (EditText) view.findViewById(R.id.edtPassword);

        txtExplore = (TextView) view.findViewById(R.id.txtExplore);
        txtExplore.setOnClickListener(this);

        imgBack = (ImageView) view.findViewById(R.id.imgBack);
        imgBack.setOnClickListener(this);

        isArabic = SessionManager.get(getActivity()).isArabic();
        loginController = new LoginController(this);
        snackUtil = new SnackUtil(getActivity());
        utils = new Utils(getActivity());
        progressCustomDialogControllerSignIn = new ProgressCustomDialogController(getActivity(), R.string.signing_in);

        if (!isFromSplash) {
            txtExplore.setVisibility(View.GONE);
            imgBack.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSignIn:
                // Input is validated first, then connectivity is checked, and only then are the
                // dialog shown and the request sent, with "ar" or "en" taken from the saved
                // language.
                if (validateInputFields()) {
                    if (utils.isInternetAvailable()) {
                        SignInRequest signInRequest = new SignInRequest();
                        signInRequest.setEmail(edtEmail.getText().toString());
                        signInRequest.setPassword(edtPassword.getText().toString());
                        progressCustomDialogControllerSignIn.showDialog();
                        if (isArabic) {
                            loginController.callSignIn(signInRequest, "ar");
                        } else {
                            loginController.callSignIn(signInRequest, "en");
                        }

                    } else {
                        snackUtil.showSnackBarLongTime(btnSignIn, R.string.please_check_internet_connection);
                    }
                }
                break;
            case R.id.forget_password_layout:
                startActivity(new Intent(getActivity(), ForgotPasswordActivity.class));
                break;
            case R.id.txtExplore:
                Intent intent = new Intent(getActivity(), CategoryActivity.class);
                // Explore opens the category screen and clears the task, so the back button cannot
                // return to sign-in.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
            case R.id.imgBack:
                // The last case, with nothing after it to fall through to.
                getActivity().onBackPressed();
        }
    }

    //Validates input fields of SignIn Tab
    private boolean validateInputFields() {
        // Checks run in order and only the first failure is shown. For example, if both fields are
        // empty, only the email message appears.
        if (utils.isEditTextNullOrEmpty(edtEmail)) {
            snackUtil.showSnackBarShortTime(edtEmail, R.string.email_cannot_be_empty);
            return false;
        } else if (!utils.isValidEmail(edtEmail.getText().toString())) {
            snackUtil.showSnackBarShortTime(edtEmail, R.string.enter_a_valid_email);
            return false;
        } else if (utils.isEditTextNullOrEmpty(edtPassword)) {
            snackUtil.showSnackBarShortTime(edtPassword, R.string.password_cannot_be_empty);
            return false;
        }

        return true;
    }

    @Override
    public void onResponse(Response<APIResponse<Object>> response) {
        if (getActivity() != null) {
            progressCustomDialogControllerSignIn.hideDialog();
            APIResponse<Object> apiResponse = response.body(); //Initializing APIResponse class
            // The body is typed as Object, so only a UserResponse payload is handled. Any other
            // payload only hides the dialog.
            if (apiResponse.getResponse() instanceof UserResponse) {
                UserResponse userResponse = (UserResponse) apiResponse.getResponse();
                // The stored email comes from the input field, not from the response, and stays an
                // empty string if the field was empty.
                String email = "";
                if (!utils.isEditTextNullOrEmpty(edtEmail)) {
                    email = edtEmail.getText().toString();
                }
                SessionManager.get(getActivity()).createLoginSession(
                        userResponse.getId(),
                        userResponse.getName(),
                        email,
                        userResponse.getAvatar(),
                        userResponse.getAccessToken(),
                        new Gson().toJson(userResponse)
                );
                // isLoggedIn is read just after the session was created. checkPlayServices may
                // show a dialog or toast, and when it fails the registration service is not
                // started.
                if (SessionManager.get(getActivity()).isLoggedIn() && checkPlayServices()) {
                    Intent intentLateRegistration = new Intent(getActivity(), RegistrationIntentService.class);
                    getActivity().startService(intentLateRegistration);
                }
                // A caller that asked for a login gets its activity finished. Otherwise the
                // category screen opens in a new, cleared task.
                if (mFromOtherScreen) {
                    getActivity().finish();
                } else {
                    Intent intent = new Intent(getActivity(), CategoryActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onError(Response<APIResponse<Object>> response) {
        if (getActivity() != null) {
            progressCustomDialogControllerSignIn.hideDialog();
            // Only the first message of the parsed error is shown in the snackbar.
            ErrorResponse error = loginController.parseError(response).getErrorResponse();
            snackUtil.showSnackBarLongTime(btnSignIn, String.valueOf(error.getMessage().get(0)));
        }
    }

    @Override
    public void onNullResponse() {
        if (getActivity() != null) {
            progressCustomDialogControllerSignIn.hideDialog();
            snackUtil.showSnackBarLongTime(btnSignIn, R.string.response_null);
        }
    }

    @Override
    public void onFailure(Throwable t) {
        if (getActivity() != null) {
            progressCustomDialogControllerSignIn.hideDialog();
            if (!utils.isInternetAvailable()) {
                snackUtil.showSnackBarLongTime(btnSignIn, R.string.please_check_internet_connection);
            } else {
                snackUtil.showSnackBarLongTime(btnSignIn, R.string.something_went_wrong);
            }
        }
    }

    /**
     * Method to check the availability of the google play service
     *
     * @return boolean to showing whether service is available or not
     */
    private boolean checkPlayServices() {
        // Returns true only on SUCCESS. A user-recoverable error shows Google's resolution dialog,
        // and any other error shows a toast; both of these paths return false.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(),
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                new ToastUtil(getActivity()).showToastLongTime(new Utils(getActivity())
                        .getStringFromResourceId(R.string.play_services_not_available));
            }
            return false;
        }
        return true;
    }
}
