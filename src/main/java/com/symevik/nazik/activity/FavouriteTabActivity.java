/*
 * Places a tab strip above a two-page pager inside SingleFragmentActivity's container. The pager's
 * adapter builds each page on demand from its position. Position 0 gives the products and services
 * list, and any other position gives the vendor list, with matching tab titles. setupWithViewPager
 * then creates the tabs from those titles and keeps the selected tab and the shown page in step.
 */
package com.symevik.nazik.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.symevik.nazik.R;
import com.symevik.nazik.fragment.FavouriteFragment;
import com.symevik.nazik.fragment.VendorFavouriteFragment;

/**
 * Favourites in two tabs: products and services (FavouriteFragment) and vendors
 * (VendorFavouriteFragment).
 */
public class FavouriteTabActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new FavouriteTabsFragment();
    }

    /**
     * The tab strip and pager; the two pages live in its child fragment manager.
     */
    public static class FavouriteTabsFragment extends Fragment {
        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.activity_favourite_tab, container, false);
            ViewPager viewPager = (ViewPager) view.findViewById(R.id.favouriteViewPager);
            // The pages are nested inside this fragment, so the adapter works with its child
            // fragment manager and not with the activity's.
            viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    if (position == 0)
                        return new FavouriteFragment();
                    return new VendorFavouriteFragment();
                }

                @Override
                public int getCount() {
                    // Fixed at two, so the only positions are 0 and 1, and every non-zero branch
                    // below means vendors.
                    return 2;
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    if (position == 0)
                        return "Products";
                    return "Vendors";
                }
            });
            TabLayout tabLayout = (TabLayout) view.findViewById(R.id.favouriteTabLayout);
            // Runs after setAdapter, so the two tabs are taken from the adapter's count and
            // getPageTitle.
            tabLayout.setupWithViewPager(viewPager);
            return view;
        }
    }
}
