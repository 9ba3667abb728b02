/*
 * Shows a single image, given as a URL, in a TouchImageView. newInstance stores the URL in the
 * fragment's arguments, onCreate reads it back, and the view loads it once it is inflated.
 */
package com.symevik.nazik.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.symevik.nazik.R;
import com.symevik.nazik.controller.ImageLoadingController;
import com.symevik.nazik.util.TouchImageView;

public class FlowerImageFragment extends Fragment {
    private TouchImageView imgFlower;
    private FrameLayout frameParent;
    /**
     * The key under which newInstance stores the URL and onCreate reads it back.
     */
    private static final String KEY_IMAGE_URL = "com.symevik.riviera.KEY_IMAGE_URL";
    private String imageUrl;
    private ImageLoadingController imageLoadingController;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are expected to come from newInstance; a fragment created another way has
        // no arguments here.
        imageUrl = getArguments().getString(KEY_IMAGE_URL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_flower_image, container, false);
        initializeViews(view);
        return view;
    }

    private void initializeViews(View view) {
        imgFlower = view.findViewById(R.id.imgFlower);
        frameParent = view.findViewById(R.id.frameParent);
        imageLoadingController = new ImageLoadingController(getActivity());
        // Loading runs on each view creation, using the URL that onCreate read.
        imageLoadingController.loadImageRectangle(imgFlower, imageUrl);
    }

    /**
     * Keeping the URL in the arguments lets a recreated fragment read the same image URL again in
     * onCreate.
     */
    public static Fragment newInstance(String imageUrl) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_IMAGE_URL, imageUrl);
        FlowerImageFragment flowerImageFragment = new FlowerImageFragment();
        flowerImageFragment.setArguments(bundle);
        return flowerImageFragment;
    }
}
