/*
 * Shows a swipeable set of images, with a dot indicator, starting at a chosen index. The image
 * list and start position come from the hosting activity's Intent, not from fragment arguments.
 * initializeViews turns each image string into a FlowerImageFragment, hands that prebuilt list to
 * ViewPagerAdapter, binds the CircleIndicator, and then jumps to the start page. The toolbar's
 * home item closes the activity.
 */
package com.symevik.nazik.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.symevik.nazik.R;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

public class ImageSliderFragment extends Fragment {

    /**
     * Extra keys read from the activity's Intent, so the activity that starts the host must put
     * the list and index under these names.
     */
    public static final String KEY_IMAGES = "com.symevik.laki.fragment.KEY_IMAGES";

    public static final String KEY_IMAGE_POSITION = "com.symevik.laki.fragment.KEY_IMAGE_POSITION";

    ViewPager viewPager;
    CircleIndicator viewPagerIndicator;

    private ArrayList<String> images;

    private int position;

    ViewPagerAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onOptionsItemSelected to receive the home item.
        setHasOptionsMenu(true);
        images = getActivity().getIntent().getStringArrayListExtra(KEY_IMAGES);
        // With no index extra, the pager opens on the first image.
        position = getActivity().getIntent().getIntExtra(KEY_IMAGE_POSITION, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_slider, container, false);
        initializeViews(view);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The activity is finished, but the item is still passed to super, whose result is
            // returned.
            getActivity().finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initializeViews(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        viewPagerIndicator = (CircleIndicator) view.findViewById(R.id.viewPagerIndicator);

        ArrayList<Fragment> fragmentList = new ArrayList<>();

        for (String image : images) {
            fragmentList.add(FlowerImageFragment.newInstance(image));
        }
        // The pager uses the activity's fragment manager, and all page fragments are created up
        // front.
        adapter = new ViewPagerAdapter(getActivity().getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(adapter);
        viewPagerIndicator.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new DetailOnPageChangeListener());
        // The start page is set after the adapter, since the pager has no pages to select before
        // one is attached.
        viewPager.setCurrentItem(position);

    }

    /**
     * Serves the prebuilt fragment list by index; the page count is the list's size.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragmentList;

        public ViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }
    }

    /**
     * Records the most recently selected page index, which getCurrentPage returns. The value is 0
     * until onPageSelected first fires.
     */
    public class DetailOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        private int currentPage;
        private boolean isFromPage3 = false;

        @Override
        public void onPageSelected(int newPage) {
            this.currentPage = newPage;
        }

        public final int getCurrentPage() {
            return this.currentPage;
        }
    }

}
