/*
 * Shows one vendor's chat thread and lets the user post new messages to it. The vendor id, avatar
 * and name come from the host activity's intent in onCreate. View setup then builds the helpers
 * and requests the message list through HomeController, and the INetworkList callbacks either fill
 * the RecyclerView or switch to the empty, retry or error state. Sending goes straight through
 * RestClient: a local copy of the sent text is kept in chatMessageResponseTemp and appended to the
 * list only once the server reports success. A please-wait dialog is shown for each send and
 * hidden on every reply path.
 */
package com.symevik.nazik.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symevik.nazik.R;
import com.symevik.nazik.controller.HomeController;
import com.symevik.nazik.controller.ImageLoadingController;
import com.symevik.nazik.controller.ProgressCustomDialogController;
import com.symevik.nazik.rest.INetworkList;
import com.symevik.nazik.rest.RestClient;
import com.symevik.nazik.rest.request.AccessToken;
import com.symevik.nazik.rest.request.ChatMessageRequest;
import com.symevik.nazik.rest.response.APIListResponse;
import com.symevik.nazik.rest.response.APIResponse;
import com.symevik.nazik.rest.response.CartResponse;
import com.symevik.nazik.rest.response.ChatMessageResponse;
import com.symevik.nazik.rest.response.ErrorResponse;
import com.symevik.nazik.util.SessionManager;
import com.symevik.nazik.util.SnackUtil;
import com.symevik.nazik.util.ToastUtil;
import com.symevik.nazik.util.Utils;
import com.wang.avi.AVLoadingIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

public class ChatFragment extends Fragment implements INetworkList<ChatMessageResponse>, View.OnClickListener {
    private boolean isFirstPromotionCallMade = false;
    private boolean isArabic;
    /**
     * Fixed at page 1 with a 1000-record limit, since nothing in this class changes them, so every
     * load, retry and refresh asks for the same first page of up to 1000 messages.
     */
    private int pageIndex = 1;
    private int recordsLimit = 1000;
    /**
     * Set once in initializeViews to "ar" or "en" from the session's language flag, and passed
     * with both the list fetch and the send request.
     */
    private String locale = "";

    private Utils utils;
    private HomeController homeController;
    private ImageLoadingController imageLoadingController;
    private SnackUtil snackUtil;
    private ProgressCustomDialogController progressCustomDialogControllerPleaseWait;

    private AVLoadingIndicatorView avloadingIndicatorView;

    private RecyclerView recyclerViewChat;
    private LinearLayout linearHomeRetry;
    private TextView txtNoDataFound;
    private Button btnRetry;
    private RelativeLayout relativeParent;
    private ImageView imgSend;
    private ImageView imgRefresh;
    private EditText edtMessage;
    private CircleImageView imgVendor;
    private TextView txtVendorName;
    /**
     * Null until the first non-empty list arrives or the first message is sent; setupChatAdapter
     * and addChatMessage create it, and scrollToBottom relies on it being set.
     */
    private ChatAdapter adapter;

    /**
     * These defaults hold only until onCreate; afterwards -1 marks an intent without a vendor id,
     * and the two strings become null when their extras are absent.
     */
    private int vendorId = -1;
    private String vendorAvatar = "", vendorName = "";

    /**
     * Intent extra keys the launching code must use; onCreate reads them from the host activity's
     * intent, not from fragment arguments.
     */
    public static final String VENDOR_ID = "com.symevik.gomall.fragment.VENDOR_ID";
    public static final String VENDOR_AVATAR = "com.symevik.gomall.fragment.VENDOR_AVATAR";
    public static final String VENDOR_NAME = "com.symevik.gomall.fragment.VENDOR_NAME";

    /**
     * The pending outgoing message, built in onClick while the send is in flight and appended to
     * the list by handleFileSuccessResponse.
     */
    private ChatMessageResponse chatMessageResponseTemp;

