/*
 * Shows a dialog for a star rating and a written review, then sends them to one of two endpoints.
 * The constructor flag decides which: PromotionProductController's product/service review or
 * VendorController's vendor review. Both controllers share one bearer token and use this class as
 * their INetwork listener, so every reply arrives at the four callbacks below. After a send the
 * progress dialog is shown and each callback hides it. Only onResponse closes the review dialog;
 * the other callbacks leave it open and show a toast.
 */
package com.symevik.nazik;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.github.ornolfr.ratingview.RatingView;
import com.symevik.nazik.controller.ProgressCustomDialogController;
import com.symevik.nazik.controller.PromotionProductController;
import com.symevik.nazik.controller.VendorController;
import com.symevik.nazik.rest.INetwork;
import com.symevik.nazik.rest.request.AccessToken;
import com.symevik.nazik.rest.request.ProductReviewRequest;
import com.symevik.nazik.rest.request.VendorReviewRequest;
import com.symevik.nazik.rest.response.APIResponse;
import com.symevik.nazik.util.ActionEditText;
import com.symevik.nazik.util.SessionManager;
import com.symevik.nazik.util.ToastUtil;

import retrofit2.Response;

public class WriteAReviewPopUp implements INetwork<Object> {
    Context mContext;
    Activity mActivity;
    VendorController mVendorController;
    PromotionProductController mPromotionProductController;
    /**
     * When mIsFromProductService is true, this holds the product id instead of a vendor id.
     */
    int mVendorId;
    ActionEditText mReviewEditText;
    Button mSendButton;
    Dialog dialog;
    RatingView mRatingView;
    /**
     * This is a boxed Boolean taken from the constructor, so passing null would throw when the
     * click handler unboxes it.
     */
    Boolean mIsFromProductService = false;
    private ProgressCustomDialogController progressCustomDialogController;

    public WriteAReviewPopUp(Context pContext, Activity pActivity, Boolean pIsFromProductService, int pVendorId) {
        mContext = pContext;
        mVendorId = pVendorId;
        mActivity = pActivity;
        // The token is read once and shared by both controllers created below.
        AccessToken _AccessToken = new AccessToken("Bearer", SessionManager.get(mActivity).getAccessToken());
        mIsFromProductService = pIsFromProductService;
        mVendorController = new VendorController<Object>(this, _AccessToken);
        mPromotionProductController = new PromotionProductController<Object>(this, _AccessToken);
        progressCustomDialogController = new ProgressCustomDialogController(mActivity, R.string.please_wait);
    }

    public void showPopup() {
        // Each call replaces the dialog field; requestWindowFeature has to come before
        // setContentView.
        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.write_a_review);


        // The ids are spelled as in the layout ("reivew"), and these lookups need setContentView
        // to have run.
        mReviewEditText = (ActionEditText) dialog.findViewById(R.id.review_edit_text);
        mSendButton = (Button) dialog.findViewById(R.id.reivew_submit);

        mRatingView = (RatingView) dialog.findViewById(R.id.reivew_popup_rating);
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty review nothing is sent and no message is shown, even if a rating
                // was chosen.
                if (!mReviewEditText.getText().toString().isEmpty()) {
                    if (mIsFromProductService) {
                        ProductReviewRequest _ProductReviewRequest = new ProductReviewRequest();
                        // The rating is passed on exactly as RatingView reports it.
                        _ProductReviewRequest.setRating(mRatingView.getRating());
                        _ProductReviewRequest.setReview(mReviewEditText.getText().toString());
                        // The same constructor id becomes the product id on this branch.
                        _ProductReviewRequest.setProductId(mVendorId);
                        // The language code is "ar" for an Arabic session and "en" otherwise.
                        mPromotionProductController.callAddUserReviewForProductService(_ProductReviewRequest, SessionManager.get(mContext).isArabic() ?
                                "ar" : "en");
                        progressCustomDialogController.showDialog();
                    } else {
                        VendorReviewRequest _VendorReviewRequest = new VendorReviewRequest();
                        _VendorReviewRequest.setRating(mRatingView.getRating());
                        _VendorReviewRequest.setReview(mReviewEditText.getText().toString());
                        // On this branch the id is sent as the vendor id.
                        _VendorReviewRequest.setVendorId(mVendorId);
                        mVendorController.callAddUserReviewForVendor(_VendorReviewRequest, SessionManager.get(mContext).isArabic() ?
                                "ar" : "en");
                        progressCustomDialogController.showDialog();
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Needs showPopup to have run, or dialog is still null.
     */
    public void dismissPopup() {
        dialog.dismiss();
    }

    @Override
    public void onResponse(Response<APIResponse<Object>> response) {
        // A successful reply closes the review dialog as well as the progress dialog.
        dialog.dismiss();
        progressCustomDialogController.hideDialog();
    }

    @Override
    public void onError(Response<APIResponse<Object>> response) {
        // The review dialog stays open, so the text and rating can be sent again.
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
}
