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
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;
import com.symevik.nazik.R;
import com.symevik.nazik.activity.CategoryActivity;
import com.symevik.nazik.activity.SignInActivity;
import com.symevik.nazik.controller.LoginController;
import com.symevik.nazik.controller.ProgressCustomDialogController;
import com.symevik.nazik.fcm.RegistrationIntentService;
import com.symevik.nazik.rest.INetwork;
import com.symevik.nazik.rest.request.SignUpRequest;
import com.symevik.nazik.rest.response.APIResponse;
import com.symevik.nazik.rest.response.ErrorResponse;
import com.symevik.nazik.rest.response.UserResponse;
import com.symevik.nazik.util.SessionManager;
import com.symevik.nazik.util.SnackUtil;
import com.symevik.nazik.util.ToastUtil;
import com.symevik.nazik.util.Utils;

import retrofit2.Response;

/**
 * Sign-up screen. It sends a SignUpRequest through LoginController and receives the result through
 * the INetwork callbacks. On success it creates the login session and registers the FCM token.
 */
public class SignUpFragment extends Fragment implements View.OnClickListener, INetwork<Object> {
    private EditText edtName;
    private EditText edtEmail;
    private EditText edtPhoneNumber;
    private EditText edtPassword;
    private EditText edtConfirmPassword;
    private Button btnSignUp;
    private TextView txtExplore;
    private TextView txtAlreadyHaveAcount;
    private LoginController loginController;
    private ProgressCustomDialogController progressCustomDialogControllerSignUp;
    private SnackUtil snackUtil;
    private Utils utils;
    private boolean isFromSplash;
    private boolean isArabic;
    private ImageView imgBack;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
    //  this variable will let us know if the user already has now account and comming from other screen
    private boolean mFromOtherScreen = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //  this variable will let us now if the user is comming for the splash screen or for signin screen
        isFromSplash = getActivity().getIntent().getBooleanExtra("com.symevik.gomall.IS_FROM_SPLASH", true);
        // If the intent has no extras at all, mFromOtherScreen keeps its default of false.
        if (getActivity().getIntent().getExtras() != null) {
            //  we are checking wheater he is comming from product details or cart
            if (getActivity().getIntent().getExtras().getBoolean("isNotLoggedIn")) {
                mFromOtherScreen = true;
            } else {
                mFromOtherScreen = false;
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_up, container, false);
        initializeView(view);
        return view;
    }

