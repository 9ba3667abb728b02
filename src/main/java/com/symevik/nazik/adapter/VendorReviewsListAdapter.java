/*
 * Binds one review per row from the list given to the constructor. Each bind loads the reviewer's
 * avatar through a shared ImageLoadingController and sets the name, the star rating on a
 * RatingView and the text. Rows have no click handling. The list is read as it stands, so changes
 * to it show only after the owner notifies the adapter.
 */
package com.symevik.nazik.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.ornolfr.ratingview.RatingView;
import com.symevik.nazik.R;
import com.symevik.nazik.controller.ImageLoadingController;
import com.symevik.nazik.rest.response.ReviewResponse;

import java.util.List;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Reviews of a vendor, product or service: the reviewer's picture and name, the stars given and
 * the review text.
 */
public class VendorReviewsListAdapter extends RecyclerView.Adapter<VendorReviewsListAdapter.ViewHolder> {
    /**
     * Held by reference, not copied; getItemCount and onBindViewHolder read it directly.
     */
    List<ReviewResponse> mReviewList;
    ImageLoadingController mImageLoadingController;
    Context mContext;
    Activity mActivity;

    public VendorReviewsListAdapter(Context context, Activity activity, List<ReviewResponse> reviews) {
        this.mContext = context;
        this.mActivity = activity;
        this.mReviewList = reviews;
        // One controller serves every row's avatar load.
        mImageLoadingController = new ImageLoadingController(mContext);
    }

    @Override
    public int getItemCount() {
        return mReviewList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vendor_review, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ReviewResponse review = mReviewList.get(position);
        // Each bind sets the image, name, rating and text, so a recycled row's text, name and
        // rating are all replaced by the new review's.
        mImageLoadingController.loadProfileImage(holder.reviewerImage, review.getAvatar());
        holder.reviewerName.setText(review.getName());
        holder.reviewRating.setRating(review.getRating());
        holder.reviewText.setText(review.getReview());
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Found once in the constructor, so binds do not search the row's view tree again.
         */
        private CircleImageView reviewerImage;
        private TextView reviewerName, reviewText;
        private RatingView reviewRating;

        public ViewHolder(View itemView) {
            super(itemView);
            reviewerImage = (CircleImageView) itemView.findViewById(R.id.review_user_image);
            reviewerName = (TextView) itemView.findViewById(R.id.review_user_name);
            reviewRating = (RatingView) itemView.findViewById(R.id.review_rating);
            reviewText = (TextView) itemView.findViewById(R.id.review_text);
        }
    }
}
