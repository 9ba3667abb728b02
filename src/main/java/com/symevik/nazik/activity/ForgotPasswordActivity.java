/*
 * Checks the typed email, sends it to LoginController.callForgotPassword with the session's
 * language code, and shows a progress dialog until a reply comes. The controller reports back
 * through this activity's INetwork callbacks. Each callback first hides the dialog and then writes
 * a status into txtMessage: success, the server's first error message, an empty reply or a
 * connection failure. Validation errors go to the same TextView, so one label shows every outcome.
 */
package com.symevik.nazik.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.symevik.nazik.R;
import com.symevik.nazik.controller.LoginController;
import com.symevik.nazik.controller.ProgressCustomDialogController;
import com.symevik.nazik.rest.INetwork;
import com.symevik.nazik.rest.request.ForgotPasswordRequest;
import com.symevik.nazik.rest.response.APIResponse;
import com.symevik.nazik.rest.response.ErrorResponse;
import com.symevik.nazik.util.SessionManager;
import com.symevik.nazik.util.Utils;

import retrofit2.Response;

/**
 * Asks the server to handle a forgotten password for the email typed in, and shows its answer
 * under the button.
 */
public class ForgotPasswordActivity extends AppCompatActivity implements INetwork<Object> {
    private EditText edtEmail;
    private TextView txtMessage;
    private LoginController<Object> loginController;
    private ProgressCustomDialogController progressCustomDialogController;
    private Utils utils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        edtEmail = (EditText) findViewById(R.id.edtEmail);
        txtMessage = (TextView) findViewById(R.id.txtMessage);
        Button btnSend = (Button) findViewById(R.id.btnSend);

        utils = new Utils(this);
        loginController = new LoginController<Object>(this);
        progressCustomDialogController = new ProgressCustomDialogController(this, R.string.please_wait);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = edtEmail.getText().toString().trim();
                // The empty check runs before the format check, so a blank field gets the empty
                // message and not the invalid-email one.
                if (utils.isEditTextNullOrEmpty(edtEmail)) {
                    txtMessage.setText(R.string.email_cannot_be_empty);
                } else if (!utils.isValidEmail(email)) {
                    txtMessage.setText(R.string.enter_a_valid_email);
                } else {
                    // Clears any earlier validation message before the request goes out.
                    txtMessage.setText("");
                    ForgotPasswordRequest forgotPasswordRequest = new ForgotPasswordRequest();
                    forgotPasswordRequest.setEmail(email);
                    // The second argument is the language code taken from the session.
                    loginController.callForgotPassword(forgotPasswordRequest,
                            SessionManager.get(ForgotPasswordActivity.this).isArabic() ? "ar" : "en");
                    // Every one of the four callbacks below hides this dialog again.
                    progressCustomDialogController.showDialog();
                }
            }
        });
    }

    @Override
    public void onResponse(Response<APIResponse<Object>> response) {
        progressCustomDialogController.hideDialog();
        txtMessage.setText(R.string.check_your_email_to_reset_password);
    }

    @Override
    public void onError(Response<APIResponse<Object>> response) {
        progressCustomDialogController.hideDialog();
        // The server's first error message, e.g. for an unknown email.
        ErrorResponse error = loginController.parseError(response).getErrorResponse();
        txtMessage.setText(String.valueOf(error.getMessage().get(0)));
    }

    @Override
    public void onNullResponse() {
        progressCustomDialogController.hideDialog();
        txtMessage.setText(R.string.response_null);
    }

    @Override
    public void onFailure(Throwable throwable) {
        progressCustomDialogController.hideDialog();
        txtMessage.setText(R.string.please_check_internet_connection);
    }
}
