/*
 * Shows one promoted product and handles what the customer can do with it: favouriting, reviewing,
 * sharing, choosing specs and quantity, and adding it to the cart. The product id comes from the
 * host activity's intent. The detail is fetched through PromotionProductController in onResume, on
 * retry or after a review is posted. Every controller reports back to one set of callbacks
 * (onResponse, onError, onNullResponse, onFailure), which tell the replies apart by payload type
 * and by the isAddToCart flag. Adding to the cart takes two requests in order: an availability
 * check, then either a hand-off to the calendar screen or the cart request itself, whose success
 * opens the cart. The inner review popup has its own controllers, so its replies go to its own
 * callbacks and not the fragment's.
 */
package com.symevik.nazik.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.ShareCompat;
import android.support.v7.widget.GridLayoutManager;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.ornolfr.ratingview.RatingView;
import com.symevik.nazik.R;
import com.symevik.nazik.activity.CartFirstActivity;
import com.symevik.nazik.activity.ImageSliderActivity;
import com.symevik.nazik.activity.ProductDetailCalendarActivity;
import com.symevik.nazik.activity.ReviewsActivity;
import com.symevik.nazik.activity.SignUpActivity;
import com.symevik.nazik.activity.VendorProfileActivity;
import com.symevik.nazik.adapter.SpecsListAdapter;
import com.symevik.nazik.controller.CartController;
import com.symevik.nazik.controller.ImageLoadingController;
import com.symevik.nazik.controller.ProgressCustomDialogController;
import com.symevik.nazik.controller.PromotionProductController;
import com.symevik.nazik.controller.VendorController;
import com.symevik.nazik.libCalendar.CalendarUtils;
import com.symevik.nazik.libCalendar.MaterialCalendarView;
import com.symevik.nazik.libCalendar.format.CalendarWeekDayFormatter;
import com.symevik.nazik.libCalendar.format.DateFormatDayFormatter;
import com.symevik.nazik.libCalendar.format.DateFormatTitleFormatter;
import com.symevik.nazik.rest.INetwork;
import com.symevik.nazik.rest.request.AccessToken;
import com.symevik.nazik.rest.request.AddToCartRequest;
import com.symevik.nazik.rest.request.ProductReviewRequest;
import com.symevik.nazik.rest.request.VendorReviewRequest;
import com.symevik.nazik.rest.response.APIResponse;
import com.symevik.nazik.rest.response.ErrorResponse;
import com.symevik.nazik.rest.response.ProductCartAvailabilityResponse;
import com.symevik.nazik.rest.response.PromoProductDetailResponse;
import com.symevik.nazik.util.ActionEditText;
import com.symevik.nazik.util.SessionManager;
import com.symevik.nazik.util.ToastUtil;
import com.symevik.nazik.util.Utils;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageListener;
import com.wang.avi.AVLoadingIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

/**
 * Implements INetwork<Object> so the fragment is the callback target for both
 * mPromotionProductController and mCartController. Every reply arrives as APIResponse<Object>, so
 * onResponse has to work out which request each one answers.
 */
public class PromoDetailFragment extends Fragment implements View.OnClickListener, INetwork<Object> {
    private CarouselView mCarouselView;
    private TextView mPromoTitleTextView, mPromoDetailTitleTextView, mPromoDetailDescriptionTextView, mReviewsAndStarTextView, mPromotionAmountTextView, mActualAmountTextView, mQuantityTextView;
    private ImageButton mFavouriteBtn, mWriteReviewBtn, mIncBtn, mDecBtn;
    private CircleImageView mProfileImageView;
    private RatingView mRatingView;
    private TextView mReviewTextView;
    private Button mPromoDetailAddToCart;
    private ImageView mAvaterImage, mBannerImage, promo_prod_detail_share;
    private ActionEditText mDescriptionTextView;
    private RelativeLayout mfullLayout;
    private CartController mCartController;
    private RelativeLayout relativeParent, upper_view;
    private LinearLayout upper_view_linear;
    private ProgressCustomDialogController progressCustomDialogController;
    private PromotionProductController mPromotionProductController;
    /**
     * Quantity to add to the cart. It starts at 1 and the decrease button never takes it below 1,
     * while the increase button has no upper limit here.
     */
    private int mQuantityCount = 1;
    private    AVLoadingIndicatorView avloadingIndicatorView;
    private LinearLayout linearHomeRetry;
    private Utils utils;
    private String mCountryFlag;
    private Button btnRetry;
    private float mRating;
    private TextView promo_detail_prod_spec;
    RecyclerView mSpecsRecyclerView;
    private SpecsListAdapter mSpecsListAdapter;
    private GridLayoutManager mGridLayoutManager;
    /**
     * mProductId stays -1 only when the host activity's intent has no extras at all; the
     * write-review button checks for a non-negative id. mTotalReview is copied from the detail
     * response and forwarded to the reviews screen.
     */
    private int mProductId = -1, mTotalReview;
    PromoProductDetailResponse promoProductDetailResponse;
    /**
     * mIsDataLoaded becomes true on the first successful detail response and gates the favourite
     * and reviews actions, which read fields filled by that response. misFavourite mirrors the
     * server's favourite flag and decides which request the favourite button sends.
     */
    private boolean misFavourite = false,mIsDataLoaded=false;
    /**
     * Null until the detail response arrives. It then holds the response's image list, which the
     * carousel's image listener reads and which is copied for the full-screen slider.
     */
    private List<String> mImageslist = null;
ImageLoadingController mImageLoadingController;

