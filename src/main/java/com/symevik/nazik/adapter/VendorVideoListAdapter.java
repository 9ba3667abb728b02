/*
 * Shows each video address as text. A tap fires an ACTION_VIEW intent built by Uri.parse from the
 * same string, so an installed app that handles that address opens it. Each bind installs a fresh
 * ItemClickListener on the holder. The holder forwards clicks with the adapter position at click
 * time.
 */
package com.symevik.nazik.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symevik.nazik.Interfaces.ItemClickListener;
import com.symevik.nazik.R;

import java.util.List;

/**
 * The vendor's videos, one link per row; a tap opens the video in the app that handles its
 * address.
 */
public class VendorVideoListAdapter extends RecyclerView.Adapter<VendorVideoListAdapter.ViewHolder> {
    /**
     * Each entry is both the text shown and the address opened.
     */
    List<String> mVideoList;
    Context mContext;
    Activity mActivity;

    public VendorVideoListAdapter(Context context, Activity activity, List<String> videos) {
        this.mContext = context;
        this.mActivity = activity;
        this.mVideoList = videos;
    }

    @Override
    public int getItemCount() {
        return mVideoList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vendor_video, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.videoLink.setText(mVideoList.get(position));

        holder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {
                // Reads the string again by the position at click time, so the address opened is
                // the one in the row that was tapped.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mVideoList.get(position)));
                mActivity.startActivity(intent);
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView videoLink;
        private ItemClickListener clickListener;

        public ViewHolder(View itemView) {
            super(itemView);
            // The whole row is the click target, so a tap anywhere on it counts.
            itemView.setOnClickListener(this);
            videoLink = (TextView) itemView.findViewById(R.id.vendor_video_link);
        }

        public void setClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View view) {
            // isLongClick is always false since no long-click listener is registered.
            clickListener.onClick(view, getAdapterPosition(), false);
        }
    }
}
