/*
 * Loads remote URLs or drawable resources into image views with Glide, tied to the Context given
 * at construction, showing a placeholder while loading and fading the result in. The methods
 * differ only in the view type they accept, the disk cache strategy and the placeholder drawable.
 */
package com.symevik.nazik.controller;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.symevik.nazik.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ImageLoadingController {

    /**
     * Passed to Glide.with on every load, so the requests follow this context's lifecycle.
     */
    private Context context;

    public ImageLoadingController(Context context) {
        this.context=context;
    }

    public void loadImageDoctorList(CircleImageView imageView, String url){
        // RESULT caches the final, transformed image on disk rather than the downloaded original.
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.RESULT).
                placeholder(R.drawable.placeholder_category_item).animate(android.R.anim.fade_in).into(imageView);
    }

    public void loadImageForVendor(ImageView imageView, String url){
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.RESULT).
                placeholder(R.drawable.placeholder_category_item).animate(android.R.anim.fade_in).into(imageView);
    }

    public void loadImageRectangle(ImageView imageView, String url){
        // SOURCE caches the original downloaded data, unlike the other loaders, which cache the
        // transformed result.
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).
                placeholder(R.drawable.placeholder_category_item).animate(android.R.anim.fade_in).into(imageView);
    }

    public void loadImageCategory(ImageView imageView, String url){
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.RESULT).
                placeholder(R.drawable.placeholder_category_item).animate(android.R.anim.fade_in).into(imageView);
    }

    /**
     * This overload takes a drawable resource id instead of a URL, with the same caching and
     * placeholder.
     */
    public void loadImageCategory(ImageView imageView, int resId){
        Glide.with(context).load(resId).diskCacheStrategy(DiskCacheStrategy.RESULT).
                placeholder(R.drawable.placeholder_category_item).animate(android.R.anim.fade_in).into(imageView);
    }

    public void loadImageVendorCountryFlag(CircleImageView imageView, String url){
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.RESULT).
                placeholder(R.drawable.placeholder_category_item).animate(android.R.anim.fade_in).into(imageView);
    }

    public void loadProfileImage(CircleImageView imageView, String url){
        // Profile images use a different placeholder drawable from the other loaders.
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.RESULT).
                placeholder(R.drawable.dp).animate(android.R.anim.fade_in).into(imageView);
    }


}
