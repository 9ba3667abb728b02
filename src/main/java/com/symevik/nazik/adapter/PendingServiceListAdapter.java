/*
 * Shows pending services as cards and lets the user cancel one. A cancel tap stores the row's
 * adapter position in mCanelPosition, asks mUserProfileController to remove that order and shows a
 * progress dialog. The controller reports back through this adapter's INetwork callbacks, and
 * onResponse removes the remembered row from both the list and the view. mCanelPosition is the
 * only link between a tap and its reply, so a second cancel before the first reply overwrites it.
 * The other callbacks only hide the dialog, and onError also shows the server message or logs out.
 */
package com.symevik.nazik.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.symevik.nazik.Interfaces.ItemClickListener;
import com.symevik.nazik.R;
import com.symevik.nazik.controller.ImageLoadingController;
import com.symevik.nazik.controller.ProgressCustomDialogController;
import com.symevik.nazik.controller.UserProfileController;
import com.symevik.nazik.rest.INetwork;
import com.symevik.nazik.rest.request.AccessToken;
import com.symevik.nazik.rest.response.APIResponse;
import com.symevik.nazik.rest.response.Service;
import com.symevik.nazik.util.SessionManager;
import com.symevik.nazik.util.ToastUtil;
import com.symevik.nazik.util.Utils;

import java.util.List;

import retrofit2.Response;

public class PendingServiceListAdapter extends RecyclerView.Adapter<PendingServiceListAdapter.ViewHolder>implements INetwork<Object> {


    /**
     * Adapter position of the row whose cancel request is in flight; it is -1 until the first
     * cancel tap, and onResponse removes exactly this index.
     */
    int mCanelPosition = -1;
    /**
     * The list passed to the constructor is held by reference, not copied, so removals in
     * onResponse also change the caller's list.
     */
    List<Service> mServiceList;
    ImageLoadingController mImageLoadingController;
    Context mContext;
    Utils mUtil;
    Activity mActivity;
    private ProgressCustomDialogController progressCustomDialogController;
    UserProfileController mUserProfileController;

    public PendingServiceListAdapter(Context context, Activity activity, List<Service> services) {
        this.mContext = context;
        this.mActivity = activity;
        this.mServiceList = services;
        mImageLoadingController = new ImageLoadingController(mContext);
        mUtil = new Utils(mContext);
        // The access token is read from the session once, here, and handed to the controller
        // together with this adapter as its callback target.
        AccessToken mAccessToken = new AccessToken("Bearer", SessionManager.get(mActivity).getAccessToken());

        progressCustomDialogController = new ProgressCustomDialogController(mActivity,R.string.please_wait);
        mUserProfileController = new UserProfileController<Object>(this, mAccessToken);


    }


    /**
     * Any successful reply counts as confirmation of the cancel. The stored row is removed from
     * the data, the RecyclerView is told about the removal, and only then is the dialog hidden; an
     * exception in the removal is logged instead.
     */
    @Override
    public void onResponse(Response<APIResponse<Object>> response) {
        try {
            mServiceList.remove(mCanelPosition);
            notifyItemRemoved(mCanelPosition);
            progressCustomDialogController.hideDialog();
        } catch (Exception e) {
            Log.d("PendigservcListAd", "onResp Progress customDialog");
        }
    }

    @Override
    public void onError(Response<APIResponse<Object>> response) {
        try {
            progressCustomDialogController.hideDialog();
            // The first message of the parsed error body decides the outcome. If its lowercased
            // text contains the un_auth string, a fixed unauthorized toast is shown and the
            // session is logged out; otherwise the message itself is toasted. Any parsing failure
            // falls to the catch and is only logged, after the dialog has already been hidden.
            String message = mUserProfileController.parseError(response).getErrorResponse().getMessage().get(0);
            ToastUtil toastUtil = new ToastUtil(mActivity);
            if (message.toLowerCase().contains(mContext.getResources().getString(R.string.un_auth))) {
                toastUtil.showToastLongTime(R.string.unauthorized_request);
                SessionManager.get(mActivity).logoutUser();
            } else {
                toastUtil.showToastLongTime(message);
            }
        } catch (Exception e) {
            Log.d("PendigservcListAd:", e.toString());
        }
    }

