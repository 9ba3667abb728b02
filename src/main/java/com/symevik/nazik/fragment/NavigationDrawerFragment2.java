/*
 * Builds the side-menu fragment that lists app sections and opens the matching activity when a row
 * is tapped. onCreateView picks one of two layouts by the session's login state and wires every
 * row to onClick, and onResume then shows or hides rows and their paired views for that state.
 * Each tap closes the host's drawer, waits 180 ms on a Handler, records the row's index in the
 * static drawerPosition and starts the target screen, mostly through createBackStack.
 * onDestroyView clears the Handler so no queued launch runs after the view is gone.
 */
package com.symevik.nazik.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.TaskStackBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.symevik.nazik.R;
import com.symevik.nazik.activity.CartFirstActivity;
import com.symevik.nazik.activity.CategoryActivity;
import com.symevik.nazik.activity.ContactUs2Activity;
import com.symevik.nazik.activity.FAQActivity;
import com.symevik.nazik.activity.FavouriteTabActivity;
import com.symevik.nazik.activity.NotificationActivity;
import com.symevik.nazik.activity.ProfileActivity;
import com.symevik.nazik.activity.PromotionActivity;
import com.symevik.nazik.activity.SearchActivity;
import com.symevik.nazik.activity.SettingsActivity;
import com.symevik.nazik.activity.SignUpActivity;
import com.symevik.nazik.activity.SingleFragmentActivity;
import com.symevik.nazik.activity.StoresActivity;
import com.symevik.nazik.util.SessionManager;

