/*
 * Shows one vendor's profile (image carousel, rating, review count, open or closed status, videos
 * and product categories) and lets the user favourite the vendor, review it, chat, contact it or
 * read its policy. The fragment is the INetwork callback of its own VendorController, so the
 * profile load and the favourite toggle both report back through the same onResponse, onError,
 * onNullResponse and onFailure methods. onCreate reads the vendor id and builds the helpers, and
 * onCreateView binds the views. onResume, the retry button and a successful review then call
 * callVendorProfileAndProduct, and onResponse fills the screen. The inner review dialog posts
 * through its own controllers and, on success, reloads the profile with the fragment's fields.
 */
package com.symevik.nazik.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.ornolfr.ratingview.RatingView;
import com.symevik.nazik.R;
import com.symevik.nazik.activity.ChatActivity;
import com.symevik.nazik.activity.ContactUsActivity;
import com.symevik.nazik.activity.ImageSliderActivity;
import com.symevik.nazik.activity.ReviewsActivity;
import com.symevik.nazik.activity.SignUpActivity;
import com.symevik.nazik.activity.VendorPolicyActivity;
import com.symevik.nazik.adapter.VendorCategoryListAdapter;
import com.symevik.nazik.adapter.VendorVideoListAdapter;
import com.symevik.nazik.controller.ImageLoadingController;
import com.symevik.nazik.controller.ProgressCustomDialogController;
import com.symevik.nazik.controller.PromotionProductController;
import com.symevik.nazik.controller.VendorController;
import com.symevik.nazik.rest.INetwork;
import com.symevik.nazik.rest.request.AccessToken;
import com.symevik.nazik.rest.request.ProductReviewRequest;
import com.symevik.nazik.rest.request.VendorReviewRequest;
import com.symevik.nazik.rest.response.APIResponse;
import com.symevik.nazik.rest.response.ErrorResponse;
import com.symevik.nazik.rest.response.VendorProfileAndProductsResponse;
import com.symevik.nazik.util.ActionEditText;
import com.symevik.nazik.util.SessionManager;
import com.symevik.nazik.util.ToastUtil;
import com.symevik.nazik.util.Utils;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageListener;
import com.wang.avi.AVLoadingIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import retrofit2.Response;

/**
 * One onClick handles every view registered in initializeView by switching on its id; only the
 * retry button has its own listener.
 */
public class VendorProfileFragment extends Fragment implements INetwork<Object>, View.OnClickListener {
    // initialization of view
    private ImageButton mForwardBtn, mBackwardBtn, mContactUsBtn;
    private ImageButton mMarkFavouriteBtn;
    private CarouselView mCarouselView;
    private TextView mReviewCount, mVendorStatus;
    /**
     * Captured from the layout before any status is shown, so an open vendor can get back the
     * layout's own colours after a closed one was painted with a fixed colour.
     */
    private ColorStateList mVendorStatusColors;
    private ImageButton mWriteAReviewBtn;
    private RatingView mRatingView;
    private CircleImageView mCountryImageView;
    RecyclerView mVideoRecyclerView;
    LinearLayout mReviewLinearLayout;
    private TextView mContactInfo;
    /**
     * Rebuilt in onResume with a fresh access token, so a token that changed while the fragment
     * was paused is used for the reload and later favourite calls.
     */
    private VendorController mVendorPromotionController;
    RecyclerView mProductRecyclerView;
    RelativeLayout mfullLayout;
    private AVLoadingIndicatorView avloadingIndicatorView;
    private LinearLayout linearHomeRetry;
    private LinearLayout linearParent;
    // initialization of image loader class/ this class is used for image loading
    private ImageLoadingController mImageLoadingController;
    /**
     * Null until the first profile response fills it; the carousel's ImageListener and the
     * image-slider click both read this field rather than a captured copy.
     */
    List<String> mImageslist = null;
    private Boolean mIsFromPromoDetail = false;
    private int mReviewsCount = 0;
    private float mRating = 0;
    private String mVendorImageUrl = "";
    private String mCountryImageUrl = "";
    private Boolean mIsOpen = false;
    /**
     * Set only by a profile response and cleared by each error callback; the reviews screen opens
     * only while it is true.
     */
    private Boolean mDataFetchSucessfully = false;
    private ImageView imgFavouritee;

    private Button btnRetry;