    private View barView;
    private TextView lblActualPrice;
    private TextView lblDiscountedPrice;
    private ImageView imgTemp;
    private String mVendorImage;

    /**
     * Rebuilds both controllers with the access token SessionManager holds now, so a token
     * obtained while the fragment was paused, such as after sign-up, is used for later requests.
     * The detail fetch is sent only when utils.onLoadDataInitialize returns true for the content,
     * loading and retry views. Any exception is printed and swallowed.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            AccessToken accessToken = new AccessToken("Bearer", SessionManager.get(getActivity()).getAccessToken());
            mPromotionProductController = new PromotionProductController(this, accessToken);
            mCartController = new CartController(this, accessToken);
            // The language code sent with a request is "ar" when the session is Arabic and "en"
            // otherwise; every request in this class repeats the same choice.
            if (utils.onLoadDataInitialize(mfullLayout, avloadingIndicatorView, linearHomeRetry))
                mPromotionProductController.callGetPromoProdDetail(mProductId, (SessionManager.get(getContext()).isArabic() ? "ar" : "en"));

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Creates the helpers that need no views: the image loader, Utils bound to the activity, the
     * blocking progress dialog and a first pair of controllers. onResume replaces the controllers
     * before any request is sent.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageLoadingController = new ImageLoadingController(getContext());
        utils = new Utils(getActivity());
        progressCustomDialogController = new ProgressCustomDialogController(getActivity(), R.string.please_wait);
        AccessToken accessToken = new AccessToken("Bearer", SessionManager.get(getActivity()).getAccessToken());
        mPromotionProductController = new PromotionProductController(this, accessToken);
        mCartController = new CartController(this, accessToken);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_detail, container, false);
        // The id is read from the host activity's intent, not from the fragment's arguments. If
        // extras exist but have no "promo_prod_id", Bundle.getInt returns 0, so the id becomes 0
        // rather than staying -1.
        if (getActivity().getIntent().getExtras() != null) {
              mProductId = getActivity().getIntent().getExtras().getInt("promo_prod_id");
        }
        // The widgets must be bound here, before onResume passes mfullLayout, the indicator and
        // the retry layout to Utils.
        initializeView(rootView);
        return rootView;
    }

    /**
     * Looks up each widget in the inflated layout and wires up clicks. Most buttons go to the
     * fragment's onClick switch, while the avatar, the vendor title, the banner and the retry
     * button get their own listeners. It must run before onResume and before any reply, because
     * both use these fields.
     */
    public void initializeView(View v) {
        relativeParent = (RelativeLayout) v.findViewById(R.id.relativeParent);
        relativeParent.setOnClickListener(this);
        mCarouselView = (CarouselView) v.findViewById(R.id.vendor_detail_carousel_view);
        mCarouselView.setOnClickListener(this);
        upper_view = (RelativeLayout) v.findViewById(R.id.upper_view);
        upper_view_linear = (LinearLayout) v.findViewById(R.id.upper_view_linear);
        mSpecsRecyclerView = (RecyclerView) v.findViewById(R.id.promo_detail_specs_recyclerview);
        // Two-column grid for the spec selectors. Its adapter is set only when a detail response
        // supplies the parameter list.
        mGridLayoutManager = new GridLayoutManager(getContext(), 2);
        mSpecsRecyclerView.setLayoutManager(mGridLayoutManager);

        mAvaterImage = (ImageView) v.findViewById(R.id.promo_prod_detail_avatar);
        // Opening the vendor profile reads promoProductDetailResponse, which only a successful
        // detail response assigns. The vendor title listener below sends the same three extras.
        mAvaterImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent vendorProfileIntent = new Intent(getActivity(), VendorProfileActivity.class);
                vendorProfileIntent.putExtra("vendor_Id", promoProductDetailResponse.getVendorId());
                vendorProfileIntent.putExtra("com.symevik.gomall.VENDOR_NAME",promoProductDetailResponse.getVendorName());
                vendorProfileIntent.putExtra("com.symevik.gomall.VENDOR_AVATAR",promoProductDetailResponse.getVendorAvatar());
                startActivity(vendorProfileIntent);
            }
        });
        promo_prod_detail_share = (ImageView) v.findViewById(R.id.promo_prod_detail_share);
        promo_prod_detail_share.setOnClickListener(this);
        mProfileImageView = (CircleImageView) v.findViewById(R.id.country_image);
        mRatingView = (RatingView) v.findViewById(R.id.reivew_rating);
        mReviewTextView = (TextView) v.findViewById(R.id.promo_detail_review_text_view);
        mReviewTextView.setOnClickListener(this);
        mPromoDetailAddToCart = (Button) v.findViewById(R.id.promo_detail_add_to_cart);
        mPromoDetailAddToCart.setOnClickListener(this);
        mFavouriteBtn = (ImageButton) v.findViewById(R.id.promo_prod_detail_favt);
        mFavouriteBtn.setOnClickListener(this);
        promo_detail_prod_spec = (TextView) v.findViewById(R.id.promo_detail_prod_spec);
        mWriteReviewBtn = (ImageButton) v.findViewById(R.id.promo_prod_detail_write_review);
        mWriteReviewBtn.setOnClickListener(this);
        mBannerImage = (ImageView) v.findViewById(R.id.promo_prod__detail_banner_img);
        mBannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(), "AHAHAHHAHA", Toast.LENGTH_LONG).show();
            }
        });

        mfullLayout = (RelativeLayout) v.findViewById(R.id.full_view);
        linearHomeRetry = (LinearLayout) v.findViewById(R.id.linearHomeRetry);
        avloadingIndicatorView = (AVLoadingIndicatorView) v.findViewById(R.id.avloadingIndicatorView);


        barView = v.findViewById(R.id.actual_price_bar);

        lblActualPrice = (TextView) v.findViewById(R.id.lblActualPrice);

        mPromoTitleTextView = (TextView) v.findViewById(R.id.promo_prod_title);
        // Adds the underline flag to the existing paint flags, so the vendor name looks like a
        // link to the vendor profile.
        mPromoTitleTextView.setPaintFlags(mPromoTitleTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mPromoTitleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent vendorProfileIntent = new Intent(getActivity(), VendorProfileActivity.class);
                vendorProfileIntent.putExtra("vendor_Id", promoProductDetailResponse.getVendorId());
                vendorProfileIntent.putExtra("com.symevik.gomall.VENDOR_NAME",promoProductDetailResponse.getVendorName());
                vendorProfileIntent.putExtra("com.symevik.gomall.VENDOR_AVATAR",promoProductDetailResponse.getVendorAvatar());
                startActivity(vendorProfileIntent);
            }
        });
        mPromoDetailTitleTextView = (TextView) v.findViewById(R.id.promo_detail_title);
        mPromoDetailDescriptionTextView = (TextView) v.findViewById(R.id.promo_detail_desc);
        // Uses the same id as mReviewTextView, so both fields point to the same TextView.
        mReviewsAndStarTextView = (TextView) v.findViewById(R.id.promo_detail_review_text_view);
        // Label beside the promotional price. When there is no promotion, onResponse changes its
        // text to the actual-price string.
        lblDiscountedPrice = (TextView) v.findViewById(R.id.textView);
        mPromotionAmountTextView = (TextView) v.findViewById(R.id.promotional_price);
        mActualAmountTextView = (TextView) v.findViewById(R.id.actual_price);
        mActualAmountTextView = (TextView) v.findViewById(R.id.actual_price);
        mQuantityTextView = (TextView) v.findViewById(R.id.quantity_text_view);
        mDescriptionTextView = (ActionEditText) v.findViewById(R.id.promo_detail_description);
        mIncBtn = (ImageButton) v.findViewById(R.id.promo_detail_increase);
        mIncBtn.setOnClickListener(this);
        mDecBtn = (ImageButton) v.findViewById(R.id.promo_detail_decrease);
        mDecBtn.setOnClickListener(this);
        btnRetry = (Button) v.findViewById(R.id.btnRetry);
        // Retry sends the same guarded detail fetch as onResume, using the current
        // mPromotionProductController.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (utils.onLoadDataInitialize(mfullLayout, avloadingIndicatorView, linearHomeRetry))
                    mPromotionProductController.callGetPromoProdDetail(mProductId, (SessionManager.get(getContext()).isArabic() ? "ar" : "en"));

            }
        });
    }

    /**
     * Single handler for the clicks registered with this fragment, chosen by view id. Actions that
     * need the server require a logged-in session; otherwise they open SignUpActivity with
     * "isNotLoggedIn" set. Actions that read the detail response are gated by mIsDataLoaded where
     * it is checked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The parent layout and the carousel both open ImageSliderActivity with a copy of the
            // image list and the carousel's current page, so the slider starts on the image being
            // shown.
            case R.id.relativeParent:
                Intent fullScreenImage =
                        new Intent(getActivity(), ImageSliderActivity.class);
                ArrayList<String> mImages = new ArrayList<>();
                // putStringArrayListExtra takes an ArrayList, while mImageslist is only a List, so
                // its entries are copied into one.
                for (String s : mImageslist)
                    mImages.add(s);
                fullScreenImage.putStringArrayListExtra("com.symevik.laki.fragment.KEY_IMAGES", mImages);
                fullScreenImage.putExtra("com.symevik.laki.fragment.KEY_IMAGE_POSITION", mCarouselView.getCurrentItem());
                startActivity(fullScreenImage);
                break;

            case R.id.vendor_detail_carousel_view:
                Intent fullImage =
                        new Intent(getActivity(), ImageSliderActivity.class);
                ArrayList<String> mAllImages = new ArrayList<>();
                for (String s : mImageslist)
                    mAllImages.add(s);
                fullImage.putStringArrayListExtra("com.symevik.laki.fragment.KEY_IMAGES", mAllImages);
                fullImage.putExtra("com.symevik.laki.fragment.KEY_IMAGE_POSITION", mCarouselView.getCurrentItem());
                startActivity(fullImage);
                break;
            case R.id.promo_prod_detail_share:
                // The shared text is the product name, its description and a fixed share message,
                // separated by CRLF line breaks.
                shareText(promoProductDetailResponse.getName()+"\r\n"+promoProductDetailResponse.getDescription()+"\r\n"+utils.getStringFromResourceId(R.string.share_mesg));
                break;
            case R.id.promo_detail_increase:
                mQuantityCount++;
                mQuantityTextView.setText(String.valueOf(mQuantityCount));
                break;
            case R.id.promo_prod_detail_favt:
                if (SessionManager.get(getActivity()).isLoggedIn()) {
                    // Sends the opposite of the current state: false when already favourited, true
                    // otherwise. Neither misFavourite nor the icon changes here; both flip in the
                    // last branch of onResponse once the server confirms.
                    if(mIsDataLoaded) {
                        if (misFavourite) {
                            mPromotionProductController.markProductServiceFavourte(mProductId, false, (SessionManager.get(getContext()).isArabic() ? "ar" : "en"));
                            progressCustomDialogController.showDialog();
                        } else {
                            mPromotionProductController.markProductServiceFavourte(mProductId, true, (SessionManager.get(getContext()).isArabic() ? "ar" : "en"));
                            progressCustomDialogController.showDialog();
                        }
                    }
                } else {
                    Intent signupIntent = new Intent(getContext(), SignUpActivity.class);
                    signupIntent.putExtra("isNotLoggedIn",true);
                    getActivity().startActivity(signupIntent);
                }
                break;

            case R.id.promo_detail_decrease:
                // Keeps the quantity at 1 or more: with 1 shown, decrease does nothing.
                if (mQuantityCount > 1) {
                    mQuantityCount = mQuantityCount - 1;
                    mQuantityTextView.setText(String.valueOf(mQuantityCount));
                }
                break;

            case R.id.promo_detail_review_text_view:
                // Passes the loaded rating, review count, first image, country flag, favourite
                // state and vendor id to ReviewsActivity, so it can show them without fetching
                // again.
                if(mIsDataLoaded) {
                    Intent reviewIntent = new Intent(getContext(), ReviewsActivity.class);
                    reviewIntent.putExtra("id", mProductId);
                    reviewIntent.putExtra("isForProduct", true);
                    reviewIntent.putExtra("vendor_image",mVendorImage );
                    reviewIntent.putExtra("rating",mRating );
                    reviewIntent.putExtra("total_reviews",mTotalReview );
                    reviewIntent.putExtra("country",mCountryFlag );
                    reviewIntent.putExtra("is_favourite", misFavourite);
                    reviewIntent.putExtra("vendor_id", promoProductDetailResponse.getVendorId());

                    getActivity().startActivity(reviewIntent);
                }
                break;


            case R.id.promo_prod_detail_write_review:
                // Needs both a known product id and a logged-in user. If either is missing, the
                // user is sent to sign-up, even when already logged in but the id is -1.
                if (mProductId >= 0 && SessionManager.get(getActivity()).isLoggedIn()) {
                    new WriteAReviewPopUpInner(getContext(), getActivity(), true, mProductId).showPopup();
                } else {
                    Intent signupIntent = new Intent(getContext(), SignUpActivity.class);
                    signupIntent.putExtra("isNotLoggedIn",true);
                    getActivity().startActivity(signupIntent);
                }
                break;

            case R.id.promo_detail_add_to_cart:
                try {
                    if (SessionManager.get(getActivity()).isLoggedIn()) {
                            // Every parameter must have a selection, so the number of selected
                            // specs must equal the number of parameters. Example: a product with
                            // size and colour parameters needs two selections; with only a size
                            // chosen the count is 1 of 2, and a toast asks for the details.
                            if (mSpecsListAdapter.getmSelectedSpecsList().size() == promoProductDetailResponse.getParameter().size()) {
                                // Builds a key-to-value map from the selections, one put per
                                // parameter. If two selections share a key, the later one
                                // overwrites the earlier.
                                HashMap map = new HashMap<String, String>();
                                for (int i = 0; i < promoProductDetailResponse.getParameter().size(); i++)

                                    map.put(mSpecsListAdapter.getmSelectedSpecsList().get(i).getKey(), mSpecsListAdapter.getmSelectedSpecsList().get(i).getValue());
                                Log.d("Hashmap:", "SelectedList" + mSpecsListAdapter.getmSelectedSpecsList().toString());
                                Log.d("Hashmap:", promoProductDetailResponse.getParameter().toArray().toString());
                                Log.d("Hashmap:", map.toString());
                                // First step of adding to the cart: an availability check with the
                                // id, quantity and chosen specs. The reply reaches onResponse as a
                                // ProductCartAvailabilityResponse, which decides the next step.
                                mCartController.checkProductAvailability(mProductId, mQuantityCount, map, (SessionManager.get(getContext()).isArabic() ? "ar" : "en"));
                                progressCustomDialogController.showDialog();
                            } else {
                                ToastUtil toastUtil = new ToastUtil(getContext());
                                toastUtil.showToastLongTime(R.string.please_select_product_details);
                            }
                    } else {
                        Intent signupIntent = new Intent(getContext(), SignUpActivity.class);
                        signupIntent.putExtra("isNotLoggedIn",true);
                        getActivity().startActivity(signupIntent);
                    }
                } catch (Exception e) {
                    Log.d("AddtoCarHashMap",e.toString());
                }
                break;

        }
    }
    /**
     * Opens the system chooser for plain text, titled "GoMall", with the given string as the
     * shared content.
     */
    private void shareText(String s) {

        ShareCompat.IntentBuilder.from(getActivity())
                .setType("text/plain").setChooserTitle("GoMall").setText(s)
                .startChooser();
    }

    /**
     * Set only once the add-to-cart request has been sent. The next successful reply whose payload
     * is neither a detail nor an availability response is then taken as the cart result rather
     * than a favourite toggle. Every typed reply and every failure callback clears it.
     */
    Boolean isAddToCart=false;
    /**
     * Handles each successful HTTP reply for the fragment's controllers and hides the progress
     * dialog first. A detail payload fills the screen, an availability payload continues adding to
     * the cart, a reply sent while isAddToCart is set opens the cart, and any other reply is
     * treated as the favourite toggle. A missing body or false status shows the empty-data state.
     * An exception thrown while binding is logged and dropped.
     */
    @Override
    public void onResponse(Response<APIResponse<Object>> response) {
        try {
            progressCustomDialogController.hideDialog();
            if (response.body() != null && response.body().getStatus()) {
                if (response.body().getResponse() instanceof PromoProductDetailResponse) {
                    mIsDataLoaded=true;
                    isAddToCart=false;
                    // Switches from the loading state to the content before the fields are filled.
                    utils.onDataReceived(mfullLayout, avloadingIndicatorView, linearHomeRetry);
                    promoProductDetailResponse = (PromoProductDetailResponse) response.body().getResponse();
                    // A new adapter is built for every detail response, so spec selections made
                    // earlier are dropped on a refresh, for example after posting a review.
                    mSpecsListAdapter = new SpecsListAdapter(getContext(), getActivity(), promoProductDetailResponse.getParameter());
                    mSpecsRecyclerView.setAdapter(mSpecsListAdapter);

                    // The spec heading and grid are shown only for a non-null, non-empty parameter
                    // list.
                    if(promoProductDetailResponse.getParameter()!=null&& promoProductDetailResponse.getParameter().size()!=0){
                        promo_detail_prod_spec.setVisibility(View.VISIBLE);
                        mSpecsRecyclerView.setVisibility(View.VISIBLE);
                    }
                    else {
                        promo_detail_prod_spec.setVisibility(View.GONE);
                        mSpecsRecyclerView.setVisibility(View.GONE);
                    }

                    mReviewTextView.setText(promoProductDetailResponse.getTotalReviews() + " " + getContext().getString(R.string.review));

                    mPromoDetailTitleTextView.setText(promoProductDetailResponse.getName());

                    mImageLoadingController.loadImageForVendor(mAvaterImage,promoProductDetailResponse.getVendorAvatar());
                    mPromoDetailDescriptionTextView.setText(promoProductDetailResponse.getDescription());

                    // Converts the base price with the session's exchange rate before formatting.
                    // A price of 200 at a rate of 1.5 shows the currency code followed by the
                    // formatted 300.
                    mActualAmountTextView.setText(SessionManager.get(getContext()).getCurrencyCode() + " " + utils.formatDouble(SessionManager.get(getContext()).getCurrentExchangeRate() * promoProductDetailResponse.getPrice()));

                    mImageLoadingController.loadImageVendorCountryFlag(mProfileImageView, promoProductDetailResponse.getCountryFlag());
                    misFavourite = promoProductDetailResponse.getIsFavourite();
                    mRatingView.setRating(promoProductDetailResponse.getRating());
                    mCountryFlag = promoProductDetailResponse.getCountryFlag();
                    mRating = promoProductDetailResponse.getRating();
                    // The first image is used both as the banner and as the image passed to the
                    // reviews screen. With no images, mVendorImage keeps whatever value it had
                    // before.
                    if (promoProductDetailResponse.getImages().size() > 0) {
                        mVendorImage = promoProductDetailResponse.getImages().get(0);
                        mImageLoadingController.loadImageForVendor(mBannerImage, mVendorImage);
                    }
                    mTotalReview = promoProductDetailResponse.getTotalReviews();

                    // Picks the filled or the outline favourite icon from the flag the server
                    // returned.
                    if (misFavourite) {
                        mFavouriteBtn.setBackgroundResource(R.drawable.favourite_vendor_detail_filled);
                        misFavourite = true;
                    } else {
                        mFavouriteBtn.setBackgroundResource(R.drawable.favourite_vendor_detail);
                        misFavourite = false;
                    }
                    // With a promotion, the shown price is the base price minus the discount
                    // percentage, then converted by the exchange rate. Example: price 200,
                    // discount 25, rate 1.5 gives (200 − 200 × 0.25) × 1.5 = 225, while the actual
                    // price above shows 300 and the bar view is visible. Dividing by 100f keeps
                    // the percentage fractional.
                    if (promoProductDetailResponse.getPromotion() != null) {
                        float disc = (promoProductDetailResponse.getPrice() - (promoProductDetailResponse.getPrice() * (promoProductDetailResponse.getPromotion().getDiscount() / 100f))) * SessionManager.get(getContext()).getCurrentExchangeRate();
                        mPromotionAmountTextView.setText(SessionManager.get(getContext()).getCurrencyCode() + " " + utils.formatDouble(disc));
                        mPromoTitleTextView.setText(promoProductDetailResponse.getVendorName());
                        barView.setVisibility(View.VISIBLE);

                    } else {
                        // Without a promotion, the converted base price goes in the
                        // promotional-price field, its label is changed to the actual-price text,
                        // and the separate actual-price label and amount are hidden. They are set
                        // INVISIBLE, so they keep their space in the layout.
                        float disc = promoProductDetailResponse.getPrice() * SessionManager.get(getContext()).getCurrentExchangeRate();


                        mPromotionAmountTextView.setText(SessionManager.get(getContext()).getCurrencyCode() + " " + utils.formatDouble(disc));
                        mPromoTitleTextView.setText(promoProductDetailResponse.getVendorName());

                        barView.setVisibility(View.GONE);
                        lblDiscountedPrice.setText(utils.getStringFromResourceId(R.string.actual_price));
                        mActualAmountTextView.setVisibility(View.INVISIBLE);
                        lblActualPrice.setVisibility(View.INVISIBLE);


                    }
                    mImageslist = promoProductDetailResponse.getImages();
                    // The carousel asks this listener for each page it shows, and the listener
                    // loads the image at that index. setPageCount uses the same list's size, so
                    // every position requested has an entry.
                    ImageListener imageListener = new ImageListener() {
                        @Override
                        public void setImageForPosition(int position, ImageView imageView) {
                            mImageLoadingController.loadImageForVendor(imageView, mImageslist.get(position));
                        }
                    };

                    mCarouselView.setImageListener(imageListener);
                    mCarouselView.setPageCount(mImageslist.size());
                } else if (response.body().getResponse() instanceof ProductCartAvailabilityResponse) {
                    ProductCartAvailabilityResponse productCartAvailabilityResponse = (ProductCartAvailabilityResponse) response.body().getResponse();
                    isAddToCart=false;
                    // An unavailable product only gets a toast. An available one either goes to
                    // the calendar screen, when the detail says to show one, or goes straight to
                    // the add-to-cart request.
                    if (productCartAvailabilityResponse.getAvailable()) {
                        if (promoProductDetailResponse.getShowCalender()) {
                            // SessionManager.LOCALE and the calendar formatter defaults are static
                            // fields shared across the process. They are set from the session
                            // language, and the formatters are reassigned to fresh instances,
                            // right before the calendar screen is opened.
                            if (SessionManager.get(getActivity()).isArabic()) {
                                SessionManager.LOCALE = "ar";
                            }
                            else {
                                SessionManager.LOCALE = "en";
                            }
                            DateFormatDayFormatter.DEFAULT = new DateFormatDayFormatter();
                            MaterialCalendarView.DEFAULT_TITLE_FORMATTER = new DateFormatTitleFormatter();
                            CalendarWeekDayFormatter.DEFAULT = new CalendarWeekDayFormatter(CalendarUtils.getInstance());
                            // Passes the product id, the name as the screen title, the quantity,
                            // the chosen specs and the free-text note, so the booking continues in
                            // that activity instead of here.
                            Intent intent = new Intent(getActivity(), ProductDetailCalendarActivity.class);
                            intent.putExtra("id", promoProductDetailResponse.getId());
                            intent.putExtra("com.symevik.gomall.SCREEN_TITLE", promoProductDetailResponse.getName());
                            intent.putExtra("com.symevik.gomall.fragment.QUANTITY", mQuantityCount);
                            intent.putParcelableArrayListExtra("com.symevik.gomall.fragment.PARAMETERS", mSpecsListAdapter.getmSelectedSpecsList());
                            intent.putExtra("com.symevik.gomall.fragment.DESC", mDescriptionTextView.getText().toString());
                            getActivity().startActivity(intent);
                        } else {
                            // Latitude and longitude are stored as strings in the session and
                            // parsed here. A value that is not a number throws
                            // NumberFormatException, which the outer catch logs, and the request
                            // is not sent.
                            AddToCartRequest addToCartRequest = new AddToCartRequest();
                            addToCartRequest.setQuantity(mQuantityCount);
                            addToCartRequest.setParameter(mSpecsListAdapter.getmSelectedSpecsList());
                            addToCartRequest.setNote(mDescriptionTextView.getText().toString());
                            mCartController.addToCartRequest(addToCartRequest, mProductId, Double.parseDouble(SessionManager.get(getActivity()).getLatitude())
                                    , Double.parseDouble(SessionManager.get(getActivity()).getLongitude()), SessionManager.get(getActivity()).getCountry(),
                                    SessionManager.get(getActivity()).getCity(), (SessionManager.get(getContext()).isArabic() ? "ar" : "en"));
                            progressCustomDialogController.showDialog();
                            // Set after the call, so the next successful reply without a typed
                            // payload is read as the cart result.
                            isAddToCart=true;
                        }
                    } else {
                        ToastUtil toastUtil = new ToastUtil(getContext());
                        toastUtil.showToastLongTime(R.string.your_selected_product);
                    }
                } else if (isAddToCart)
                {
                    // The add-to-cart request succeeded: this opens the cart and finishes the host
                    // activity, which removes this detail screen from the back stack.
                    isAddToCart=false;
                    Intent mCartIntent=new Intent(getContext(), CartFirstActivity.class);
                    getActivity().startActivity(mCartIntent);
                    getActivity().finish();
                }
                else {
                    // Any other successful response is the result of toggling the favourite state
                    isAddToCart=false;
                    // Flips the local state and the icon, mirroring the request that onClick sent
                    // for the previous state.
                    if (!misFavourite) {
                        mFavouriteBtn.setBackgroundResource(R.drawable.favourite_vendor_detail_filled);
                        misFavourite = true;
                    } else {
                        mFavouriteBtn.setBackgroundResource(R.drawable.favourite_vendor_detail);
                        misFavourite = false;
                    }
                }
            } else
                utils.onEmptyData(mfullLayout, avloadingIndicatorView, linearHomeRetry);

        } catch (Exception e) {
            Log.d("PromoDetail:", e.toString());
        }
    }

    /**
     * Handles an HTTP error reply from either controller. It hides the progress dialog and, while
     * attached to an activity, parses the error body and shows its first message in the retry
     * state. If that message, lower-cased, contains the un_auth string, a toast is shown and the
     * session is logged out. The body is parsed through mPromotionProductController even when the
     * call came from mCartController.
     */
    @Override
    public void onError(Response<APIResponse<Object>> response) {
        // Clearing the flag on every failure stops a later favourite reply from being read as a
        // cart result.
        isAddToCart=false;
        try {

            progressCustomDialogController.hideDialog();
            // getActivity() returns null once the fragment is detached, so a late reply skips all
            // view work.
            if (getActivity() != null) {
                ErrorResponse errorResponse = mPromotionProductController.parseError(response).getErrorResponse();
                utils.onErrorReceived(mfullLayout, avloadingIndicatorView, linearHomeRetry, String.valueOf(errorResponse.getMessage().get(0)));
                if((errorResponse.getMessage().get(0)).toLowerCase().contains(getResources().getString(R.string.un_auth)))
                {
                    new ToastUtil(getActivity()).showToastLongTime(R.string.unauthorized_request);
                    SessionManager.get(getActivity()).logoutUser();
                }
            }
        } catch (Exception e) {
            Log.d("PromoAct:", e.toString());
        }
    }

    /**
     * Called when the reply carries nothing; shows the response_null message in the retry state,
     * after the same flag reset and dialog hide.
     */
    @Override
    public void onNullResponse() {
        isAddToCart=false;
        try {
            progressCustomDialogController.hideDialog();
            if (getActivity() != null) {
                utils.onErrorReceived(mfullLayout, avloadingIndicatorView, linearHomeRetry, utils.getStringFromResourceId(R.string.response_null));
            }
        } catch (Exception ex) {
            Log.d("PromoAct:", ex.toString());
        }
    }

    /**
     * For a transport failure, the message depends on Utils.isInternetAvailable: the connection
     * prompt when offline, a generic error otherwise. The stack trace is printed only while
     * attached.
     */
    @Override
    public void onFailure(Throwable throwable) {
        isAddToCart=false;
        try {
            progressCustomDialogController.hideDialog();
            if (getActivity() != null) {

                if (!utils.isInternetAvailable())
                    utils.onErrorReceived(mfullLayout, avloadingIndicatorView, linearHomeRetry, utils.getStringFromResourceId(R.string.please_check_internet_connection));
                else
                    utils.onErrorReceived(mfullLayout, avloadingIndicatorView, linearHomeRetry, utils.getStringFromResourceId(R.string.something_went_wrong));
                throwable.printStackTrace();
            }
        }catch (Exception e) {
            Log.d("PromoAct:", e.toString());
        }
    }

    /**
     * Review dialog for either a product, sent through PromotionProductController, or a vendor,
     * sent through VendorController. It is its own INetwork callback, so its replies never reach
     * the fragment's onResponse. As an inner class it calls the fragment's refreshApiData after a
     * success. This fragment creates it with isForProductService true and the product id as its id
     * argument.
     */
    public class WriteAReviewPopUpInner implements INetwork<Object> {
        Button mSendButton;
        ActionEditText mReviewEditText;
        Dialog dialog;
        Context mContext;
        RatingView mRatingView;
        VendorController mVendorController;
        PromotionProductController mPromotionProductController;
        private ProgressCustomDialogController progressCustomDialogController;
        Activity mActivity;
        /**
         * Id sent with the review: used as the product id when mIsFromProductService is true, and
         * as the vendor id otherwise.
         */
        int mVendorId;
        Boolean mIsFromProductService = false;

        public WriteAReviewPopUpInner(Context context, Activity activity, Boolean isForProductService, int vendorId) {
            mContext = context;
            mVendorId = vendorId;
            mActivity = activity;
            // The token is read once, at construction; the popup's controllers keep it for their
            // whole life.
            AccessToken accessToken = new AccessToken("Bearer", SessionManager.get(mActivity).getAccessToken());
            mIsFromProductService = isForProductService;
            mVendorController = new VendorController(this, accessToken);
            mPromotionProductController = new PromotionProductController(this, accessToken);
            progressCustomDialogController = new ProgressCustomDialogController(mActivity, R.string.please_wait);

        }

        /**
         * Builds a cancelable, untitled dialog from write_a_review and binds its widgets. It must
         * run before dismissPopup or any reply callback, since they use dialog.
         */
        public void showPopup() {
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
                    // Empty text sends nothing and leaves the dialog open. The rating is sent as
                    // whatever the rating view holds, with no check.
                    if (!mReviewEditText.getText().toString().isEmpty()) {
                        if (mIsFromProductService) {
                            ProductReviewRequest productReviewRequest = new ProductReviewRequest();
                            productReviewRequest.setRating(mRatingView.getRating());
                            productReviewRequest.setReview(mReviewEditText.getText().toString());
                            productReviewRequest.setProductId(mVendorId);
                            mPromotionProductController.callAddUserReviewForProductService(productReviewRequest, (SessionManager.get(mContext).isArabic() ? "ar" : "en"));
                        } else {
                            VendorReviewRequest vendorReviewRequest = new VendorReviewRequest();
                            vendorReviewRequest.setRating(mRatingView.getRating());
                            vendorReviewRequest.setReview(mReviewEditText.getText().toString());
                            vendorReviewRequest.setVendorId(mVendorId);
                            mVendorController.callAddUserReviewForVendor(vendorReviewRequest, (SessionManager.get(mContext).isArabic() ? "ar" : "en"));
                        }
                        // The progress dialog is shown once the request is out and hidden by
                        // whichever callback answers.
                        progressCustomDialogController.showDialog();
                    }
                }
            });
            dialog.show();
        }

        public void dismissPopup() {
            dialog.dismiss();
        }

        /**
         * On success, closes the popup and fetches the product detail again, so the review count
         * and rating include the new review. The reply body is not inspected.
         */
        @Override
        public void onResponse(Response<APIResponse<Object>> response) {
            dialog.dismiss();
            progressCustomDialogController.hideDialog();
            refreshApiData();
        }

        /**
         * On any failure the dialog stays open with its text, so the user can send again; only a
         * generic toast is shown.
         */
        @Override
        public void onError(Response<APIResponse<Object>> response) {
            progressCustomDialogController.hideDialog();
            ToastUtil toastUtil = new ToastUtil(mContext);
            toastUtil.showToastLongTime(R.string.something_went_wrong);
        }

        @Override
        public void onNullResponse() {
            progressCustomDialogController.hideDialog();
            ToastUtil toastUtil = new ToastUtil(mContext);
            toastUtil.showToastLongTime(R.string.something_went_wrong);
        }

        @Override
        public void onFailure(Throwable t) {
            progressCustomDialogController.hideDialog();
            ToastUtil toastUtil = new ToastUtil(mContext);
            toastUtil.showToastLongTime(R.string.something_went_wrong);
        }
    }

    /**
     * Same guarded detail fetch as onResume and retry, through the fragment's
     * mPromotionProductController. The reply reaches the fragment's onResponse and rebuilds the
     * screen, including a new spec adapter.
     */
    private void refreshApiData() {

        if (utils.onLoadDataInitialize(mfullLayout, avloadingIndicatorView, linearHomeRetry)) {
            mPromotionProductController.callGetPromoProdDetail(mProductId, (SessionManager.get(getContext()).isArabic() ? "ar" : "en"));
        }
    }
}