    public ChatFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read from the activity intent, so the vendor comes from whatever started the host
        // activity; getIntExtra falls back to -1 when the extra is missing.
        vendorId = getActivity().getIntent().getIntExtra(VENDOR_ID, -1);
        vendorAvatar = getActivity().getIntent().getStringExtra(VENDOR_AVATAR);
        vendorName = getActivity().getIntent().getStringExtra(VENDOR_NAME);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.fragment_chat, container, false);
        initializeViews(convertView);
        return convertView;
    }

    /**
     * Binds views and builds the helpers before the first fetch, which is why the controller,
     * utils and locale are all set before callGetChatMessages runs further down.
     */
    private void initializeViews(View convertView) {
        recyclerViewChat = convertView.findViewById(R.id.recyclerViewChat);
        recyclerViewChat.setLayoutManager(new LinearLayoutManager(getActivity()));
        avloadingIndicatorView = convertView.findViewById(R.id.avloadingIndicatorView);
        linearHomeRetry = convertView.findViewById(R.id.linearHomeRetry);
        txtNoDataFound = convertView.findViewById(R.id.txtNoDataFound);
        btnRetry = convertView.findViewById(R.id.btnRetry);
        relativeParent = convertView.findViewById(R.id.relativeParent);
        imgSend = convertView.findViewById(R.id.imgSend);
        imgSend.setOnClickListener(this);
        edtMessage = convertView.findViewById(R.id.edtMessage);
        imgVendor = convertView.findViewById(R.id.imgVendor);
        imgRefresh = convertView.findViewById(R.id.imgRefresh);
        imgRefresh.setOnClickListener(this);
        txtVendorName = convertView.findViewById(R.id.txtVendorName);

        progressCustomDialogControllerPleaseWait = new ProgressCustomDialogController(getActivity(), R.string.please_wait);
        imageLoadingController = new ImageLoadingController(getActivity());
        utils = new Utils(getActivity());
        // HomeController gets this fragment as its INetworkList listener, so list results come
        // back through onResponseList, onErrorList, onNullListResponse or onFailureList.
        AccessToken accessToken = new AccessToken("Bearer", SessionManager.get(getActivity()).getAccessToken());
        homeController = new HomeController(this, accessToken);
        snackUtil = new SnackUtil(getActivity());

        isArabic = SessionManager.get(getActivity()).isArabic();

        if (isArabic)
            locale = "ar";
        else
            locale = "en";

        imageLoadingController.loadProfileImage(imgVendor, vendorAvatar);

        if (vendorName != null)
            txtVendorName.setText(vendorName);

        // The fetch starts only when onLoadDataInitialize returns true; otherwise the list stays
        // unloaded until retry or refresh.
        if (utils.onLoadDataInitialize(recyclerViewChat, avloadingIndicatorView, linearHomeRetry)) {
            homeController.callGetChatMessages(vendorId, pageIndex, recordsLimit, locale);
        }

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the first load and refresh, retry ignores the result of
                // onLoadDataInitialize and always refetches.
                utils.onLoadDataInitialize(recyclerViewChat, avloadingIndicatorView, linearHomeRetry);
                homeController.callGetChatMessages(vendorId, pageIndex, recordsLimit, locale);
            }
        });
    }

    /**
     * Replaces any existing adapter with one over the fetched list, so a refresh rebuilds the
     * thread instead of appending to it.
     */
    private void setupChatAdapter(List<ChatMessageResponse> _chatMessages) {
        adapter = new ChatAdapter(_chatMessages);
        recyclerViewChat.setAdapter(adapter);
    }

    /**
     * Appends one message. With no adapter yet, as when the history was empty, it starts a
     * one-item list; otherwise it adds to the adapter's own list and announces the insert at the
     * new last index, e.g. a list of 3 becomes 4 and index 3 is notified.
     */
    private void addChatMessage(ChatMessageResponse _chatMessageResponse) {
        if (adapter == null) {
            List<ChatMessageResponse> _chatMessages = new ArrayList<>();
            _chatMessages.add(_chatMessageResponse);

            adapter = new ChatAdapter(_chatMessages);
            recyclerViewChat.setAdapter(adapter);
        } else {
            adapter.chatMessages.add(_chatMessageResponse);
            adapter.notifyItemInserted(adapter.chatMessages.size() - 1);
        }
    }

    /**
     * Uses itemCount - 1, so it needs a non-null adapter; both callers set or fill the adapter
     * just before calling it.
     */
    private void scrollToBottom() {
        recyclerViewChat.scrollToPosition(adapter.getItemCount() - 1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgSend: {
                try {
                    // Only a non-empty message goes out: an empty string stops here, but text made
                    // only of spaces passes. Without a connection a snackbar is shown and nothing
                    // is sent.
                    if (edtMessage.getText() != null) {
                        String chatMessage = edtMessage.getText().toString();
                        if (chatMessage != null && !chatMessage.equals("")) {
                            if (!utils.isInternetAvailable()) {
                                snackUtil.showSnackBarLongTime(imgSend, R.string.please_check_internet_connection);
                            } else {
                                // The keyboard is hidden only while the no-data text is showing,
                                // that is while the thread is still empty.
                                if (txtNoDataFound.getVisibility() == View.VISIBLE) {
                                    utils.hideSoftKeyboard(edtMessage);
                                }

                                // Shown before the call; each send callback path, including
                                // network failure, hides it again.
                                progressCustomDialogControllerPleaseWait.showDialog();

                                ChatMessageRequest request = new ChatMessageRequest();
                                request.setMsg(edtMessage.getText().toString());
                                request.setVendorId(vendorId);

                                callSendMessageAPI(request);

                                // Built after enqueue yet before any reply is handled, because
                                // Retrofit on Android delivers callbacks on the main thread, which
                                // is busy running this click handler. Sender "user" makes the
                                // adapter draw it as the user's own bubble.
                                chatMessageResponseTemp = new ChatMessageResponse();
                                chatMessageResponseTemp.setMsg(edtMessage.getText().toString());
                                chatMessageResponseTemp.setSender("user");
                                chatMessageResponseTemp.setName("");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;

            case R.id.imgRefresh: {
                if (!utils.isInternetAvailable()) {
                    snackUtil.showSnackBarLongTime(imgSend, R.string.please_check_internet_connection);
                } else {
                    utils.hideSoftKeyboard(edtMessage);
                    txtNoDataFound.setVisibility(View.GONE);

                    // The Handler is created on the main thread here, so the reload runs on it 25
                    // ms later, after this handler has already hidden the keyboard and the no-data
                    // text.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (utils.onLoadDataInitialize(recyclerViewChat, avloadingIndicatorView, linearHomeRetry)) {
                                homeController.callGetChatMessages(vendorId, pageIndex, recordsLimit, locale);
                            }
                        }
                    }, 25);
                }
            }
            break;
        }
    }

    @Override
    public void onResponseList(Response<APIListResponse<ChatMessageResponse>> response) {
        // Callbacks can arrive after the fragment has left its activity; getActivity() is then
        // null and the views are not touched.
        if (getActivity() == null) {
            return;
        }

        APIListResponse<ChatMessageResponse> apiListResponse = response.body();
        List<ChatMessageResponse> chatMessages = apiListResponse.getResponse();
        // A null list and an empty list are handled alike: the empty state plus the no-data text.
        if (chatMessages == null) {
            utils.onEmptyData(recyclerViewChat, avloadingIndicatorView, linearHomeRetry);
            txtNoDataFound.setVisibility(View.VISIBLE);
        } else if (chatMessages.size() == 0) {
            utils.onEmptyData(recyclerViewChat, avloadingIndicatorView, linearHomeRetry);
            txtNoDataFound.setVisibility(View.VISIBLE);
        } else {
            txtNoDataFound.setVisibility(View.GONE);
            utils.onDataReceived(recyclerViewChat, avloadingIndicatorView, linearHomeRetry);

            setupChatAdapter(chatMessages);
            scrollToBottom();
        }
    }

    @Override
    public void onErrorList(Response<APIListResponse<ChatMessageResponse>> response) {
        if (getActivity() == null) {
            return;
        }

        // The first server message is shown in the retry area; if it contains the un_auth string
        // after lower-casing, the user also gets the unauthorized toast and is logged out,
        // otherwise that message is toasted as is.
        APIResponse<ChatMessageResponse> apiListErrorResponse = homeController.parseError(response);
        ErrorResponse errorResponse = apiListErrorResponse.getErrorResponse();
        utils.onErrorReceived(recyclerViewChat, avloadingIndicatorView, linearHomeRetry, String.valueOf(errorResponse.getMessage().get(0)));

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
    public void onNullListResponse() {
        if (getActivity() == null) {
            return;
        }

        utils.onErrorReceived(recyclerViewChat, avloadingIndicatorView, linearHomeRetry, utils.getStringFromResourceId(R.string.response_null));
    }

    @Override
    public void onFailureList(Throwable throwable) {
        if (getActivity() == null) {
            return;
        }

        // The failure text depends on the connection state when the callback runs, not on the
        // throwable.
        if (!utils.isInternetAvailable()) {
            utils.onErrorReceived(recyclerViewChat, avloadingIndicatorView, linearHomeRetry, utils.getStringFromResourceId(R.string.please_check_internet_connection));
        } else {
            utils.onErrorReceived(recyclerViewChat, avloadingIndicatorView, linearHomeRetry, utils.getStringFromResourceId(R.string.something_went_wrong));
        }

        throwable.printStackTrace();
    }

    /**
     * Renders messages in two bubble layouts chosen per row by sender. It holds the list it is
     * given, so addChatMessage grows that same list.
     */
    private class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater inflater;
        private List<ChatMessageResponse> chatMessages;
        /**
         * RecyclerView view types; the values only need to differ from each other.
         */
        private static final int MESSAGE_MINE = 25;
        private static final int MESSAGE_OTHER = 26;

        public ChatAdapter(List<ChatMessageResponse> _chatMessages) {
            inflater = LayoutInflater.from(getActivity());
            chatMessages = _chatMessages;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates the mine layout first as a fallback, then picks the layout by type;
            // getItemViewType returns only these two values.
            View view = inflater.inflate(R.layout.message_item_mine, parent, false);
            if (viewType == MESSAGE_MINE) {
                view = inflater.inflate(R.layout.message_item_mine, parent, false);
            } else if (viewType == MESSAGE_OTHER) {
                view = inflater.inflate(R.layout.message_item_other, parent, false);
            }

            return new ChatViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ChatMessageResponse chatMessage = chatMessages.get(position);

            // Only the message text is bound; the holder's image and prescription views are looked
            // up but left as the layout defines them.
            if (holder instanceof ChatViewHolder) {
                ChatViewHolder chatViewHolder = (ChatViewHolder) holder;
                chatViewHolder.txtMessage.setText(chatMessage.getMsg());
            }
        }

        @Override
        public int getItemCount() {
            return chatMessages.size();
        }

        @Override
        public int getItemViewType(int position) {
            ChatMessageResponse chatMessage = chatMessages.get(position);

            // Only sender "user" counts as the user's own; "vendor" and any other value fall to
            // MESSAGE_OTHER.
            if (chatMessage.getSender().equals("user")) {
                return MESSAGE_MINE;
            } else if (chatMessage.getSender().equals("vendor")) {
                return MESSAGE_OTHER;
            } else {
                return MESSAGE_OTHER;
            }
        }

        private class ChatViewHolder extends RecyclerView.ViewHolder {
            private TextView txtMessage;
            private ImageView imgMessage;
            private TextView txtMessagePrescription;
            private ImageView imgMessagePrescription;

            public ChatViewHolder(View itemView) {
                super(itemView);

                // findViewById returns null for ids a layout lacks, so these fields may be null
                // depending on which bubble layout was inflated.
                txtMessage = itemView.findViewById(R.id.txtMessage);
                imgMessage = itemView.findViewById(R.id.imgMessage);
                txtMessagePrescription = itemView.findViewById(R.id.txtMessagePrescription);
                imgMessagePrescription = itemView.findViewById(R.id.imgMessagePrescription);
            }
        }
    }

    /**
     * Sends one message outside HomeController, with a fresh bearer token read from the session. A
     * null response or null body goes to handleFileNullResponse, a non-2xx code or a body whose
     * status is false goes to handleFileErrorResponse, and only a true status reaches
     * handleFileSuccessResponse.
     */
    public void callSendMessageAPI(ChatMessageRequest _chatMessageRequest) {
        AccessToken accessToken = new AccessToken("Bearer", SessionManager.get(getActivity()).getAccessToken());
        RestClient.get(accessToken)
                .getApiService()
                .sendChatMessage(_chatMessageRequest, locale)
                .enqueue(new Callback<APIResponse<CartResponse>>() {
                    @Override
                    public void onResponse(Call<APIResponse<CartResponse>> call, Response<APIResponse<CartResponse>> response) {
                        if (response == null) {
                            handleFileNullResponse();
                            return;
                        }

                        if (!response.isSuccessful()) {
                            handleFileErrorResponse(response);
                        } else {
                            if (response.body() == null) {
                                handleFileNullResponse();
                                return;
                            }

                            if (response.body().getStatus()) {
                                handleFileSuccessResponse(response);
                            } else {
                                handleFileErrorResponse(response);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<APIResponse<CartResponse>> call, Throwable throwable) {
                        // On network failure only the dialog is hidden; the text stays in the
                        // input field.
                        progressCustomDialogControllerPleaseWait.hideDialog();
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Switches the list to its data state, appends the pending message, scrolls to it and clears
     * the input, in that order so the appended row is the one scrolled to.
     */
    private void handleFileSuccessResponse(Response<APIResponse<CartResponse>> _response) {
        if (getActivity() == null)
            return;

        progressCustomDialogControllerPleaseWait.hideDialog();
        utils.onDataReceived(recyclerViewChat, avloadingIndicatorView, linearHomeRetry);
        txtNoDataFound.setVisibility(View.GONE);
        addChatMessage(chatMessageResponseTemp);
        scrollToBottom();
        edtMessage.setText("");
    }

    /**
     * Only closes the dialog; the typed text and the pending message are left as they were.
     */
    private void handleFileErrorResponse(Response<APIResponse<CartResponse>> _response) {
        if (getActivity() == null)
            return;

        progressCustomDialogControllerPleaseWait.hideDialog();
    }

    /**
     * A reply without a body is treated like an error: the dialog closes and nothing is appended.
     */
    private void handleFileNullResponse() {
        if (getActivity() == null)
            return;

        progressCustomDialogControllerPleaseWait.hideDialog();
    }

    /**
     * Turns a failed response's error body into an APIResponse using Retrofit's converter for that
     * class; if reading or parsing throws IOException, an empty APIResponse is returned instead of
     * null.
     */
    public APIResponse<CartResponse> parseImageError(Response<?> response) {
        AccessToken accessToken = new AccessToken("Bearer", SessionManager.get(getActivity()).getAccessToken());
        RestClient restClient = RestClient.get(accessToken);

        Converter<ResponseBody, APIResponse> converter = restClient.getRetrofit().responseBodyConverter(APIResponse.class, new Annotation[0]);
        APIResponse<CartResponse> apiErrorResponse;

        try {
            apiErrorResponse = converter.convert(RestClient.errorBody(response));
        } catch (IOException e) {
            apiErrorResponse = new APIResponse<>();
        }

        return apiErrorResponse;
    }

}