    private RelativeLayout relativeChat, relativeContactUs, relativeFavourite, relativePolicy;
    private TextView mNoDataTextView, mNoVideoTextView;
    private LinearLayout linearBottomBar;
    ProgressCustomDialogController progressCustomDialogController;
    private LinearLayoutManager mLinearLayoutManagerForProducts, mLinearLayoutmanagerForVideo;
    private Utils utils;
    /**
     * Stays -1 only when the hosting intent has no extras at all; if extras exist without
     * "vendor_Id", Bundle.getInt returns 0 instead.
     */
    int vendorID = -1;
    /**
     * isDataLoaded is set true only by a profile response and never reset here, so after one load
     * the favourite toggle stays available; misFavourite mirrors the server's favourite flag and
     * is flipped locally after each toggle.
     */
    private boolean isDataLoaded = false, misFavourite = false;

    /**
     * Passed unchanged as the paging arguments of every callVendorProfileAndProduct call in this
     * class.
     */
    int index = 1;
    int offset = 1000;

    private String vendorAvatar = "";

    /**
     * Runs before onCreateView, so utils, the progress dialog and the controller exist by the time
     * initializeView wires listeners that use them.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageLoadingController = new ImageLoadingController(getContext());
        progressCustomDialogController = new ProgressCustomDialogController(getContext(), R.string.please_wait);
        utils = new Utils(getContext());
        AccessToken mAccessToken = new AccessToken("Bearer", SessionManager.get(getActivity()).getAccessToken());
        mVendorPromotionController = new VendorController(this, mAccessToken);
        // getIntent().getExtras() returns null when the activity was started with no extras; then
        // vendorID keeps -1 and vendorAvatar keeps "".
        if (getActivity().getIntent().getExtras() != null) {
            vendorID = getActivity().getIntent().getExtras().getInt("vendor_Id");
            vendorAvatar = getActivity().getIntent().getStringExtra("com.symevik.gomall.VENDOR_AVATAR");
        }
    }

    /**
     * Reloads the whole profile every time the fragment becomes visible again, so changes made on
     * screens it opened (reviews, contact) show up on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            AccessToken mAccessToken = new AccessToken("Bearer", SessionManager.get(getActivity()).getAccessToken());
            mVendorPromotionController = new VendorController(this, mAccessToken);
            // The request is sent only when utils.onLoadDataInitialize returns true for the three
            // layout parts; latitude and longitude come from the session as strings and are parsed
            // here, so a non-numeric value throws and is caught below with no request sent.
            if (utils.onLoadDataInitialize(mfullLayout, avloadingIndicatorView, linearHomeRetry))
                mVendorPromotionController.callVendorProfileAndProduct(vendorID, index, offset, Double.parseDouble(SessionManager.get(getActivity()).getLatitude()), Double.parseDouble(SessionManager.get(getActivity()).getLongitude()), SessionManager.get(getActivity()).getCountry(), SessionManager.get(getActivity()).getCity(), SessionManager.get(getContext()).isArabic() ? "ar" : "en");

            // The bottom bar stays hidden until onResponse receives a profile and shows it again.
            linearBottomBar.setVisibility(View.GONE);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vendor_profile, container, false);
        initializeView(view);
        return view;
    }

    /**
     * Every view here is looked up from the inflated layout and stored in fields; the callbacks
     * use these fields and run only after this method.
     */
    public void initializeView(View view) {

        imgFavouritee = view.findViewById(R.id.imgFavourite);

        //intialization of top layer view
        mReviewLinearLayout = (LinearLayout) view.findViewById(R.id.reviews_layout);
        mReviewLinearLayout.setOnClickListener(this);
        mCountryImageView = (CircleImageView) view.findViewById(R.id.country_image);

        //intialization of Carousel view
        mCarouselView = (CarouselView) view.findViewById(R.id.vendor_detail_carousel_view);
        mCarouselView.setOnClickListener(this);
        mForwardBtn = (ImageButton) view.findViewById(R.id.farward_btn);
        mForwardBtn.setOnClickListener(this);
        mBackwardBtn = (ImageButton) view.findViewById(R.id.backward_btn);
        mBackwardBtn.setOnClickListener(this);
        mContactUsBtn = (ImageButton) view.findViewById(R.id.contact_us_btn);
        mContactUsBtn.setOnClickListener(this);
        mWriteAReviewBtn = (ImageButton) view.findViewById(R.id.write_a_review);
        mWriteAReviewBtn.setOnClickListener(this);

        //intialization middle layer view
        mReviewCount = (TextView) view.findViewById(R.id.review_count);
        mVendorStatus = (TextView) view.findViewById(R.id.vendor_status);
        mVendorStatusColors = mVendorStatus.getTextColors();
        mRatingView = (RatingView) view.findViewById(R.id.reivew_rating);
        mMarkFavouriteBtn = (ImageButton) view.findViewById(R.id.vendor_detail_favour);
        mMarkFavouriteBtn.setOnClickListener(this);

        //intialization of bottom layer view
        mVideoRecyclerView = (RecyclerView) view.findViewById(R.id.profile_video_recycler_view);
        mProductRecyclerView = (RecyclerView) view.findViewById(R.id.vendor_profile_products_recycler_view);
        mContactInfo = (TextView) view.findViewById(R.id.vendor_contact_info);
        // Products scroll vertically and videos horizontally; nested scrolling is switched off
        // below for both lists, so the outer layout does all the scrolling.
        mLinearLayoutManagerForProducts = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mLinearLayoutmanagerForVideo = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mVideoRecyclerView.setLayoutManager(mLinearLayoutmanagerForVideo);
        mProductRecyclerView.setLayoutManager(mLinearLayoutManagerForProducts);

        linearBottomBar = (LinearLayout) view.findViewById(R.id.linearBottomBar);
        // Hidden again in onResume; only a successful profile response makes it visible.
        linearBottomBar.setVisibility(View.GONE);
        linearParent = view.findViewById(R.id.linearParent);
        linearParent.setOnClickListener(this);
        relativeChat = view.findViewById(R.id.relativeChat);
        relativeChat.setOnClickListener(this);
        relativeContactUs = view.findViewById(R.id.relativeContactUs);
        relativeContactUs.setOnClickListener(this);
        relativeFavourite = view.findViewById(R.id.relativeFavourite);
        relativeFavourite.setOnClickListener(this);
        relativePolicy = view.findViewById(R.id.relativePolicy);
        relativePolicy.setOnClickListener(this);

        mNoDataTextView = (TextView) view.findViewById(R.id.no_data_found_text_view);
        mNoDataTextView.setVisibility(View.GONE);
        mNoVideoTextView = (TextView) view.findViewById(R.id.no_video_found_text_view);
        mNoVideoTextView.setVisibility(View.GONE);
        mProductRecyclerView.setNestedScrollingEnabled(false);
        mVideoRecyclerView.setNestedScrollingEnabled(false);
        mfullLayout = (RelativeLayout) view.findViewById(R.id.full_view);
        linearHomeRetry = (LinearLayout) view.findViewById(R.id.linearHomeRetry);
        avloadingIndicatorView = (AVLoadingIndicatorView) view.findViewById(R.id.avloadingIndicatorView);
        btnRetry = (Button) view.findViewById(R.id.btnRetry);
        // Repeats the onResume load with the same arguments, for use after an error callback has
        // shown the retry layout.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (utils.onLoadDataInitialize(mfullLayout, avloadingIndicatorView, linearHomeRetry))
                    mVendorPromotionController.callVendorProfileAndProduct(vendorID, index, offset, Double.parseDouble(SessionManager.get(getActivity()).getLatitude()), Double.parseDouble(SessionManager.get(getActivity()).getLongitude()), SessionManager.get(getActivity()).getCountry(), SessionManager.get(getActivity()).getCity(), SessionManager.get(getContext()).isArabic() ? "ar" : "en");
            }
        });

    }

    /**
     * Decides open or closed from epoch timestamps by comparing only times of day in the device's
     * GMT offset; the closed weekday is checked first. Example: open 09:00 AM, close 06:00 PM, now
     * 12:30 PM on a non-off day gives true; 07:15 PM gives false.
     */
    public boolean isVendorOpen(long open, long close, String offday) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a");
        Utils utils = new Utils(getContext());
        // A whole-hour offset is turned into a zone id: 3 gives "GMT+3", and -5 gives "GMT-5"
        // because the negative number already carries its minus sign.
        int currentGMTOffset = utils.getCurrentGMTToAddSubtract();

        String currentGMTOFFSET;
        if (currentGMTOffset >= 0)
            currentGMTOFFSET = "GMT+" + String.valueOf(currentGMTOffset);
        else
            currentGMTOFFSET = "GMT" + String.valueOf(currentGMTOffset);

        // Day name in the default locale, such as "Friday"; the off day is normalised to the same
        // casing so "FRIDAY" or "friday" becomes "Friday" before the contains check.
        String currentDay = new SimpleDateFormat("EEEE").format(new Date());
        // offday must hold at least one character, because substring(0, 1) throws on an empty
        // string; from onResponse that exception ends up in its catch block.
        offday = offday.substring(0, 1).toUpperCase() + offday.substring(1).toLowerCase();
        if (currentDay.contains(offday))
            return false;
        dateFormat.setTimeZone(TimeZone.getTimeZone(currentGMTOFFSET));
        // The current time is rendered in the same GMT zone as the open and close times below, so
        // all three strings share one clock.
        String currentTime = dateFormat.format(new Date());


        //get date with offset convert to 12hour string format
        String openTime = utils.getDateWithGMTOFFSETInStringByTimestamp(open, currentGMTOFFSET, "hh:mm a");
        String closeTime = utils.getDateWithGMTOFFSETInStringByTimestamp(close, currentGMTOFFSET, "hh:mm a");

        // Parsing the three "hh:mm a" strings with one formatter drops their dates, so the
        // comparison below looks only at time of day and the real day of the timestamps does not
        // matter.
        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a");
        try {
            Date openDate = formatter.parse(openTime);
            Date closeDate = formatter.parse(closeTime);
            Date todayDate = formatter.parse(currentTime);
            // Both bounds are inclusive: exactly 09:00 AM or exactly 06:00 PM counts as open.
            if(todayDate.compareTo(openDate) >= 0 && todayDate.compareTo(closeDate) <= 0)
                return true; //if todayDate is greater that or equal to open date and this date is lesser that or equal to close time. return true else false;

        } catch (ParseException e) {
            // A string that does not parse makes the vendor count as open, not closed.
            return true;
        }
        return false;


    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.reviews_layout:
                // The reviews screen gets the cached header values (first image, review count,
                // rating, flag, open state, favourite state), so it opens only after a profile
                // response has filled them.
                if (mDataFetchSucessfully) {

                    Intent intent = new Intent(getActivity(), ReviewsActivity.class);
                    intent.putExtra("vendor_image", mVendorImageUrl);
                    intent.putExtra("total_reviews", mReviewsCount);
                    intent.putExtra("rating", mRating);
                    intent.putExtra("country", mCountryImageUrl);
                    intent.putExtra("isOpen", mIsOpen);
                    intent.putExtra("id", vendorID);
                    intent.putExtra("is_favourite", misFavourite);
                    startActivity(intent);
                }
                break;
            case R.id.contact_us_btn:
                // Guests are sent to SignUpActivity with "isNotLoggedIn" set; logged-in users get
                // ContactUsActivity with the same header values as the reviews screen.
                if (SessionManager.get(getActivity()).isLoggedIn()) {
                    Intent intentContac = new Intent(getContext(), ContactUsActivity.class);
                    intentContac.putExtra("vendor_image", mVendorImageUrl);
                    intentContac.putExtra("total_reviews", mReviewsCount);
                    intentContac.putExtra("rating", mRating);
                    intentContac.putExtra("country", mCountryImageUrl);
                    intentContac.putExtra("isOpen", mIsOpen);
                    intentContac.putExtra("id", vendorID);
                    intentContac.putExtra("is_favour  ", misFavourite);
                    getActivity().startActivity(intentContac);
                } else {
                    Intent intent = new Intent(getContext(), SignUpActivity.class);
                    intent.putExtra("isNotLoggedIn", true);
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.write_a_review:
                // Needs both a vendor id taken from the intent and a logged-in session; if either
                // is missing, the user is sent to the sign-up screen.
                if (vendorID >= 0 && SessionManager.get(getActivity()).isLoggedIn()) {
                    // false selects a vendor review rather than a product review in the popup.
                    new WriteAReviewPopUpInner(getContext(), getActivity(), false, vendorID).showPopup();
                } else {
                    Intent intent = new Intent(getContext(), SignUpActivity.class);
                    intent.putExtra("isNotLoggedIn", true);
                    getActivity().startActivity(intent);
                }
                break;
            // The header heart and the bottom-bar favourite item share this path, so both toggle
            // the same misFavourite state.
            case R.id.vendor_detail_favour:
            case R.id.relativeFavourite:
                if (SessionManager.get(getActivity()).isLoggedIn()) {
                    // With no connection or no profile loaded yet, the tap does nothing and shows
                    // no message.
                    if (utils.isInternetAvailable() && isDataLoaded) {
                        // Disabled until a callback runs: onResponse re-enables it after a toggle
                        // and every error callback re-enables it too, which blocks double taps on
                        // the header heart while a request is pending.
                        mMarkFavouriteBtn.setEnabled(false);

                        // The request asks for the opposite of the current state: a favourited
                        // vendor gets false (remove) and any other gets true (add); the icons
                        // change only once onResponse confirms.
                        if (misFavourite) {
                            mVendorPromotionController.markVendorFavourte(vendorID, false, SessionManager.get(getContext()).isArabic() ? "ar" : "en");
                            progressCustomDialogController.showDialog();
                        } else {
                            mVendorPromotionController.markVendorFavourte(vendorID, true, SessionManager.get(getContext()).isArabic() ? "ar" : "en");
                            progressCustomDialogController.showDialog();
                        }
                    }
                } else {
                    Intent intent = new Intent(getContext(), SignUpActivity.class);
                    intent.putExtra("isNotLoggedIn", true);
                    getActivity().startActivity(intent);
                }
                break;

            case R.id.relativeChat:
                if (SessionManager.get(getActivity()).isLoggedIn()) {
                    Intent intentContac = new Intent(getContext(), ChatActivity.class);
                    intentContac.putExtra("com.symevik.gomall.fragment.VENDOR_ID", vendorID);
                    intentContac.putExtra("com.symevik.gomall.fragment.VENDOR_AVATAR", vendorAvatar);
                    // The vendor name comes straight from the hosting activity's intent, because
                    // the profile response is not used for it.
                    intentContac.putExtra("com.symevik.gomall.fragment.VENDOR_NAME", getActivity().getIntent().getStringExtra("com.symevik.gomall.VENDOR_NAME"));
                    getActivity().startActivity(intentContac);
                } else {
                    Intent intent = new Intent(getContext(), SignUpActivity.class);
                    intent.putExtra("isNotLoggedIn", true);
                    getActivity().startActivity(intent);
                }
                break;

            case R.id.relativeContactUs:
                if (SessionManager.get(getActivity()).isLoggedIn()) {
                    Intent intentContac = new Intent(getContext(), ContactUsActivity.class);
                    intentContac.putExtra("vendor_image", mVendorImageUrl);
                    intentContac.putExtra("total_reviews", mReviewsCount);
                    intentContac.putExtra("rating", mRating);
                    intentContac.putExtra("country", mCountryImageUrl);
                    intentContac.putExtra("isOpen", mIsOpen);
                    intentContac.putExtra("id", vendorID);
                    intentContac.putExtra("is_favour  ", misFavourite);
                    getActivity().startActivity(intentContac);
                } else {
                    Intent intent = new Intent(getContext(), SignUpActivity.class);
                    intent.putExtra("isNotLoggedIn", true);
                    getActivity().startActivity(intent);
                }
                break;
            // Unlike chat and contact, the policy screen needs no login.
            case R.id.relativePolicy:
                Intent intentPolicy = new Intent(getActivity(), VendorPolicyActivity.class);
                intentPolicy.putExtra("com.symevik.gomall.fragment.VENDOR_ID", vendorID);

                startActivity(intentPolicy);
                break;
            case R.id.farward_btn:
                // Moves the carousel one page; both arrows only adjust getCurrentItem by one, and
                // what happens past the first or last page is left to CarouselView.
                mCarouselView.setCurrentItem(mCarouselView.getCurrentItem() + 1);
                break;
            case R.id.backward_btn:
                mCarouselView.setCurrentItem(mCarouselView.getCurrentItem() - 1);
                break;
            case R.id.vendor_detail_carousel_view:
            case R.id.linearParent:
                Intent intent = new Intent(getActivity(), ImageSliderActivity.class);
                // The URLs are copied into an ArrayList because putStringArrayListExtra accepts
                // only that type, while the response gives a List.
                ArrayList<String> imagesList = new ArrayList<>();
                for (String imgUrl : mImageslist
                        ) {
                    imagesList.add(imgUrl);
                }
                intent.putStringArrayListExtra("com.symevik.laki.fragment.KEY_IMAGES", imagesList);
                // Passes the current carousel page so the slider opens on the image that was being
                // shown.
                intent.putExtra("com.symevik.laki.fragment.KEY_IMAGE_POSITION", mCarouselView.getCurrentItem());
                startActivity(intent);
                break;
        }
    }


    /**
     * Handles both requests sent through mVendorPromotionController: a
     * VendorProfileAndProductsResponse fills the screen, and any other successful body is taken as
     * the reply to a favourite toggle.
     */
    @Override
    public void onResponse(Response<APIResponse<Object>> response) {
        try {
            // Hides the progress dialog first, since only a favourite toggle shows it; hiding it
            // on a profile load does no harm.
            progressCustomDialogController.hideDialog();
            // A missing body or a false status is handled as empty data by onEmptyData below, not
            // as an error, so isDataLoaded and the favourite state stay as they were.
            if (response.body() != null && response.body().getStatus()) {
                if (response.body().getResponse() instanceof VendorProfileAndProductsResponse) {
                    linearBottomBar.setVisibility(View.VISIBLE);
                    utils.onDataReceived(mfullLayout, avloadingIndicatorView, linearHomeRetry);
                    isDataLoaded = true;
                    VendorProfileAndProductsResponse vendorProfileAndProductsResponse = (VendorProfileAndProductsResponse) response.body().getResponse();

                    //Setting Top Layer view
                    mImageLoadingController.loadImageVendorCountryFlag(mCountryImageView, vendorProfileAndProductsResponse.getCountryFlag());

                    //Setting Middle Layer view
                    mContactInfo.setText(getResources().getString(R.string.contact_info) + " " + vendorProfileAndProductsResponse.getPhone());
                    // The leading space separates the count from the text before it in the layout.
                    mReviewCount.setText(" " + vendorProfileAndProductsResponse.getTotalReviews());
                    mRatingView.setRating(vendorProfileAndProductsResponse.getRating());

                    if (vendorProfileAndProductsResponse.getIsFavorite()) {
                        imgFavouritee.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.bar_favourite_filled));
                    } else
                        imgFavouritee.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.bar_favourite));


                    //Intializing video Layer view
                    List<String> videoList = vendorProfileAndProductsResponse.getVideos();
                    // An empty video list shows the "no video" text but still gets an adapter, so
                    // a list left over from an earlier load is replaced by an empty one.
                    if (videoList.size() <= 0)
                        mNoVideoTextView.setVisibility(View.VISIBLE);
                    else
                        mNoVideoTextView.setVisibility(View.GONE);

                    VendorVideoListAdapter vendorVideoListAdapter = new VendorVideoListAdapter(getContext(), getActivity(), videoList);
                    mVideoRecyclerView.setAdapter(vendorVideoListAdapter);

                    //Setting Bottom Layer view
                    if (vendorProfileAndProductsResponse.getCategories().size() <= 0)
                        mNoDataTextView.setVisibility(View.VISIBLE);
                    else
                        mNoDataTextView.setVisibility(View.GONE);
                    // The vendor id is passed to the category adapter along with the categories.
                    VendorCategoryListAdapter mVendorCategoryListAdapter = new VendorCategoryListAdapter(getContext(), getActivity(), vendorID, vendorProfileAndProductsResponse.getCategories());
                    mProductRecyclerView.setAdapter(mVendorCategoryListAdapter);

                    //carousel view and initialization
                    mImageslist = vendorProfileAndProductsResponse.getImages();
                    // The carousel asks for pages on demand; the listener reads mImageslist at
                    // that time, so it always shows the latest response's images.
                    ImageListener mImageListener = new ImageListener() {
                        @Override
                        public void setImageForPosition(final int position, ImageView imageView) {
                            mImageLoadingController.loadImageForVendor(imageView, mImageslist.get(position));
                        }
                    };
                    mCarouselView.setImageListener(mImageListener);
                    mCarouselView.setPageCount(mImageslist.size());
                    misFavourite = vendorProfileAndProductsResponse.getIsFavorite();
                    if (misFavourite) {
                        mMarkFavouriteBtn.setBackgroundResource(R.drawable.icon_favourite_active);
                        misFavourite = true;
                    } else {
                        mMarkFavouriteBtn.setBackgroundResource(R.drawable.icon_favourite);
                        misFavourite = false;
                    }

                    // The open and close timestamps are converted to int before being passed to
                    // isVendorOpen's long parameters.
                    if (isVendorOpen(vendorProfileAndProductsResponse.getOpenTime().intValue(), vendorProfileAndProductsResponse.getCloseTime().intValue(), vendorProfileAndProductsResponse.getOffDay())) {
                        mIsOpen = true;
                        mVendorStatus.setText(getString(R.string.open));
                        // Open restores the colours captured in initializeView; closed uses a
                        // fixed colour resource.
                        mVendorStatus.setTextColor(mVendorStatusColors);
                    } else {
                        mIsOpen = false;
                        mVendorStatus.setText(getString(R.string.close));
                        mVendorStatus.setTextColor(getResources().getColor(R.color.color_add_cart));
                    }
                    // These cached values feed the extras sent to the reviews and contact screens
                    // in onClick.
                    mReviewsCount = vendorProfileAndProductsResponse.getTotalReviews();
                    mRating = vendorProfileAndProductsResponse.getRating();
                    mCountryImageUrl = vendorProfileAndProductsResponse.getCountryFlag();
                    mDataFetchSucessfully = true;
                    // With no images, mVendorImageUrl keeps its previous value, which is "" until
                    // a response with an image arrives.
                    if (vendorProfileAndProductsResponse.getImages().size() > 0)
                        mVendorImageUrl = vendorProfileAndProductsResponse.getImages().get(0);
                } else {
                    // Favourite toggle reply: both the header heart and the bottom-bar icon are
                    // flipped from the local state instead of reread from the server. Example:
                    // misFavourite false becomes true and both show the filled icons.
                    mMarkFavouriteBtn.setEnabled(true);
                    if (!misFavourite) {
                        mMarkFavouriteBtn.setBackgroundResource(R.drawable.icon_favourite_active);
                        misFavourite = true;
                        imgFavouritee.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.bar_favourite_filled));
                    } else {
                        mMarkFavouriteBtn.setBackgroundResource(R.drawable.icon_favourite);
                        misFavourite = false;
                        imgFavouritee.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.bar_favourite));
                    }


                }
            } else {
                utils.onEmptyData(mfullLayout, avloadingIndicatorView, linearHomeRetry);
            }

        } catch (Exception e) {
            // Any exception while filling views, such as a null list in the response, is only
            // logged; the screen stays as far as it got.
            Log.d("VendroProf", e.toString());
        }
    }

    /**
     * Every error callback clears the fetched flag and re-enables the heart, so the reviews screen
     * stays closed and a pending toggle can be retried.
     */
    @Override
    public void onError(Response<APIResponse<Object>> response) {
        mDataFetchSucessfully = false;
        mMarkFavouriteBtn.setEnabled(true);
        mNoDataTextView.setVisibility(View.GONE);
        mNoVideoTextView.setVisibility(View.GONE);
        progressCustomDialogController.hideDialog();
        try {
            progressCustomDialogController.hideDialog();
            // Once the fragment is detached the view reset above still runs, but nothing is shown.
            if (getActivity() == null) {
            } else {
                // Only the first server message is shown on the retry layout; an empty message
                // list throws here and is only logged by the catch.
                APIResponse<ErrorResponse> errorResponseAPIResponse = mVendorPromotionController.parseError(response);
                ErrorResponse errorResponse = errorResponseAPIResponse.getErrorResponse();
                utils.onErrorReceived(mfullLayout, avloadingIndicatorView, linearHomeRetry, String.valueOf(errorResponse.getMessage().get(0)));
                // The message is lowercased before the contains check, so the un_auth resource
                // string must be lowercase for the match to work; a match shows a toast and logs
                // the user out.
                if (errorResponse.getMessage().get(0).toLowerCase().contains(getResources().getString(R.string.un_auth))) {
                    new ToastUtil(getActivity()).showToastLongTime(R.string.unauthorized_request);
                    SessionManager.get(getActivity()).logoutUser();
                }
            }
        } catch (Exception e) {
            Log.d("PromoAct:", e.toString());
        }
    }

    @Override
    public void onNullResponse() {
        mDataFetchSucessfully = false;
        mMarkFavouriteBtn.setEnabled(true);
        mNoDataTextView.setVisibility(View.GONE);
        mNoVideoTextView.setVisibility(View.GONE);
        try {
            progressCustomDialogController.hideDialog();
            if (getActivity() == null) {
            } else {
                utils.onErrorReceived(mfullLayout, avloadingIndicatorView, linearHomeRetry, utils.getStringFromResourceId(R.string.response_null));
            }
        } catch (Exception e) {
            Log.d("PromoAct:", e.toString());
        }
    }

    @Override
    public void onFailure(Throwable t) {
        mDataFetchSucessfully = false;
        mMarkFavouriteBtn.setEnabled(true);
        mNoDataTextView.setVisibility(View.GONE);
        mNoVideoTextView.setVisibility(View.GONE);
        try {
            progressCustomDialogController.hideDialog();
            if (getActivity() == null) {
            } else {
                // The message depends on connectivity when the failure is handled, not on the
                // Throwable's type.
                if (!utils.isInternetAvailable())
                    utils.onErrorReceived(mfullLayout, avloadingIndicatorView, linearHomeRetry, utils.getStringFromResourceId(R.string.please_check_internet_connection));
                else
                    utils.onErrorReceived(mfullLayout, avloadingIndicatorView, linearHomeRetry, utils.getStringFromResourceId(R.string.something_went_wrong));
                t.printStackTrace();
            }
        } catch (Exception e) {
            Log.d("PromoAct:", e.toString());
        }
    }

    /**
     * A non-static inner class, so its onResponse can reload the profile through the fragment's
     * utils, layouts and controller.
     */
    public class WriteAReviewPopUpInner implements INetwork<Object> {
        ActionEditText mReviewEditText;
        RatingView mRatingView;
        Button mSendButton;
        Dialog dialog;
        /**
         * When true, the review is sent as a product review and mVendorId is used as the product
         * id; this fragment always passes false.
         */
        Boolean mIsFromProductService = false;
        /**
         * This dialog controller is the popup's own and shadows the fragment's, so the popup shows
         * and hides its own spinner.
         */
        private ProgressCustomDialogController progressCustomDialogController;
        Context mContext;
        Activity mActivity;
        VendorController mVendorController;
        PromotionProductController mPromotionProductController;
        int mVendorId;

        /**
         * Builds both controllers with this popup as their callback, so the replies to both the
         * vendor and the product review come back to this class's methods.
         */
        public WriteAReviewPopUpInner(Context context, Activity activity, Boolean isFromProductService, int vendorId) {
            mContext = context;
            mVendorId = vendorId;
            mActivity = activity;
            AccessToken mAccessToken = new AccessToken("Bearer", SessionManager.get(activity).getAccessToken());
            mIsFromProductService = isFromProductService;
            mVendorController = new VendorController(this, mAccessToken);
            mPromotionProductController = new PromotionProductController(this, mAccessToken);
            progressCustomDialogController = new ProgressCustomDialogController(mActivity, R.string.please_wait);

        }

        /**
         * Must run before any callback or dismissPopup, because those call dismiss on the dialog
         * created here.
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
                public void onClick(View view) {
                    // An empty review is ignored with no message; the rating is sent as the
                    // RatingView holds it, including its starting value if untouched.
                    if (!mReviewEditText.getText().toString().isEmpty()) {
                        if (mIsFromProductService) {
                            ProductReviewRequest gomallProductReview = new ProductReviewRequest();
                            gomallProductReview.setRating(mRatingView.getRating());
                            gomallProductReview.setReview(mReviewEditText.getText().toString());
                            gomallProductReview.setProductId(mVendorId);
                            mPromotionProductController.callAddUserReviewForProductService(gomallProductReview, SessionManager.get(mContext).isArabic() ? "ar" : "en");
                            progressCustomDialogController.showDialog();
                        } else {
                            VendorReviewRequest gomallVendorReviewRequest = new VendorReviewRequest();
                            gomallVendorReviewRequest.setRating(mRatingView.getRating());
                            gomallVendorReviewRequest.setReview(mReviewEditText.getText().toString());
                            gomallVendorReviewRequest.setVendorId(mVendorId);
                            mVendorController.callAddUserReviewForVendor(gomallVendorReviewRequest, SessionManager.get(mContext).isArabic() ? "ar" : "en");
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

        /**
         * Any successful call closes the popup and reloads the whole profile, so the new review
         * count and rating show on the screen.
         */
        @Override
        public void onResponse(Response<APIResponse<Object>> response) {
            dialog.dismiss();
            progressCustomDialogController.hideDialog();

            if (utils.onLoadDataInitialize(mfullLayout, avloadingIndicatorView, linearHomeRetry))
                mVendorPromotionController.callVendorProfileAndProduct(vendorID, index, offset, Double.parseDouble(SessionManager.get(getActivity()).getLatitude()), Double.parseDouble(SessionManager.get(getActivity()).getLongitude()), SessionManager.get(getActivity()).getCountry(), SessionManager.get(getActivity()).getCity(), SessionManager.get(getContext()).isArabic() ? "ar" : "en");
        }

        /**
         * On any error the popup stays open with its text, so the user can send again after the
         * toast.
         */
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
    }
}
