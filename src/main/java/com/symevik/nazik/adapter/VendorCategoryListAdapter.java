/*
 * Shows a vendor's categories in a RecyclerView. A tap starts VendorProductListActivity with the
 * vendor id, the tapped category's id and its name as the screen title in the intent extras. Each
 * bind gives the row's holder a fresh ItemClickListener. The holder forwards its own click with
 * getAdapterPosition(), and the listener looks the category up again by that position. Pictures
 * load through one ImageLoadingController made in the constructor.
 */
package com.symevik.nazik.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.symevik.nazik.Interfaces.ItemClickListener;
import com.symevik.nazik.R;
import com.symevik.nazik.activity.SingleFragmentActivity;
import com.symevik.nazik.activity.VendorProductListActivity;
import com.symevik.nazik.controller.ImageLoadingController;
import com.symevik.nazik.fragment.VendorProductListFragment;
import com.symevik.nazik.rest.response.CategoryResponse;

import java.util.List;

/**
 * The categories a vendor sells in, each with its picture and name; a tap opens the vendor's
 * products of that category.
 */
public class VendorCategoryListAdapter extends RecyclerView.Adapter<VendorCategoryListAdapter.ViewHolder> {
    List<CategoryResponse> mCategoryList;
    ImageLoadingController mImageLoadingController;
    Context mContext;
    Activity mActivity;
    /**
     * Fixed at construction; the same vendor id goes into every intent this adapter starts.
     */
    int mVendorId;

    public VendorCategoryListAdapter(Context context, Activity activity, int vendorId, List<CategoryResponse> categories) {
        this.mContext = context;
        this.mActivity = activity;
        this.mVendorId = vendorId;
        this.mCategoryList = categories;
        // Made once and shared by every row's picture load.
        mImageLoadingController = new ImageLoadingController(mContext);
    }

    @Override
    public int getItemCount() {
        return mCategoryList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vendor_category, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        mImageLoadingController.loadImageCategory(holder.categoryImage, mCategoryList.get(position).getAvatar());
        holder.categoryName.setText(mCategoryList.get(position).getName());

        // Replaced on every bind, so a recycled row never opens the category it showed before.
        holder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {
                // Uses the position the holder reads at click time, not the bind's position, so
                // the tap follows later moves in the list.
                Intent intent = new Intent(mContext, VendorProductListActivity.class);
                intent.putExtra(VendorProductListFragment.VENDOR_ID, mVendorId);
                // The keys are constants of VendorProductListFragment and SingleFragmentActivity,
                // so whatever reads these extras must use the same constants.
                intent.putExtra(VendorProductListFragment.CATEGORY_ID, mCategoryList.get(position).getId());
                intent.putExtra(SingleFragmentActivity.SCREEN_TITLE, mCategoryList.get(position).getName());
                mActivity.startActivity(intent);
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView categoryImage;
        private TextView categoryName;
        private ItemClickListener clickListener;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            categoryImage = (ImageView) itemView.findViewById(R.id.vendor_category_image);
            categoryName = (TextView) itemView.findViewById(R.id.vendor_category_name);
        }

        public void setClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View view) {
            // isLongClick is always false because only a plain click listener is registered on the
            // row.
            clickListener.onClick(view, getAdapterPosition(), false);
        }
    }
}
