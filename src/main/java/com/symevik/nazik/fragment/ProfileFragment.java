/*
 * Shows the signed-in user's name and avatar, lets the user rename themselves or replace the
 * avatar, and hosts two tabs of orders. onCreate builds a UserProfileController with a bearer
 * token from the session. initializeView wires the views and starts the profile request. Every
 * reply comes back through the INetwork callbacks, and onResponse picks its branch by the runtime
 * type of the payload. mImageString carries the current avatar value between these steps, so each
 * name update sends it along.
 */
package com.symevik.nazik.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symevik.nazik.R;
import com.symevik.nazik.activity.FavouriteTabActivity;
import com.symevik.nazik.adapter.TabsPagerAdapter;
import com.symevik.nazik.controller.ImageLoadingController;
import com.symevik.nazik.controller.ProgressCustomDialogController;
import com.symevik.nazik.controller.UserProfileController;
import com.symevik.nazik.rest.INetwork;
import com.symevik.nazik.rest.request.AccessToken;
import com.symevik.nazik.rest.request.UserProfileUpdateRequest;
import com.symevik.nazik.rest.response.APIResponse;
import com.symevik.nazik.rest.response.ErrorResponse;
import com.symevik.nazik.rest.response.ProfileUploadImageResponse;
import com.symevik.nazik.rest.response.UserProfileResponse;
import com.symevik.nazik.util.ActionEditText;
import com.symevik.nazik.util.ImageCompression;
import com.symevik.nazik.util.SessionManager;
import com.symevik.nazik.util.SnackUtil;
import com.symevik.nazik.util.ToastUtil;
import com.symevik.nazik.util.Utils;
import com.nguyenhoanglam.imagepicker.activity.ImagePickerActivity;
import com.nguyenhoanglam.imagepicker.model.Image;
import com.wang.avi.AVLoadingIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import retrofit2.Response;

/**
 * Serves as the click listener for its three tappable views and as the callback target for every
 * request made through mUserProfileController.
 */
public class ProfileFragment extends Fragment implements View.OnClickListener, INetwork<Object> {

    /**
     * Holds the avatar value sent with name updates. It stays empty until a profile reply brings a
     * non-empty avatar. After a pick it holds the compressed image, and the upload reply then
     * replaces that with the returned avatar.
     */
    private String mImageString = "";
    /**
     * Matches the picker's result in onActivityResult; results with any other request code are
     * ignored there.
     */
    private static final int REQUEST_CODE_PICKER = 100;
    private ProgressCustomDialogController progressCustomDialogController;
    private ImageLoadingController mImageLoadingController;
    private UserProfileController mUserProfileController;
    private CircleImageView mProfileImageView;
    private TextView mProfileNameTextView;

    private ActionEditText mEditNameActionText;
    private ImageButton mProfileEditBtn;
    private RelativeLayout mOrignalEditLayout;
    private ImageButton mProfileImageEditBtn;
    private LinearLayout linearViewFavourites;
    private LinearLayout mfullLayout, linearHomeRetry;
    private Button btnRetry;
    private Utils utils;
    private AVLoadingIndicatorView avloadingIndicatorView;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These helpers are created here rather than in onCreateView, so they already exist when
        // initializeView fires the first request.
        utils = new Utils(getContext());
        progressCustomDialogController = new ProgressCustomDialogController(getActivity(), R.string.please_wait);

        mImageLoadingController = new ImageLoadingController(getContext());

