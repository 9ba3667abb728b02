/*
 * Shows the reviews of either a vendor or a product, chosen by the launching activity's
 * "isForProduct" extra, under a header filled from other intent extras (cover image, country flag,
 * review count, rating, favourite flag, open status). Review lists are fetched on resume, on retry
 * and after a review is posted, always with the same id, page, offset and language. They arrive in
 * the INetworkList callbacks, which switch between the loading, content, empty and retry layouts
 * through Utils. Favourite toggling goes through a second pair of controllers wired to the
 * INetwork callbacks. Posting a review runs in an inner dialog class with its own controllers,
 * which reloads the fragment's list after a response.
 */
package com.symevik.nazik.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.ornolfr.ratingview.RatingView;
import com.symevik.nazik.ContactUsPopUp;
import com.symevik.nazik.R;
import com.symevik.nazik.activity.SignUpActivity;
import com.symevik.nazik.adapter.VendorReviewsListAdapter;
import com.symevik.nazik.controller.ImageLoadingController;
import com.symevik.nazik.controller.ProgressCustomDialogController;
import com.symevik.nazik.controller.PromotionProductController;
import com.symevik.nazik.controller.VendorController;
import com.symevik.nazik.rest.INetwork;
import com.symevik.nazik.rest.INetworkList;
import com.symevik.nazik.rest.request.AccessToken;
import com.symevik.nazik.rest.request.ProductReviewRequest;
import com.symevik.nazik.rest.request.VendorReviewRequest;
import com.symevik.nazik.rest.response.APIListResponse;
import com.symevik.nazik.rest.response.APIResponse;
import com.symevik.nazik.rest.response.ErrorResponse;
import com.symevik.nazik.rest.response.ReviewResponse;
import com.symevik.nazik.util.ActionEditText;
import com.symevik.nazik.util.SessionManager;
import com.symevik.nazik.util.ToastUtil;
import com.symevik.nazik.util.Utils;
import com.wang.avi.AVLoadingIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import retrofit2.Response;

/**
 * Implements both callback interfaces, so one fragment receives list responses (reviews) and
 * object responses (favourite changes); which set fires depends on which controller instance made
 * the call.
 */
public class FragmentReviews extends Fragment implements View.OnClickListener, INetworkList<ReviewResponse>, INetwork<Object> {

    private RecyclerView mReviewsRecyclerView;
    private ImageButton mWriteAReviewBtn, mMarkFavouriteBtn, mContactUsBtn;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * List-callback controllers used only to fetch reviews; their results land in onResponseList
     * and the other list callbacks.
     */
    private VendorController mVendorController;
    private PromotionProductController mPromoProductController;
    /**
     * Set on every fetch from the "isForProduct" extra; the write-a-review button reads it to
     * decide whether the posted review targets a product or a vendor.
     */
    private boolean mIsForProduct = false;
    /**
     * Vendor or product id from the intent's "id" extra; stays -1 when the intent has no extras,
     * and becomes 0 when extras exist without that key, since Bundle.getInt defaults to 0.
     */
    int mId = -1;
    /**
     * Object-callback twins of the controllers above, used for favourite calls so their results
     * reach onResponse and onError instead of the list callbacks.
     */
    VendorController mVendorControllerForObject;
    PromotionProductController mPromoProductControllerForObject;
    private CircleImageView mCountryImage;
    private ImageLoadingController mImageLoadingController;
    private ImageView mCoverImageView;
    private TextView mReviewCountTextView, mNoReviewsFound, mIsVendOpen;
    private RatingView mRatingView;
    /**
     * Local copy of the favourite state, seeded from the "is_favourite" extra and flipped only by
     * a successful favourite response; it decides whether the next tap marks or unmarks.
     */
    private boolean misFavourite = false;
    /**
     * Never changed, so every fetch asks for page 1 with an offset of 1000.
     */
    int page = 1, offset = 1000;
    private LinearLayout mfullLayout, linearHomeRetry;
    private Button btnRetry;
    private Utils utils;
    private AVLoadingIndicatorView avloadingIndicatorView;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageLoadingController = new ImageLoadingController(getContext());
        // The token string is read from the session once here and shared by all four controllers.
        AccessToken accessToken = new AccessToken("Bearer", SessionManager.get(getActivity()).getAccessToken());
        // The casts pick which callback interface each controller is bound to; the same fragment
        // instance serves as both.
        mVendorController = new VendorController((INetworkList) this, accessToken);
        mPromoProductController = new PromotionProductController((INetworkList) this, accessToken);
        mVendorControllerForObject = new VendorController((INetwork) this, accessToken);
        mPromoProductControllerForObject = new PromotionProductController((INetwork) this, accessToken);