    public void initializeView(View view) {
        btnSignUp = (Button) view.findViewById(R.id.btnSignUp);
        btnSignUp.setOnClickListener(this);
        edtName = (EditText) view.findViewById(R.id.edtName);
        edtEmail = (EditText) view.findViewById(R.id.edtEmail);
        edtPassword = (EditText) view.findViewById(R.id.edtPassword);
        edtConfirmPassword = (EditText) view.findViewById(R.id.edtConfirmPassword);
        edtPhoneNumber = (EditText) view.findViewById(R.id.edtPhoneNumber);
        txtExplore = (TextView) view.findViewById(R.id.txtExplore);
        txtExplore.setOnClickListener(this);
        imgBack = (ImageView) view.findViewById(R.id.imgBack);
        imgBack.setOnClickListener(this);
        txtAlreadyHaveAcount = (TextView) view.findViewById(R.id.txtAlreadyHaveAcount);
        txtAlreadyHaveAcount.setOnClickListener(this);
        isArabic = SessionManager.get(getActivity()).isArabic();
        loginController = new LoginController<>(this);
        snackUtil = new SnackUtil(getActivity());
        utils = new Utils(getActivity());
        progressCustomDialogControllerSignUp = new ProgressCustomDialogController(getActivity(), R.string.signing_up);
        // When the screen is not opened from the splash screen, the explore and back controls are
        // hidden. This leaves sign-in or sign-up as the only ways forward.
        if (!isFromSplash) {
            txtExplore.setVisibility(View.GONE);
            imgBack.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSignUp:
                //  validating signup fields
                if (validateInputFields()) {
                    //  checking for internet connectivity
                    if (utils.isInternetAvailable()) {
                        //  creating register request
                        SignUpRequest request = new SignUpRequest();
                        request.setName(edtName.getText().toString());
                        request.setEmail(edtEmail.getText().toString());
                        request.setPassword(edtPassword.getText().toString());
                        request.setPhone(edtPhoneNumber.getText().toString());
                        // The dialog is shown before the call starts. Every callback (onResponse,
                        // onError, onNullResponse and onFailure) hides it again, but only while
                        // the fragment is still attached to an activity.
                        progressCustomDialogControllerSignUp.showDialog();
                        //  calling signup api call
                        if (isArabic) {
                            // The language code sent with the request follows the saved session
                            // setting. Any value other than Arabic falls back to "en".
                            loginController.callSignUp(request, "ar");
                        } else {
                            loginController.callSignUp(request, "en");
                        }
                    } else {
                        snackUtil.showSnackBarLongTime(btnSignUp, R.string.please_check_internet_connection);
                    }
                }
                break;
            case R.id.txtExplore:
                Intent intent = new Intent(getActivity(), CategoryActivity.class);
                // NEW_TASK together with CLEAR_TASK empties the back stack, so pressing back from
                // the category screen cannot return to sign-up.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
            case R.id.txtAlreadyHaveAcount:
                //  we need to check wheater the user is retaining from other screen or not
                if (mFromOtherScreen) {
                    // This activity is finished before sign-in is started. Sign-in then replaces
                    // it in the stack, and sign-in gets the isNotLoggedIn flag so the same return
                    // path carries on.
                    getActivity().finish();
                    Intent signIn = new Intent(getActivity(), SignInActivity.class);
                    signIn.putExtra("isNotLoggedIn", true);
                    startActivity(signIn);
                } else {
                    // Without the isNotLoggedIn flag, sign-in is opened on top of this screen with
                    // IS_FROM_SPLASH set to true.
                    Intent signinIntent = new Intent(getActivity(), SignInActivity.class);
                    signinIntent.putExtra("com.symevik.gomall.IS_FROM_SPLASH", true);
                    startActivity(signinIntent);
                }
                break;
            case R.id.imgBack:
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void onResponse(Response<APIResponse<Object>> response) {
        // The response can arrive after the fragment has been detached. Without this check,
        // getActivity() would be null in the calls below.
        if (getActivity() != null) {
            //  request was successfull and hiding the dialog
            progressCustomDialogControllerSignUp.hideDialog();
            //  getting the response from server
            if (response.body().getResponse() instanceof UserResponse) {
                // Only a UserResponse body leads to a session. Any other response type hides the
                // dialog and does nothing else.
                UserResponse userResponse = (UserResponse) response.body().getResponse();
                //  creating login session
                SessionManager.get(getActivity()).createLoginSession(userResponse.getId(), userResponse.getName(), edtEmail.getText().toString(), userResponse.getAvatar(), userResponse.getAccessToken(), new Gson().toJson(userResponse));
                //  registering the fcm token
                if (SessionManager.get(getActivity()).isLoggedIn()) {
                    // FCM registration is attempted only when Play Services is usable. If it is
                    // not, checkPlayServices shows a dialog or a toast and the token is not
                    // registered.
                    if (checkPlayServices()) {
                        // Start IntentService to register the FCM token.
                        Intent intent = new Intent(getActivity(), RegistrationIntentService.class);
                        getActivity().startService(intent);
                    }
                }
                //  checking wheater the user is already have account from other screen
                if (mFromOtherScreen) {
                    // When the user came from another screen, finishing returns them there.
                    // Otherwise the task is cleared and the category screen opens.
                    getActivity().finish();
                } else {
                    Intent homeIntent = new Intent(getActivity(), CategoryActivity.class);
                    homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(homeIntent);
                }
            }


        }
    }

    @Override
    public void onError(Response<APIResponse<Object>> response) {
        if (getActivity() != null) {
            //  showing the error message to the user
            progressCustomDialogControllerSignUp.hideDialog();
            // The error body is parsed by the controller. Only the first entry of the message list
            // is shown, so that list must contain at least one item.
            ErrorResponse errorResponse = loginController.parseError(response).getErrorResponse();
            //  need to show only the first error to the use but not all.
            snackUtil.showSnackBarLongTime(btnSignUp, String.valueOf(errorResponse.getMessage().get(0)));

        }
    }

    @Override
    public void onNullResponse() {
        if (getActivity() != null) {
            progressCustomDialogControllerSignUp.hideDialog();
            snackUtil.showSnackBarLongTime(btnSignUp, R.string.response_null);
        }
    }

    @Override
    public void onFailure(Throwable t) {
        if (getActivity() != null) {
            progressCustomDialogControllerSignUp.hideDialog();
            // Connectivity is checked again at the time of failure. This lets a lost connection be
            // reported separately from other errors.
            if (!utils.isInternetAvailable()) {
                snackUtil.showSnackBarLongTime(btnSignUp, R.string.please_check_internet_connection);
            } else {
                snackUtil.showSnackBarLongTime(btnSignUp, R.string.something_went_wrong);
            }
            t.printStackTrace();
        }
    }

    /**
     * The checks run in the order the fields appear on the form and stop at the first failure.
     * Each failure shows a short snackbar anchored to the field that failed.
     */
    private boolean validateInputFields() {
        // If the user name text field is empty then the registration will  not be completed
        if (utils.isEditTextNullOrEmpty(edtName)) {
            snackUtil.showSnackBarShortTime(edtName, R.string.name_cannot_be_empty);
            return false;
        } else if (edtName.getText().toString().length() < 5) {
            //  Validating the length of the name entered
            snackUtil.showSnackBarShortTime(edtName, R.string.name_length_too_short);
            return false;
        }

        // If the user email text field is empty then the registration will  not be completed
        if (utils.isEditTextNullOrEmpty(edtEmail)) {
            snackUtil.showSnackBarShortTime(edtEmail, R.string.email_cannot_be_empty);
            return false;
        } else if (!utils.isValidEmail(edtEmail.getText().toString())) {
            //  validating the email structure using the utils class.
            snackUtil.showSnackBarShortTime(edtEmail, R.string.enter_a_valid_email);
            return false;
        }

        //  checking whether the phone number text field is empty or not
        if (utils.isEditTextNullOrEmpty(edtPhoneNumber)) {
            snackUtil.showSnackBarShortTime(edtPhoneNumber, R.string.phone_number_cannot_be_empty);
            return false;
        }

        // If the user password text field is empty then the registration will  not be completed
        if (utils.isEditTextNullOrEmpty(edtPassword)) {
            snackUtil.showSnackBarShortTime(edtPassword, R.string.password_cannot_be_empty);
            return false;
        } else if (edtPassword.getText().toString().length() < 6) {
            // Checking the length weather the password meets out requirement or not.(min6)
            snackUtil.showSnackBarShortTime(edtPassword, R.string.password_length_too_short);
            return false;
        }

        //  checking the confirm password field is empty or not
        if (utils.isEditTextNullOrEmpty(edtConfirmPassword)) {
            snackUtil.showSnackBarShortTime(edtConfirmPassword, R.string.confirm_password_cannot_be_empty);
            return false;
        } else if (!edtPassword.getText().toString().equals(edtConfirmPassword.getText().toString())) {
            //  checking both the passwords are matching or not matched
            snackUtil.showSnackBarShortTime(edtConfirmPassword, R.string.passwords_do_not_match);
            return false;
        }

        return true;
    }

    /**
     * Returns true only when Play Services reports SUCCESS. For an error the user can recover
     * from, the resolution dialog is shown with request code 1000. Any other error shows a toast.
     * In both failure cases the method returns false.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(),
                        PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                new ToastUtil(getActivity()).showToastLongTime(new Utils(getActivity()).getStringFromResourceId(R.string.play_services_not_available));
            }
            return false;
        }
        return true;
    }
}
