/*
 * Supplies the profile screen's pager with two FragmentTabs pages, passing each page's position to
 * FragmentTabs.newInstance, and titles them from string resources.
 */
package com.symevik.nazik.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.symevik.nazik.R;
import com.symevik.nazik.fragment.FragmentTabs;

/**
 * The two tabs of the profile screen: confirmed orders (position 0) and pending services
 * (position 1), each a FragmentTabs page.
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {
    Context mContext;
    Activity mActivity;

    public TabsPagerAdapter(Context context, Activity activity, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.mContext = context;
        this.mActivity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        return FragmentTabs.newInstance(position);
    }

    @Override
    public int getCount() {
        // Must agree with getPageTitle, which titles every position other than 0 as the
        // pending-service tab.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return mContext.getString(R.string.ConfirmedOrder);
        }
        return mContext.getString(R.string.pending_service);
    }
}