public class NavigationDrawerFragment2 extends Fragment implements
		View.OnClickListener {

	/**
	 * Tappable rows; each gets this fragment as its click listener in initializeViews, and onClick
	 * tells them apart by view id.
	 */
	private LinearLayout linearSignUp, linearPromotions, linearSearch,
			linearCategories, linearMyProfile, linearNotifications, linearFAQ,
			linearContactUs, linearFavourite, linearMyCart, linearSettings, linearStores;

	/**
	 * Views paired one-to-one with the rows above; onResume always gives each the same visibility
	 * as its row, so a row and its view must be changed together.
	 */
	private View viewSignUp, viewPromotions, viewSearch, viewCategories,
			viewMyProfile, viewNotifications, viewFAQ, viewContactUs,
			viewFavourite, viewMyCart, viewStores, viewSettings;

	/**
	 * Queues the delayed launches from onClick; it is created in initializeViews on the thread
	 * running onCreateView, the main thread, so its runnables run there.
	 */
	private Handler handler;

	/**
	 * Index of the last row chosen, from 0 for sign-up to 11 for settings. It is static, so it
	 * outlives this fragment and is shared by every instance; it starts at 3, the index search
	 * uses.
	 */
	public static int drawerPosition = 3;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v ; 
		// The layout is picked once per view creation; if the login state changes later, onResume
		// adjusts row visibility but the inflated layout stays the same.
		if (SessionManager.get(getActivity()).isLoggedIn())
			v = inflater.inflate(R.layout.fragment_navigation_drawer_fragment2,
					container, false);
		else
			v = inflater.inflate(
					R.layout.fragment_navigation_drawer_fragment2_without_login, container, false);
		initializeViews(v);
		return v;

	}

	/**
	 * Looks up every row and paired view by id and casts rows to LinearLayout, so both layouts
	 * must contain all these ids or a lookup returns null and the listener call fails.
	 */
	private void initializeViews(View view) {
		linearSignUp = (LinearLayout) view.findViewById(R.id.linearSignUp);
		linearSignUp.setOnClickListener(this);

		linearPromotions = (LinearLayout) view
				.findViewById(R.id.linearPromotions);
		linearPromotions.setOnClickListener(this);

		linearSearch = (LinearLayout) view.findViewById(R.id.linearSearch);
		linearSearch.setOnClickListener(this);

		linearCategories = (LinearLayout) view
				.findViewById(R.id.linearCategories);
		linearCategories.setOnClickListener(this);

		linearMyProfile = (LinearLayout) view
				.findViewById(R.id.linearMyProfile);
		linearMyProfile.setOnClickListener(this);

		linearNotifications = (LinearLayout) view
				.findViewById(R.id.linearNotifications);
		linearNotifications.setOnClickListener(this);

		linearFAQ = (LinearLayout) view.findViewById(R.id.linearFAQ);
		linearFAQ.setOnClickListener(this);

		linearContactUs = (LinearLayout) view
				.findViewById(R.id.linearContactUs);
		linearContactUs.setOnClickListener(this);

		linearFavourite = (LinearLayout) view
				.findViewById(R.id.linearFavourite);
		linearFavourite.setOnClickListener(this);

		linearMyCart = (LinearLayout) view.findViewById(R.id.linearMyCart);
		linearMyCart.setOnClickListener(this);

		linearSettings = (LinearLayout) view.findViewById(R.id.linearSettings);
		linearSettings.setOnClickListener(this);
		
		linearStores = (LinearLayout) view.findViewById(R.id.linearStores);
		linearStores.setOnClickListener(this);

		viewSignUp = view.findViewById(R.id.viewSignUp);
		viewPromotions = view.findViewById(R.id.viewPromotions);
		viewSearch = view.findViewById(R.id.viewSearch);
		viewCategories = view.findViewById(R.id.viewCategories);
		viewMyProfile = view.findViewById(R.id.viewMyProfile);
		viewNotifications = view.findViewById(R.id.viewNotifications);
		viewFAQ = view.findViewById(R.id.viewFAQ);
		viewContactUs = view.findViewById(R.id.viewContactUs);
		viewFavourite = view.findViewById(R.id.viewFavourite);
		viewMyCart = view.findViewById(R.id.viewMyCart);
		viewStores = view.findViewById(R.id.viewStores);
		viewSettings = view.findViewById(R.id.viewSettings);
		handler = new Handler();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Passing null removes every queued callback and message at once, not just one row's
		// runnable.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so returning from sign-up or sign-out updates the menu without
		// re-inflating it. Any exception in this pass is printed and swallowed, leaving rows
		// already set before the failure as they are.
		try {
			if (SessionManager.get(getActivity()).isLoggedIn()) {
				// Logged in: only sign-up and its view are hidden; all eleven other rows are
				// shown.
				linearSignUp.setVisibility(View.GONE);
				viewSignUp.setVisibility(View.GONE);
				linearPromotions.setVisibility(View.VISIBLE);
				viewPromotions.setVisibility(View.VISIBLE);
				linearSearch.setVisibility(View.VISIBLE);
				viewSearch.setVisibility(View.VISIBLE);
				linearCategories.setVisibility(View.VISIBLE);
				viewCategories.setVisibility(View.VISIBLE);
				linearMyProfile.setVisibility(View.VISIBLE);
				viewMyProfile.setVisibility(View.VISIBLE);
				linearNotifications.setVisibility(View.VISIBLE);
				viewNotifications.setVisibility(View.VISIBLE);
				linearFAQ.setVisibility(View.VISIBLE);
				viewFAQ.setVisibility(View.VISIBLE);
				linearContactUs.setVisibility(View.VISIBLE);
				viewContactUs.setVisibility(View.VISIBLE);
				linearFavourite.setVisibility(View.VISIBLE);
				viewFavourite.setVisibility(View.VISIBLE);
				linearMyCart.setVisibility(View.VISIBLE);
				viewMyCart.setVisibility(View.VISIBLE);
				linearSettings.setVisibility(View.VISIBLE);
				viewSettings.setVisibility(View.VISIBLE);
				linearStores.setVisibility(View.VISIBLE);
				viewStores.setVisibility(View.VISIBLE);
			} else {
				// Logged out: profile, notifications, contact us, favourite and cart are hidden;
				// sign-up, promotions, search, categories, FAQ, settings and stores are shown.
				linearSignUp.setVisibility(View.VISIBLE);
				viewSignUp.setVisibility(View.VISIBLE);
				linearPromotions.setVisibility(View.VISIBLE);
				viewPromotions.setVisibility(View.VISIBLE);
				linearSearch.setVisibility(View.VISIBLE);
				viewSearch.setVisibility(View.VISIBLE);
				linearCategories.setVisibility(View.VISIBLE);
				viewCategories.setVisibility(View.VISIBLE);
				linearMyProfile.setVisibility(View.GONE);
				viewMyProfile.setVisibility(View.GONE);
				linearNotifications.setVisibility(View.GONE);
				viewNotifications.setVisibility(View.GONE);
				linearFAQ.setVisibility(View.VISIBLE);
				viewFAQ.setVisibility(View.VISIBLE);
				linearContactUs.setVisibility(View.GONE);
				viewContactUs.setVisibility(View.GONE);
				linearFavourite.setVisibility(View.GONE);
				viewFavourite.setVisibility(View.GONE);
				linearMyCart.setVisibility(View.GONE);
				viewMyCart.setVisibility(View.GONE);	
				linearSettings.setVisibility(View.VISIBLE);
				viewSettings.setVisibility(View.VISIBLE);
				linearStores.setVisibility(View.VISIBLE);
				viewStores.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Every case follows one pattern: close the drawer if the host is a
		// SingleFragmentActivity, then post a runnable for 180 ms later. With another host the
		// drawer is left as is but the screen still opens. Ids not listed here do nothing.
		switch (v.getId()) {
		case R.id.linearCategories:
			if (getActivity() instanceof SingleFragmentActivity)
				((SingleFragmentActivity) getActivity()).closeDrawer();
			// The 180 ms delay lets the drawer close before the new screen starts. The runnable
			// calls getActivity(), so onDestroyView removes it if the view goes within that delay.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {

					// The index is stored when the delayed launch runs, not at tap time, so a tap
					// whose runnable is removed by onDestroyView leaves the previous index in
					// place.
					setDrawerPosition(4);
					Intent intent = new Intent(getActivity(),
							CategoryActivity.class);
					// Categories is the one row that skips createBackStack; these two flags start
					// CategoryActivity as the root of a fresh task, clearing every activity
					// already in it, so no earlier screen remains behind it.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);

				}
			}, 180);
			break;
		case R.id.linearContactUs:
			if (getActivity() instanceof SingleFragmentActivity)
				((SingleFragmentActivity) getActivity()).closeDrawer();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Each row has its own fixed index, 0 to 11 with none repeated; contact us is
					// 8, between FAQ at 7 and favourite at 9.
					setDrawerPosition(8);
					Intent intent = new Intent(getActivity(),
							ContactUs2Activity.class);
					
					createBackStack(intent);

				}
			}, 180);
			break;
		case R.id.linearFAQ:
			if (getActivity() instanceof SingleFragmentActivity)
				((SingleFragmentActivity) getActivity()).closeDrawer();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setDrawerPosition(7);
					Intent intent = new Intent(getActivity(), FAQActivity.class);
					
					createBackStack(intent);

				}
			}, 180);
			break;
		case R.id.linearFavourite:
			if (getActivity() instanceof SingleFragmentActivity)
				((SingleFragmentActivity) getActivity()).closeDrawer();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setDrawerPosition(9);
					Intent intent = new Intent(getActivity(),
							FavouriteTabActivity.class);
					
					createBackStack(intent);
				}
			}, 180);
			break;
		case R.id.linearMyCart:
			if (getActivity() instanceof SingleFragmentActivity)
				((SingleFragmentActivity) getActivity()).closeDrawer();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setDrawerPosition(10);
					Intent intent = new Intent(getActivity(),
							CartFirstActivity.class);
					
					createBackStack(intent);

				}
			}, 180);
			break;
		case R.id.linearMyProfile:
			if (getActivity() instanceof SingleFragmentActivity)
				((SingleFragmentActivity) getActivity()).closeDrawer();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setDrawerPosition(5);
					Intent intent = new Intent(getActivity(),
							ProfileActivity.class);
					
					createBackStack(intent);

				}
			}, 180);
			break;
		case R.id.linearNotifications:
			if (getActivity() instanceof SingleFragmentActivity)
				((SingleFragmentActivity) getActivity()).closeDrawer();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setDrawerPosition(6);
					Intent intent = new Intent(getActivity(),
							NotificationActivity.class);
					
					createBackStack(intent);

				}
			}, 180);
			break;
		case R.id.linearPromotions:
			if (getActivity() instanceof SingleFragmentActivity)
				((SingleFragmentActivity) getActivity()).closeDrawer();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setDrawerPosition(1);
					Intent intent = new Intent(getActivity(),
							PromotionActivity.class);
					
					createBackStack(intent);

				}
			}, 180);
			break;
		case R.id.linearSearch:
			if (getActivity() instanceof SingleFragmentActivity)
				((SingleFragmentActivity) getActivity()).closeDrawer();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setDrawerPosition(3);
					Intent intent = new Intent(getActivity(),
							SearchActivity.class);
					
					createBackStack(intent);
				}
			}, 180);
			break;
		
		case R.id.linearSettings:
			if (getActivity() instanceof SingleFragmentActivity)
				((SingleFragmentActivity) getActivity()).closeDrawer();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setDrawerPosition(11);
					Intent intent = new Intent(getActivity(),
							SettingsActivity.class);
					
					createBackStack(intent);
				}
			}, 180);
			break;	
			
		case R.id.linearSignUp:
			if (getActivity() instanceof SingleFragmentActivity)
				((SingleFragmentActivity) getActivity()).closeDrawer();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setDrawerPosition(0);
					Intent intent = new Intent(getActivity(),
							SignUpActivity.class);
					// The key string must match the one SignUpActivity reads; a launch from the
					// drawer always passes false under it.
					intent.putExtra("com.symevik.gomall.IS_FROM_SPLASH", false);
					createBackStack(intent);
				}
			}, 180);
			break;
		case R.id.linearStores:
			if (getActivity() instanceof SingleFragmentActivity)
				((SingleFragmentActivity) getActivity()).closeDrawer();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setDrawerPosition(2);
					Intent intent = new Intent(getActivity(),
							StoresActivity.class);
					// As with sign-up, the key must match what StoresActivity reads, and the
					// drawer always passes false.
					intent.putExtra("com.symevik.gomall.IS_FROM_SEARCH", false);
					createBackStack(intent);
				}
			}, 180);
			break;	
		}
	}

	/**
	 * Writes the shared static field, so the value stays readable through drawerPosition after
	 * this fragment and its activity are gone.
	 */
	private void setDrawerPosition(int position) {
		drawerPosition = position;
	}

	private void createBackStack(Intent intent) {
		// From API 16, addNextIntentWithParentStack puts the target's declared parent activities
		// ahead of it, and startActivities launches them together, so Back from the target walks
		// up its parent chain.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			TaskStackBuilder builder = TaskStackBuilder.create(getActivity());
			builder.addNextIntentWithParentStack(intent);
			builder.startActivities();
		} else {
			// Before API 16 the target starts alone and the current activity finishes, so Back
			// from the target does not return to the screen that held this drawer.
			startActivity(intent);
			getActivity().finish();
		}
	}
}
