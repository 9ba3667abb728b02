/*
 * Shows a contact form dialog for one vendor, checks the message and email, and sends them through
 * VendorController with a language code of "ar" or "en". The class is also the controller's
 * INetwork listener, so replies come back to its onResponse, onError, onNullResponse and onFailure
 * methods. After a send the progress dialog is shown, and each callback hides it. Only onResponse
 * closes the form; the other callbacks leave it open and show a toast. Tapping either image checks
 * storage permissions and then starts an image picker on the host activity.
 */
package com.symevik.nazik;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.symevik.nazik.controller.ProgressCustomDialogController;
import com.symevik.nazik.controller.VendorController;
import com.symevik.nazik.rest.INetwork;
import com.symevik.nazik.rest.request.AccessToken;
import com.symevik.nazik.rest.request.VendorContactUsRequest;
import com.symevik.nazik.rest.response.APIResponse;
import com.symevik.nazik.util.ActionEditText;
import com.symevik.nazik.util.SessionManager;
import com.symevik.nazik.util.ToastUtil;
import com.symevik.nazik.util.Utils;
import com.nguyenhoanglam.imagepicker.activity.ImagePickerActivity;

import java.util.ArrayList;

import retrofit2.Response;

public class ContactUsPopUp implements INetwork<Object> {
    Context mContext;
    Activity mActivity;
    VendorController mVendorController;
    EditText mEmailEditText, mNameEditText, mPhoneEditText;
    ActionEditText mMessageActionEditText;
    Button mSubmitButton;
    ImageView mImageView1, mImageView2;
    /**
     * Created by showPopup and null until then, so dismissPopup and onResponse need showPopup to
     * have run first.
     */
    Dialog dialog;
    /**
     * Starts at -1 but is always overwritten by the constructor argument, and is sent as the
     * vendor id of each request.
     */
    int mVendorId = -1;
    private ProgressCustomDialogController progressCustomDialogController;

    public ContactUsPopUp(Context pContext, Activity pActivity, int pVendorId) {
        mContext = pContext;
        mActivity = pActivity;
        mVendorId = pVendorId;
        // The session token is read once here and paired with the "Bearer" scheme. Passing this as
        // the listener routes the controller's replies to the INetwork methods below.
        AccessToken _AccessToken = new AccessToken("Bearer", SessionManager.get(mActivity).getAccessToken());
        mVendorController = new VendorController<Object>(this, _AccessToken);
        progressCustomDialogController = new ProgressCustomDialogController(mActivity, R.string.please_wait);
    }

    public void showPopup() {
        // Each call builds a new dialog and replaces the field, so dismissPopup only closes the
        // most recent one.
        dialog = new Dialog(mContext);
        // Android requires requestWindowFeature before setContentView, or it throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.contact_us);

        // These lookups search the dialog's inflated layout, so they must come after
        // setContentView.
        mEmailEditText = (EditText) dialog.findViewById(R.id.contact_email_address);
        mNameEditText = (EditText) dialog.findViewById(R.id.contact_name);
        mPhoneEditText = (EditText) dialog.findViewById(R.id.contact_phone);
        mMessageActionEditText = (ActionEditText) dialog.findViewById(R.id.contact_message);

        mSubmitButton = (Button) dialog.findViewById(R.id.contact_us_send_btn);

        mImageView1 = (ImageView) dialog.findViewById(R.id.image_1);
        mImageView2 = (ImageView) dialog.findViewById(R.id.image_2);
        // The two slots differ only by the request code passed to openGalleryWithCamera: 10 for
        // the first image and 20 for the second.
        mImageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGalleryWithCamera(10);
            }
        });
        mImageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGalleryWithCamera(20);
            }
        });

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VendorContactUsRequest _VendorContactUsRequest = new VendorContactUsRequest();
                Utils mUtils = new Utils(mContext);
                // Sends only when the message is non-empty and the email passes isValidEmail; name
                // and phone go out as typed, even if empty. For example, a valid email with a
                // blank message falls through to the toast.
                if (!mMessageActionEditText.getText().toString().isEmpty()
                        && mUtils.isValidEmail(mEmailEditText.getText().toString())) {
                    _VendorContactUsRequest.setVendorId(mVendorId);
                    _VendorContactUsRequest.setName(mNameEditText.getText().toString());
                    _VendorContactUsRequest.setEmail(mEmailEditText.getText().toString());
                    _VendorContactUsRequest.setPhone(mPhoneEditText.getText().toString());
                    _VendorContactUsRequest.setMessage(mMessageActionEditText.getText().toString());

                    // The language code is "ar" when the session is set to Arabic and "en"
                    // otherwise.
                    mVendorController.callVendorContactUs(_VendorContactUsRequest,
                            SessionManager.get(mContext).isArabic()
                                    ? "ar" : "en");
                    // The progress dialog opens after the call is queued, and whichever callback
                    // fires hides it.
                    progressCustomDialogController.showDialog();
                } else {
                    new ToastUtil(mContext).showToastLongTime(R.string.please_enter_valid_email_or_type_message);
                }
            }
        });

        dialog.show();
    }


    /**
     * task becomes the startActivityForResult request code, so the activity's result tells which
     * image slot asked for a picture.
     */
    public void openGalleryWithCamera(final int task) {

        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                Intent intent = new Intent(mActivity, ImagePickerActivity.class);

                intent.putExtra("folderMode", true);

                intent.putExtra("mode", 2);
                // A limit of 1 allows one picture per slot.
                intent.putExtra("limit", 1);
                intent.putExtra("showCamera", true);
                intent.putExtra("selectedImages", (Parcelable) null);

                intent.putExtra("folderTitle", "Album");
                intent.putExtra("imageTitle", "Tap to select images");
                intent.putExtra("imageDirectory", "Camera");
                // Launched from mActivity rather than from this class, so the result is delivered
                // to that activity with the request code task.
                mActivity.startActivityForResult(intent, task);
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                // Appends the list of denied permission names to the localized message.
                Toast.makeText(mContext, mContext.getResources().getString(
                        R.string.permission_denied) + deniedPermissions.toString(), Toast.LENGTH_SHORT).show();
            }
        };

        // The picker is only opened from onPermissionGranted, after TedPermission has checked the
        // requested permission.
        new TedPermission(mContext)
                .setPermissionListener(permissionlistener)
                .setDeniedMessage(mContext.getString(R.string.permision_accept))
                .setPermissions("android.permission.READ_EXTERNAL_STORAGE")
                .setPermissions("android.permission.WRITE_EXTERNAL_STORAGE")
                .check();
    }

    public void dismissPopup() {
        dialog.dismiss();
    }


    @Override
    public void onResponse(Response<APIResponse<Object>> response) {
        dialog.dismiss();
        progressCustomDialogController.hideDialog();
    }

    @Override
    public void onError(Response<APIResponse<Object>> response) {
        progressCustomDialogController.hideDialog();
        new ToastUtil(mContext).showToastLongTime(R.string.something_went_wrong);
    }

    @Override
    public void onNullResponse() {
        progressCustomDialogController.hideDialog();
        new ToastUtil(mContext).showToastLongTime(R.string.something_went_wrong);
    }

    @Override
    public void onFailure(Throwable t) {
        progressCustomDialogController.hideDialog();
        new ToastUtil(mContext).showToastLongTime(R.string.something_went_wrong);
    }

    /**
     * Only writes a log line and starts nothing; image picking goes through mActivity in
     * openGalleryWithCamera.
     */
    public void startActivityForResult(Intent intent, int PICK_IMAGE_MULTIPLE) {
        Log.e("", "insede method startActivityForResult()");
    }
}