    /**
     * A null body only hides the dialog; the row stays in the list.
     */
    @Override
    public void onNullResponse() {
        try {
            progressCustomDialogController.hideDialog();
        } catch (Exception e) {
            Log.d("PendigservcListAd", "onResp Progress customDialog");
        }
    }

    /**
     * A transport failure also only hides the dialog, leaving the row in place.
     */
    @Override
    public void onFailure(Throwable t) {
        try {
            progressCustomDialogController.hideDialog();
        } catch (Exception e) {
            Log.d("PendigservcListAd", "onResp Progress customDialog");
        }
    }


    @Override
    public int getItemCount() {
        return mServiceList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pending_service, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The price is multiplied by the session's current exchange rate before formatting. For
        // example, a price of 10 at rate 3.5 becomes 35.0, shown after the session currency code
        // and a space.
        double price=mServiceList.get(position).getPrice() *SessionManager.get(mContext).getCurrentExchangeRate();
         holder.serviceAmount.setText(SessionManager.get(mContext).getCurrencyCode() +" "+ mUtil.formatDouble(price));
        // The timestamp from getDate() is narrowed to int with intValue() and formatted as day,
        // short month name and four-digit year.
        holder.serviceDate.setText(mUtil.getDateInStringByTimestamp(mServiceList.get(position).getDate().intValue(), "dd MMM yyyy"));

        holder.serviceName.setText(mServiceList.get(position).getName());
        holder.serviceDesc.setText(mServiceList.get(position).getDescription());

        mImageLoadingController.loadImageCategory(holder.serviceImage, mServiceList.get(position).getAvatar());


        // Both branches set visibility because a recycled holder may still carry the other state
        // from an earlier row.
        if (mServiceList.get(position).getCod()) {

            holder.txtCOD.setVisibility(View.VISIBLE);

        } else {

            holder.txtCOD.setVisibility(View.GONE);
        }

        holder.serviceCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time with getAdapterPosition() rather than taken
                // from the bound position, so it still matches the row after earlier rows have
                // been removed.
                mCanelPosition = holder.getAdapterPosition();

                mUserProfileController.removeServiceFromUserProfile(mServiceList.get(mCanelPosition).getOrderId());
                progressCustomDialogController.showDialog();
            }
        });
        // A no-op listener is set so that the holder's whole-row onClick has something to call;
        // row taps outside the cancel button do nothing.
        holder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {

            }
        });
    }

    /**
     * Caches the row's views once per inflated item and routes whole-row taps to the listener set
     * in onBindViewHolder; the cancel button gets its own listener there.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ItemClickListener clickListener;
        ImageView serviceImage;
        TextView serviceName, serviceDesc, serviceDate, serviceAmount,txtCOD;
        Button serviceCancelBtn;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            serviceImage = (ImageView) itemView.findViewById(R.id.pending_service_image);
            serviceName = (TextView) itemView.findViewById(R.id.pending_service_name);
            serviceDesc = (TextView) itemView.findViewById(R.id.pending_service_status);
            serviceDate = (TextView) itemView.findViewById(R.id.pending_service_date);
            serviceAmount = (TextView) itemView.findViewById(R.id.pending_service_amount);
            txtCOD = (TextView) itemView.findViewById(R.id.txtCOD);
            serviceCancelBtn = (Button) itemView.findViewById(R.id.pending_service_cancel);
        }


        public void setClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View v) {
            // Relies on setClickListener having run during binding; the current position is looked
            // up at tap time.
            clickListener.onClick(v, getPosition(), false);
        }
    }
}