        // Reads the target id before any view exists, so every later fetch, favourite call and
        // review post uses it.
        if (getActivity().getIntent().getExtras() != null) {
            mId = getActivity().getIntent().getExtras().getInt("id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_reviews, container, false);
        // initializeView creates utils, which onResume relies on; the fragment lifecycle runs
        // onCreateView before onResume, so that order holds.
        initializeView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fetch only starts when onLoadDataInitialize returns true; otherwise no request is
        // made and the layouts stay as that call leaves them.
        if (utils.onLoadDataInitialize(mfullLayout, avloadingIndicatorView, linearHomeRetry)) {
            if (getActivity().getIntent().getBooleanExtra("isForProduct", false)) {
                // mIsForProduct is reset from the intent on each resume, and the status label is
                // hidden in both branches, so the open/closed text set in initializeView is not
                // shown once a fetch starts.
                mIsForProduct = true;
                mIsVendOpen.setVisibility(View.GONE);
                // Language code is "ar" when the session is Arabic and "en" otherwise; the same
                // two-way choice is repeated at every call site in this class.
                String lang = "";
                if (SessionManager.get(getContext()).isArabic()) {
                    lang = "ar";
                } else {
                    lang = "en";
                }
                // Reloads from page 1 each time; onResponseList replaces the adapter rather than
                // appending, so repeated resumes show one copy of the list.
                mPromoProductController.getProductReview(mId, page, offset, lang);
            } else {
                mIsForProduct = false;
                mIsVendOpen.setVisibility(View.GONE);

                String lang = "";
                if (SessionManager.get(getContext()).isArabic()) {
                    lang = "ar";
                } else {
                    lang = "en";
                }
                mVendorController.callGetVendorReviews(mId, page, offset, lang);
            }
        }

    }


    @Override
    public void onPause() {
        super.onPause();
    }

    public void initializeView(View view) {
        // utils is created here rather than in onCreate, so the fetch paths in onResume, retry and
        // refreshList all need the view to have been built first.
        utils = new Utils(getActivity());

        mReviewsRecyclerView = (RecyclerView) view.findViewById(R.id.reviews_recycler_view);
        mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mReviewsRecyclerView.setLayoutManager(mLinearLayoutManager);
        mCoverImageView = (ImageView) view.findViewById(R.id.review_cover_image);
        mIsVendOpen = (TextView) view.findViewById(R.id.vendor_status);
        mReviewsRecyclerView.setNestedScrollingEnabled(false);
        mRatingView = (RatingView) view.findViewById(R.id.reivew_rating);
        mReviewCountTextView = (TextView) view.findViewById(R.id.review_count);
        mNoReviewsFound = (TextView) view.findViewById(R.id.no_data_found_text_view);
        // Hidden until a response shows the list is empty or could not be loaded.
        mNoReviewsFound.setVisibility(View.GONE);

        // Without extras the vendor is shown as closed.
        if (getActivity().getIntent().getBooleanExtra("isOpen", false)) {
            mIsVendOpen.setText(getContext().getResources().getString(R.string.open));
        } else {
            mIsVendOpen.setText(getContext().getResources().getString(R.string.close));
            // Only the closed case recolours the text; the open case keeps the layout's colour.
            mIsVendOpen.setTextColor(getResources().getColor(R.color.color_add_cart));
        }

        mContactUsBtn = (ImageButton) view.findViewById(R.id.contact_us_btn);
        mContactUsBtn.setOnClickListener(this);
        mWriteAReviewBtn = (ImageButton) view.findViewById(R.id.write_a_review);
        mWriteAReviewBtn.setOnClickListener(this);
        mMarkFavouriteBtn = (ImageButton) view.findViewById(R.id.review_favour);
        mMarkFavouriteBtn.setOnClickListener(this);
        mCountryImage = (CircleImageView) view.findViewById(R.id.country_image);



        // Initialize the loading layouts
        mfullLayout = (LinearLayout) view.findViewById(R.id.full_view);
        linearHomeRetry = (LinearLayout) view.findViewById(R.id.linearHomeRetry);
        avloadingIndicatorView = (AVLoadingIndicatorView) view.findViewById(R.id.avloadingIndicatorView);
        btnRetry = (Button) view.findViewById(R.id.btnRetry);
        // Retry repeats the onResume fetch with the same checks, but does not touch the status
        // label's visibility.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (utils.onLoadDataInitialize(mfullLayout, avloadingIndicatorView, linearHomeRetry)) {
                    if (getActivity().getIntent().getBooleanExtra("isForProduct", false)) {
                        mIsForProduct = true;
                        String lang = "";
                        if (SessionManager.get(getContext()).isArabic()) {
                            lang = "ar";
                        } else {
                            lang = "en";
                        }
                        mPromoProductController.getProductReview(mId, page, offset, lang);
                    } else {
                        mIsForProduct = false;

                        String lang = "";
                        if (SessionManager.get(getContext()).isArabic()) {
                            lang = "ar";
                        } else {
                            lang = "en";
                        }
                        mVendorController.callGetVendorReviews(mId, page, offset, lang);
                    }
                }
            }
        });
        // Header values come straight from the intent; with no extras the header keeps its layout
        // defaults and the favourite flag stays false. Missing keys inside present extras give
        // null strings, 0 reviews and a 0.0 rating.
        if (getActivity().getIntent().getExtras() != null) {
            mImageLoadingController.loadImageCategory(mCoverImageView, getActivity().getIntent().getExtras().getString("vendor_image"));
            mImageLoadingController.loadImageVendorCountryFlag(mCountryImage, getActivity().getIntent().getExtras().getString("country"));
            // Only a first value; a non-empty review response overwrites it with the number of
            // reviews received.
            mReviewCountTextView.setText(String.valueOf(getActivity().getIntent().getExtras().getInt("total_reviews")));
            mRatingView.setRating(getActivity().getIntent().getExtras().getFloat("rating"));
            misFavourite = getActivity().getIntent().getExtras().getBoolean("is_favourite");
            // The button background mirrors the flag, so the icon matches what the next tap will
            // send.
            if (misFavourite) {
                mMarkFavouriteBtn.setBackgroundResource(R.drawable.icon_favourite_active);
                misFavourite = true;
            } else {
                mMarkFavouriteBtn.setBackgroundResource(R.drawable.icon_favourite);
                misFavourite = false;
            }

        }

    }

    @Override
    public void onClick(View v) {
        // Each of the three buttons checks login first; a signed-out user is sent to
        // SignUpActivity with "isNotLoggedIn" set instead of getting the action.
        switch (v.getId()) {
            case R.id.contact_us_btn:
                if (SessionManager.get(getActivity()).isLoggedIn()) {
                    // A product's reviews name the product's vendor in "vendor_id".
                    new ContactUsPopUp(getContext(), getActivity(), getActivity().getIntent().getIntExtra("vendor_id", mId)).showPopup();
                } else {
                    // No result comes back from the sign-up screen; when the user returns,
                    // onResume runs again and refetches the list.
                    Intent intent = new Intent(getContext(), SignUpActivity.class);
                    intent.putExtra("isNotLoggedIn", true);
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.write_a_review:
                if (SessionManager.get(getActivity()).isLoggedIn()) {
                    WriteAReviewPopUpInner writeAReviewPopUpInner;
                    // mIsForProduct decides the target, and mId is passed as the target id in both
                    // cases, naming either a product or a vendor.
                    if (mIsForProduct)
                        writeAReviewPopUpInner = new WriteAReviewPopUpInner(getContext(), getActivity(), true, mId);
                    else
                        writeAReviewPopUpInner = new WriteAReviewPopUpInner(getContext(), getActivity(), false, mId);
                    writeAReviewPopUpInner.showPopup();
                } else {
                    Intent intent = new Intent(getContext(), SignUpActivity.class);
                    intent.putExtra("isNotLoggedIn", true);
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.review_favour:
                if (SessionManager.get(getActivity()).isLoggedIn()) {
                    // Sends the opposite of the current flag: a favourite is unmarked with false,
                    // otherwise marked with true. The flag itself changes only in onResponse, so
                    // two taps before the reply both send the same value.
                    if (misFavourite) {
                        // Product or vendor is chosen from the intent extra directly rather than
                        // from mIsForProduct, though both come from the same extra.
                        if (getActivity().getIntent().getBooleanExtra("isForProduct", false)) {
                            String lang = "";
                            if (SessionManager.get(getContext()).isArabic()) {
                                lang = "ar";
                            } else {
                                lang = "en";
                            }
                            mPromoProductControllerForObject.markProductServiceFavourte(mId, false, lang);
                        } else {
                            String lang = "";
                            if (SessionManager.get(getContext()).isArabic()) {
                                lang = "ar";
                            } else {
                                lang = "en";
                            }
                            mVendorControllerForObject.markVendorFavourte(mId, false, lang);
                        }
                    } else {
                        if (getActivity().getIntent().getBooleanExtra("isForProduct", false)) {
                            String lang = "";
                            if (SessionManager.get(getContext()).isArabic()) {
                                lang = "ar";
                            } else {
                                lang = "en";
                            }
                            mPromoProductControllerForObject.markProductServiceFavourte(mId, true, lang);
                        } else {
                            String lang = "";
                            if (SessionManager.get(getContext()).isArabic()) {
                                lang = "ar";
                            } else {
                                lang = "en";
                            }
                            mVendorControllerForObject.markVendorFavourte(mId, true, lang);
                        }
                    }

                } else {
                    Intent intent = new Intent(getContext(), SignUpActivity.class);
                    intent.putExtra("isNotLoggedIn", true);
                    getActivity().startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onResponseList(Response<APIListResponse<ReviewResponse>> response) {
        // Any exception thrown while handling the response is caught and logged under a fixed tag,
        // leaving the layouts as they were.
        try {
            if (response.body() != null) {
                if (response.body().getStatus()) {

                    // A non-empty list shows the recycler; an empty list, a false status and a
                    // null body all lead to the same empty state with the no-reviews text.
                    if (response.body().getResponse().size() > 0) {
                        mReviewsRecyclerView.setVisibility(View.VISIBLE);
                        mNoReviewsFound.setVisibility(View.GONE);
                        utils.onDataReceived(mfullLayout, avloadingIndicatorView, linearHomeRetry);
                        List<ReviewResponse> reviews = response.body().getResponse();
                        // A new adapter is built for each response, so a refresh after posting a
                        // review replaces the previous list.
                        VendorReviewsListAdapter adapter = new VendorReviewsListAdapter(getContext(), getActivity(), reviews);
                        mReviewsRecyclerView.setAdapter(adapter);
                        // The header count becomes the number of items received: with 7 reviews in
                        // the body it shows 7, even if the intent's "total_reviews" said 5.
                        mReviewCountTextView.setText(String.valueOf(adapter.getItemCount()));
                    } else {
                        utils.onEmptyData(mfullLayout, avloadingIndicatorView, linearHomeRetry);
                        mNoReviewsFound.setVisibility(View.VISIBLE);
                    }
                } else {
                    utils.onEmptyData(mfullLayout, avloadingIndicatorView, linearHomeRetry);
                    mNoReviewsFound.setVisibility(View.VISIBLE);
                }
            } else {
                utils.onEmptyData(mfullLayout, avloadingIndicatorView, linearHomeRetry);
                mNoReviewsFound.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.d("VendroProf", e.toString());
        }
    }

    @Override
    public void onErrorList(Response<APIListResponse<ReviewResponse>> response) {
        try {
            // The no-reviews text is hidden on every error path, so only the retry layout's
            // message shows.
            mNoReviewsFound.setVisibility(View.GONE);
            // Skips all UI work when the fragment is no longer attached to an activity.
            if (null != getActivity()) {
                // The error body is parsed through the vendor controller for both vendor and
                // product fetches, and only the first message is used; an empty message list
                // throws, which the catch logs.
                ErrorResponse errorResponse = mVendorController.parseError(response).getErrorResponse();
                utils.onErrorReceived(mfullLayout, avloadingIndicatorView, linearHomeRetry,String.valueOf(errorResponse.getMessage().get(0)));
                // The first message is lower-cased before the check, so the un_auth resource text
                // matches only as lower case; a match shows a toast and logs the user out.
                if(errorResponse.getMessage().get(0).toLowerCase().contains(getResources().getString(R.string.un_auth)))
                {
                    new ToastUtil(getActivity()).showToastLongTime(R.string.unauthorized_request);
                    SessionManager.get(getActivity()).logoutUser();
                }
            }
        } catch (Exception e) {
            Log.d("PromoAct:", e.toString());
        }
    }

    @Override
    public void onNullListResponse() {
        try {
            mNoReviewsFound.setVisibility(View.GONE);
            if (null != getActivity()) {
                // A missing response body is reported with the response_null text through the
                // retry layout.
                utils.onErrorReceived(mfullLayout, avloadingIndicatorView, linearHomeRetry, utils.getStringFromResourceId(R.string.response_null));
            }
        } catch (Exception e) {
            Log.d("PromoAct:", e.toString());
        }
    }

    @Override
    public void onFailureList(Throwable t) {
        try {
            mNoReviewsFound.setVisibility(View.GONE);
            if (null != getActivity()) {
                // Connectivity decides the message: no internet gives the check-connection text,
                // anything else the generic error text.
                if (!utils.isInternetAvailable()) {
                    utils.onErrorReceived(mfullLayout, avloadingIndicatorView, linearHomeRetry, utils.getStringFromResourceId(R.string.please_check_internet_connection));
                }
                else {
                    utils.onErrorReceived(mfullLayout, avloadingIndicatorView, linearHomeRetry, utils.getStringFromResourceId(R.string.something_went_wrong));
                }
                t.printStackTrace();
            }
        } catch (Exception e) {
            Log.d("PromoAct:", e.toString());
        }
    }

    /**
     * Favourite failures and null responses change nothing, so the button and the flag keep their
     * previous state.
     */
    @Override
    public void onFailure(Throwable t) {

    }

    @Override
    public void onNullResponse() {

    }

    @Override
    public void onResponse(Response<APIResponse<Object>> response) {
        // Called only for favourite calls made through the object controllers. A true status flips
        // the flag and the icon; a null body or a false status leaves both unchanged. For example,
        // with misFavourite false a tap sends true, and a successful reply makes the icon active
        // and the flag true.
        if (response.body() != null) {
            if (response.body().getStatus()) {
                if (!misFavourite) {
                    mMarkFavouriteBtn.setBackgroundResource(R.drawable.icon_favourite_active);
                    misFavourite = true;
                } else {
                    mMarkFavouriteBtn.setBackgroundResource(R.drawable.icon_favourite);
                    misFavourite = false;
                }
            }
        }
    }

    @Override
    public void onError(Response<APIResponse<Object>> response) {
        try {
            // Shows the server's first message as a toast unless it contains "Unauthorized"
            // (case-sensitive). In that case nothing is shown and, unlike in onErrorList, the user
            // stays logged in.
            ErrorResponse errorResponse = mVendorControllerForObject.parseError(response).getErrorResponse();
            if (!String.valueOf(errorResponse.getMessage().get(0)).toString().contains("Unauthorized")) {
                new ToastUtil(getContext()).showToastLongTime(errorResponse.getMessage().get(0));
            }

        } catch (Exception e) {
            Log.d("PromoAct:", e.toString());
        }
    }

    /**
     * Non-static inner class, so a finished post can call the fragment's refreshList. It owns
     * separate controllers bound to itself, so review-post results reach these callbacks rather
     * than the fragment's favourite handlers.
     */
    public class WriteAReviewPopUpInner implements INetwork<Object> {

        Dialog dialog;
        Context mContext;
        /**
         * Shadows the fragment's header rating view; inside this class it means the dialog's
         * rating bar.
         */
        RatingView mRatingView;
        ActionEditText mReviewEditText;
        Button mSendButton;
        Activity mActivity;
        VendorController mVendorController;
        PromotionProductController mPromotionProductController;
        Boolean mIsFromProductService = false;
        /**
         * Holds a product id or a vendor id, depending on mIsFromProductService.
         */
        int mVendorId;
        private ProgressCustomDialogController progressCustomDialogController;


        public WriteAReviewPopUpInner(Context context, Activity activity, Boolean isFromProduct, int vendorId) {
            mContext = context;
            mVendorId = vendorId;
            mActivity = activity;
            AccessToken accessToken = new AccessToken("Bearer", SessionManager.get(mActivity).getAccessToken());
            mIsFromProductService = isFromProduct;
            mVendorController = new VendorController(this, accessToken);
            mPromotionProductController = new PromotionProductController(this, accessToken);
            progressCustomDialogController = new ProgressCustomDialogController(mActivity, R.string.please_wait);
        }

        public void showPopup() {
            // A new dialog is built on every call; dismissPopup and onResponse use this field, so
            // showPopup must run before them.
            dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.write_a_review);
            mReviewEditText = (ActionEditText) dialog.findViewById(R.id.review_edit_text);
            mSendButton = (Button) dialog.findViewById(R.id.reivew_submit);
            mRatingView = (RatingView) dialog.findViewById(R.id.reivew_popup_rating);

            mSendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty review text makes the send button do nothing; the rating is sent as
                    // whatever the rating view holds, with no check.
                    if (!mReviewEditText.getText().toString().isEmpty()) {
                        if (mIsFromProductService) {
                                ProductReviewRequest productReviewRequest = new ProductReviewRequest();
                                productReviewRequest.setRating(mRatingView.getRating());
                                productReviewRequest.setReview(mReviewEditText.getText().toString());
                                productReviewRequest.setProductId(mVendorId);
                                String lang = "";
                                if (SessionManager.get(mContext).isArabic()) {
                                    lang = "ar";
                                } else {
                                    lang = "en";
                                }
                                mPromotionProductController.callAddUserReviewForProductService(productReviewRequest, lang);
                            // The progress dialog opens after the request is queued and is hidden
                            // by whichever callback answers.
                            progressCustomDialogController.showDialog();

                        } else {
                                VendorReviewRequest vendorReviewRequest = new VendorReviewRequest();
                                vendorReviewRequest.setRating(mRatingView.getRating());
                                vendorReviewRequest.setReview(mReviewEditText.getText().toString());
                                vendorReviewRequest.setVendorId(mVendorId);
                                String lang = "";
                                if (SessionManager.get(mContext).isArabic()) {
                                    lang = "ar";
                                } else {
                                    lang = "en";
                                }
                                mVendorController.callAddUserReviewForVendor(vendorReviewRequest, lang);
                            progressCustomDialogController.showDialog();
                        }
                    }

                }
            });
            dialog.show();
        }

        public void dismissPopup() {
            dialog.dismiss();
        }

        @Override
        public void onResponse(Response<APIResponse<Object>> response) {
            // Any response, whatever its status, closes both dialogs and reloads the fragment's
            // list from page 1.
            dialog.dismiss();
            progressCustomDialogController.hideDialog();
            refreshList();
        }

        @Override
        public void onError(Response<APIResponse<Object>> response) {
            // On errors the review dialog stays open with its text, so the user can press send
            // again; only the progress dialog is closed.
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

    /**
     * Same fetch as onResume, run after a review is posted so the new review and the updated count
     * appear; like onResume, it also hides the status label.
     */
    private void refreshList() {
        if (utils.onLoadDataInitialize(mfullLayout, avloadingIndicatorView, linearHomeRetry)) {
            if (getActivity().getIntent().getBooleanExtra("isForProduct", false)) {
                mIsForProduct = true;
                mIsVendOpen.setVisibility(View.GONE);
                String lang = "";
                if (SessionManager.get(getContext()).isArabic()) {
                    lang = "ar";
                } else {
                    lang = "en";
                }
                mPromoProductController.getProductReview(mId, page, offset, lang);
            } else {
                mIsForProduct = false;
                mIsVendOpen.setVisibility(View.GONE);

                String lang = "";
                if (SessionManager.get(getContext()).isArabic()) {
                    lang = "ar";
                } else {
                    lang = "en";
                }
                mVendorController.callGetVendorReviews(mId, page, offset, lang);
            }
        }

    }

}
