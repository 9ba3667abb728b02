/*
 * Collects a contact form of name, email, phone and message, checks it locally, and posts it
 * through HomeDetailController with the session's bearer token and language. The controller
 * reports back through the INetwork callbacks. Each callback that runs while the fragment is
 * attached hides the please-wait dialog shown at submit and reports the outcome, and only a
 * successful reply clears the form.
 */
package com.symevik.nazik.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.symevik.nazik.R;
import com.symevik.nazik.controller.HomeDetailController;
import com.symevik.nazik.controller.ProgressCustomDialogController;
import com.symevik.nazik.rest.INetwork;
import com.symevik.nazik.rest.request.AccessToken;
import com.symevik.nazik.rest.request.ContactUsRequest;
import com.symevik.nazik.rest.response.APIResponse;
import com.symevik.nazik.rest.response.CartResponse;
import com.symevik.nazik.rest.response.ErrorResponse;
import com.symevik.nazik.util.ActionEditText;
import com.symevik.nazik.util.SessionManager;
import com.symevik.nazik.util.SnackUtil;
import com.symevik.nazik.util.ToastUtil;
import com.symevik.nazik.util.Utils;

import retrofit2.Response;

public class ContactUs2Fragment extends Fragment implements INetwork<CartResponse>, View.OnClickListener {
    private Button btnSubmit;
    private EditText edtName;
    private EditText edtEmail;
    private EditText edtPhone;
    private ActionEditText edtMessage;
    private Utils utils;
    private SnackUtil snackUtil;
    /**
     * Set in initializeViews to "ar" or "en" from the session and sent with each contact request.
     */
    private String locale;

    private HomeDetailController homeDetailController;
    private ProgressCustomDialogController progressCustomDialogControllerPleaseWait;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_us2, container, false);
        initializeViews(view);

        return view;
    }

    private void initializeViews(View view) {
        edtName = view.findViewById(R.id.edtName);
        edtEmail = view.findViewById(R.id.edtEmail);
        edtPhone = view.findViewById(R.id.edtPhone);
        edtMessage = view.findViewById(R.id.edtMessage);
        btnSubmit = view.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);

        if (SessionManager.get(getActivity()).isArabic())
            locale = "ar";
        else
            locale = "en";

        snackUtil = new SnackUtil(getActivity());
        utils = new Utils(getActivity());
        AccessToken accessToken = new AccessToken("Bearer", SessionManager.get(getActivity()).getAccessToken());
        // This fragment is the controller's INetwork listener, so the reply to callContactUs
        // arrives in onResponse, onError, onNullResponse or onFailure.
        homeDetailController = new HomeDetailController(this, accessToken);

        progressCustomDialogControllerPleaseWait = new ProgressCustomDialogController(getActivity(), R.string.please_wait);
    }

    /**
     * Checks fields top to bottom and stops at the first failure, showing its snackbar on that
     * field and returning false. For example, a name "Ann" passes the empty check but fails the
     * four-character minimum, so the email is not looked at yet. Phone and message are only
     * required to be non-empty.
     */
    private boolean validateInputFields() {
        if (utils.isEditTextNullOrEmpty(edtName)) {
            snackUtil.showSnackBarShortTime(edtName, R.string.name_cannot_be_empty);
            return false;
        } else if (edtName.getText().toString().length() < 4) {
            snackUtil.showSnackBarShortTime(edtName, R.string.name_length_too_short);
            return false;
        } else if (utils.isEditTextNullOrEmpty(edtEmail)) {
            snackUtil.showSnackBarShortTime(edtEmail, R.string.email_cannot_be_empty);
            return false;
        } else if (!utils.isValidEmail(edtEmail.getText().toString())) {
            snackUtil.showSnackBarShortTime(edtEmail, R.string.enter_a_valid_email);
            return false;
        } else if (utils.isEditTextNullOrEmpty(edtPhone)) {
            snackUtil.showSnackBarShortTime(edtPhone, R.string.phone_number_cannot_be_empty);
            return false;
        } else if (utils.isEditTextNullOrEmpty(edtMessage)) {
            snackUtil.showSnackBarShortTime(edtMessage, R.string.message_cannot_be_empty);
            return false;
        }

        return true;
    }

    @Override
    public void onResponse(Response<APIResponse<CartResponse>> response) {
        // Skips all UI work when the reply lands after the fragment has left its activity, since
        // getActivity() is then null.
        if (getActivity() == null) {
            return;
        }

        // Closed before the body is read, so it goes away whatever status the body carries.
        progressCustomDialogControllerPleaseWait.hideDialog();
        APIResponse<CartResponse> apiResponse = response.body();

        // A body with a false status goes to onError, which shows its message. The fields are
        // cleared only on success, so the user's input survives a rejected request.
        if (apiResponse.getStatus()) {
            snackUtil.showSnackBarLongTime(edtName, utils.getStringFromResourceId(R.string.we_will_contact_you_soon));
            edtName.setText("");
            edtEmail.setText("");
            edtPhone.setText("");
            edtMessage.setText("");
        }
    }

    @Override
    public void onError(Response<APIResponse<CartResponse>> response) {
        if (getActivity() == null) {
            return;
        }

        progressCustomDialogControllerPleaseWait.hideDialog();
        // Uses the first message from the parsed error body; one containing the un_auth string
        // after lower-casing logs the user out with a fixed toast, any other is shown as is.
        APIResponse<CartResponse> apiErrorResponse = homeDetailController.parseError(response);
        ErrorResponse errorResponse = apiErrorResponse.getErrorResponse();

        String errorText = errorResponse.getMessage().get(0);

        if (errorText.toLowerCase().contains(getResources().getString(R.string.un_auth))) {
            new ToastUtil(getActivity()).showToastLongTime(R.string.unauthorized_request);

            SessionManager sessionManager = SessionManager.get(getActivity());
            sessionManager.logoutUser();
        } else {
            new ToastUtil(getActivity()).showToastLongTime(errorText);
        }
    }

    @Override
    public void onNullResponse() {
        if (getActivity() == null) {
            return;
        }

        // A reply with no body: a generic message is shown, the dialog closes and the form keeps
        // its contents.
        snackUtil.showSnackBarLongTime(edtName, utils.getStringFromResourceId(R.string.response_null));
        progressCustomDialogControllerPleaseWait.hideDialog();
    }

    @Override
    public void onFailure(Throwable throwable) {
        if (getActivity() == null) {
            return;
        }

        // Picks the message by the connection state at callback time rather than by the
        // throwable's type.
        if (!utils.isInternetAvailable()) {
            snackUtil.showSnackBarLongTime(edtName, utils.getStringFromResourceId(R.string.please_check_internet_connection));
        } else {
            snackUtil.showSnackBarLongTime(edtName, utils.getStringFromResourceId(R.string.something_went_wrong));
        }

        progressCustomDialogControllerPleaseWait.hideDialog();
        throwable.printStackTrace();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSubmit: {
                // Nothing is sent and no dialog appears unless every field passes; the dialog
                // shown here is hidden by whichever callback answers.
                if (validateInputFields()) {
                    ContactUsRequest request = new ContactUsRequest();
                    request.setName(edtName.getText().toString());
                    request.setEmail(edtEmail.getText().toString());
                    request.setPhone(edtPhone.getText().toString());
                    request.setMessage(edtMessage.getText().toString());

                    progressCustomDialogControllerPleaseWait.showDialog();
                    homeDetailController.callContactUs(request, locale);
                }
            }
            break;
        }
    }
}