        // The token is read once, when the fragment is created. A token changed later in the
        // session is not seen by this controller instance.
        AccessToken mAccessToken = new AccessToken("Bearer", SessionManager.get(getActivity()).getAccessToken());
        mUserProfileController = new UserProfileController(this, mAccessToken);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        initializeView(view);
        return view;
    }

    public void initializeView(View view) {

        mProfileImageView = view.findViewById(R.id.profile_image);
        mProfileNameTextView = view.findViewById(R.id.profile_name);

        // This edit field is shown by the edit button in onClick and hidden again once a name
        // update succeeds in onResponse.
        mEditNameActionText = view.findViewById(R.id.profile_name_edit);

        mProfileEditBtn = view.findViewById(R.id.profile_edit_btn);
        mProfileEditBtn.setOnClickListener(this);

        mOrignalEditLayout = view.findViewById(R.id.orignal_edit_layout);

        mProfileImageEditBtn = view.findViewById(R.id.profile_image_edit_btn);
        mProfileImageEditBtn.setOnClickListener(this);

        linearViewFavourites = view.findViewById(R.id.linearViewFavourites);
        linearViewFavourites.setOnClickListener(this);

        mfullLayout = view.findViewById(R.id.full_view);
        linearHomeRetry = view.findViewById(R.id.linearHomeRetry);

        avloadingIndicatorView = view.findViewById(R.id.avloadingIndicatorView);

        // Any of these five editor actions submits the name. Returning false lets the system go on
        // with its default handling of the action.
        mEditNameActionText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_GO ||
                        actionId == EditorInfo.IME_ACTION_NEXT ||
                        actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_SEND) {

                    // An empty name sends nothing and shows no message. The request also carries
                    // the current mImageString, so the stored avatar value travels with the new
                    // name.
                    if (utils.isInternetAvailable()) {
                        if (!mEditNameActionText.getText().toString().isEmpty()) {
                            UserProfileUpdateRequest mRequest = new UserProfileUpdateRequest();
                            mRequest.setAvatar(mImageString);
                            mRequest.setName(mEditNameActionText.getText().toString());
                            boolean isArabic = SessionManager.get(getContext()).isArabic();
                            mUserProfileController.userProfileUpdate(mRequest, isArabic ? "ar" : "en");
                            // The dialog is shown only after the request is queued, and every
                            // callback hides it again.
                            progressCustomDialogController.showDialog();
                        }
                    } else {

                        new SnackUtil(getContext()).showSnackBarLongTime(mEditNameActionText, getResources().getString(R.string.please_check_internet_connection));

                    }

                }
                return false;
            }
        });


        btnRetry = view.findViewById(R.id.btnRetry);
        // The profile is requested only when onLoadDataInitialize returns true for the content,
        // loader and retry views. page (1) and offset (1000) are fields declared at the end of the
        // class; their initializers run at construction, so they are already set here.
        if (utils.onLoadDataInitialize(mfullLayout, avloadingIndicatorView, linearHomeRetry)) {
            boolean isArabic = SessionManager.get(getContext()).isArabic();
            mUserProfileController.callUserProfile("confirmed", page, offset, isArabic ? "ar" : "en");
        }

        // Retry repeats the same gated request, so a failed first load can be tried again without
        // rebuilding the view.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (utils.onLoadDataInitialize(mfullLayout, avloadingIndicatorView, linearHomeRetry)) {
                    boolean isArabic = SessionManager.get(getContext()).isArabic();
                    mUserProfileController.callUserProfile("confirmed", page, offset, isArabic ? "ar" : "en");
                }
            }

        });

        // The tab pages are child fragments, so they come back with this fragment's own view.
        TabsPagerAdapter adapter = new TabsPagerAdapter(getContext(), getActivity(), getChildFragmentManager());

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tablayout);
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.setSelectedTabIndicatorColor(getContext().getResources().getColor(R.color.color_add_cart));
        // Each tab gets a TextView label with its icon in the right-hand drawable slot. The icon
        // is picked from ICONS by the same index as the tab.
        TextView tabone = new TextView(getContext());
        tabone.setText(getContext().getString(R.string.ConfirmedOrder));
        tabone.setCompoundDrawablesWithIntrinsicBounds(0, 0, ICONS[0], 0);
        // getTabAt returns null when the adapter supplies fewer pages, so this relies on
        // TabsPagerAdapter providing at least two.
        tabLayout.getTabAt(0).setCustomView(tabone);
        tabone.setTextColor(Color.WHITE);

        TextView tabtwo = new TextView(getContext());
        tabtwo.setText(getContext().getString(R.string.pending_service));
        tabtwo.setCompoundDrawablesWithIntrinsicBounds(0, 0, ICONS[1], 0);
        tabLayout.getTabAt(1).setCustomView(tabtwo);
        tabtwo.setTextColor(Color.WHITE);

    }

    @Override
    public void onClick(View view) {
        // Routes by view id. Only the three views registered in initializeView reach this method.
        switch (view.getId()) {
            case R.id.profile_edit_btn:
                mOrignalEditLayout.setVisibility(View.GONE);
                mEditNameActionText.setVisibility(View.VISIBLE);
                break;
            case R.id.profile_image_edit_btn:
                // The picker reads these extras by their string keys. A limit of 1 keeps the
                // result to a single image, and onActivityResult relies on that.
                Intent intent = new Intent(getActivity(), ImagePickerActivity.class);

                intent.putExtra("folderMode", true);
                intent.putExtra("mode", 2);
                intent.putExtra("limit", 1);
                intent.putExtra("showCamera", true);
                intent.putExtra("folderTitle", "Album");
                intent.putExtra("imageTitle", "Tap to select images");
                intent.putExtra("imageDirectory", "Camera");

                startActivityForResult(intent, REQUEST_CODE_PICKER);

                break;
            case R.id.linearViewFavourites:
                // Favourites open in their own activity, and this fragment's state is left as it
                // is.
                startActivity(new Intent(getActivity(), FavouriteTabActivity.class));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or a null intent falls through the inner check, so nothing changes and
        // no dialog is shown.
        if (requestCode == REQUEST_CODE_PICKER) {
            try {

                // Only the first selected image is used. The preview is loaded from the original
                // file at the size of its view, while the compressed result is what gets uploaded.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ArrayList<Image> images = data.getParcelableArrayListExtra("selectedImages");
                    mImageLoadingController.loadProfileImage(mProfileImageView, images.get(0).getPath());
                    Log.d("Createpromo", "DOne");
                    mImageString = ImageCompression.getInstance(getContext()).compressImage(images.get(0).getPath());
                    boolean isArabic = SessionManager.get(getContext()).isArabic();
                    // The upload reply arrives in onResponse as a ProfileUploadImageResponse,
                    // which starts the follow-up profile update.
                    mUserProfileController.uploadProfileImage(getContext(), mImageString, isArabic ? "ar" : "en");
                    // Any failure here, such as an empty image list or a compression error, starts
                    // no upload, so the dialog is never shown; the user is told it went wrong.
                    progressCustomDialogController.showDialog();

                }
            } catch (Exception e) {
                // The exception is logged and a toast is shown. mImageString may already hold the
                // compressed value if the failure came after compression.
                Log.d("PromoAct:", e.toString());
                new ToastUtil(getActivity()).showToastLongTime(R.string.something_went_wrong);
            }

        }
    }

    @Override
    public void onResponse(Response<APIResponse<Object>> response) {
        // The dialog is hidden on every reply, whichever request it answers.
        progressCustomDialogController.hideDialog();
        // A reply counts as success only when it has a body and its status is true. Anything else
        // goes to the empty state through onEmptyData.
        if (response.body() != null && response.body().getStatus()) {
            utils.onDataReceived(mfullLayout, avloadingIndicatorView, linearHomeRetry);
            if (response.body().getResponse() instanceof UserProfileResponse) {
                UserProfileResponse profileResponse = (UserProfileResponse) response.body().getResponse();
                mProfileNameTextView.setText(profileResponse.getName());
                mImageLoadingController.loadProfileImage(mProfileImageView, profileResponse.getAvatar());
                // A null or empty avatar is stored as an empty string, so later update requests
                // never carry null.
                if (profileResponse.getAvatar() == null || profileResponse.getAvatar().toString().isEmpty() || profileResponse.getAvatar().toString() == null) {
                    mImageString = "";
                } else {
                    mImageString = profileResponse.getAvatar();
                }

            } else if (response.body().getResponse() instanceof ProfileUploadImageResponse) {
                // The returned URL replaces the compressed image value set in onActivityResult, so
                // a later name update sends the uploaded avatar.
                ProfileUploadImageResponse uploadResponse = (ProfileUploadImageResponse) response.body().getResponse();
                mImageString = uploadResponse.getAvatar();
                mImageLoadingController.loadProfileImage(mProfileImageView, uploadResponse.getAvatar());
                UserProfileUpdateRequest mRequest = new UserProfileUpdateRequest();
                // The name is read from the header rather than the edit field. An unsaved typed
                // name is therefore not sent with an avatar change.
                mRequest.setName(mProfileNameTextView.getText().toString());
                mRequest.setAvatar(uploadResponse.getAvatar());
                boolean isArabic = SessionManager.get(getContext()).isArabic();
                // The reply to this update has neither of the two payload types above, so it lands
                // in the final else branch.
                mUserProfileController.userProfileUpdate(mRequest, isArabic ? "ar" : "en");
            } else {
                // Any other payload type is taken as the result of a name update. The typed name
                // is copied to the header and the plain layout comes back. After an avatar upload
                // with the edit field empty, nothing changes here.
                if (!mEditNameActionText.getText().toString().isEmpty() &&
                        mEditNameActionText.getText().toString() != null) {
                    mProfileNameTextView.setText(mEditNameActionText.getText().toString());
                    mEditNameActionText.setVisibility(View.GONE);
                    mOrignalEditLayout.setVisibility(View.VISIBLE);

                }
            }

        } else {
            utils.onEmptyData(mfullLayout, avloadingIndicatorView, linearHomeRetry);
        }
    }

    @Override
    public void onError(Response<APIResponse<Object>> response) {

        try {
            progressCustomDialogController.hideDialog();
            // With no activity the fragment is detached, so view updates and resource lookups are
            // skipped.
            if (getActivity() != null) {
                // Only the first server message is used. An empty message list throws here, and
                // the catch below logs it.
                ErrorResponse errorResponse = mUserProfileController.parseError(response).getErrorResponse();
                utils.onErrorReceived(mfullLayout, avloadingIndicatorView, linearHomeRetry, String.valueOf(errorResponse.getMessage().get(0)));
                String error = errorResponse.getMessage().get(0);
                // Only the server message is lowercased before the match. The un_auth resource
                // text must therefore be lowercase itself to match, and a match logs the user out.
                if (error.toLowerCase().contains(getResources().getString(R.string.un_auth))) {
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

        try {
            progressCustomDialogController.hideDialog();
            if (getActivity() != null) {
                // A reply with no body content shows the response_null text in the error state.
                utils.onErrorReceived(mfullLayout, avloadingIndicatorView, linearHomeRetry, utils.getStringFromResourceId(R.string.response_null));
            }
        } catch (Exception e) {
            Log.d("PromoAct:", e.toString());
        }

    }

    @Override
    public void onFailure(Throwable t) {
        try {
            progressCustomDialogController.hideDialog();
            if (getActivity() != null) {
                // Connectivity is checked again at failure time, so the message says whether the
                // device is offline or the call failed for another reason.
                if (!utils.isInternetAvailable()) {
                    utils.onErrorReceived(mfullLayout, avloadingIndicatorView, linearHomeRetry, utils.getStringFromResourceId(R.string.please_check_internet_connection));
                } else {
                    utils.onErrorReceived(mfullLayout, avloadingIndicatorView, linearHomeRetry, utils.getStringFromResourceId(R.string.something_went_wrong));
                }
                t.printStackTrace();
            }
        } catch (Exception e) {
            Log.d("PromoAct:", e.toString());
        }

    }

    /**
     * Passed with the "confirmed" status to every profile request.
     */
    int page = 1;
    int offset = 1000;
    /**
     * Indexed by tab position: 0 for the confirmed tab, 1 for the pending tab.
     */
    final int[] ICONS = {
            R.drawable.icon_confirm,
            R.drawable.icon_pending
    };
}
