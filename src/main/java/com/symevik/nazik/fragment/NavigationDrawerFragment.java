/*
 * Drives a side navigation menu: it inflates a fixed set of rows, shows or hides them by login
 * state, highlights the row for the current screen and opens the matching activity when a row is
 * tapped. The highlighted index lives in the static drawerPosition, so a value stored just before
 * navigating is read back when the next screen's drawer builds its view. Taps go through onClick,
 * which closes the host's drawer and posts a delayed runnable that updates the highlight and
 * starts the target, usually through createBackStack. Highlighting relies on each row holding its
 * icon as child 0 and its label as child 1.
 */
package com.symevik.nazik.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symevik.nazik.R;
import com.symevik.nazik.activity.CartFirstActivity;
import com.symevik.nazik.activity.CartSecondActivity;
import com.symevik.nazik.activity.CategoryActivity;
import com.symevik.nazik.activity.CategoryTypeActivity;
import com.symevik.nazik.activity.CategoryTypeSearchActivity;
import com.symevik.nazik.activity.NotificationActivity;
import com.symevik.nazik.activity.ProductsActivity;
import com.symevik.nazik.activity.ProfileActivity;
import com.symevik.nazik.activity.PromoDetailActivity;
import com.symevik.nazik.activity.PromotionActivity;
import com.symevik.nazik.activity.SearchActivity;
import com.symevik.nazik.activity.ServiceActivity;
import com.symevik.nazik.activity.SettingsActivity;
import com.symevik.nazik.activity.SignUpActivity;
import com.symevik.nazik.activity.SingleFragmentActivity;
import com.symevik.nazik.activity.VendorCityWiseActivity;
import com.symevik.nazik.activity.VendorProductListActivity;
import com.symevik.nazik.util.SessionManager;

public class NavigationDrawerFragment extends Fragment implements View.OnClickListener
{

	/**
	 * Tappable drawer rows; all but the FAQ row map to an index in setDrawerPosition: 0 sign-up, 1
	 * promotions, 2 search, 3 categories, 4 profile, 5 notifications, 6 cart, 7 settings.
	 */
	private LinearLayout linearSignUp, linearPromotions, linearSearch, linearCategories, linearMyProfile, linearNotifications, linearSettings, linearMyCart, linearFAQ;
	/**
	 * Views shown and hidden together with the row of the same suffix; settings has no such view,
	 * and viewFAQ's visibility is never changed here.
	 */
	private View viewSignUp, viewPromotions, viewSearch, viewCategories, viewMyProfile, viewNotifications, viewFAQ, viewMyCart;
	/**
	 * Static, so it outlives any one fragment and is shared by every drawer in the process; it
	 * starts at 3 (categories) and is reused by initializeViews when the host activity matches no
	 * explicit case.
	 */
	public static int drawerPosition = 3;

	/**
	 * Created in initializeViews; it queues the delayed navigation posted by onClick and is
	 * emptied in onDestroyView.
	 */
	private Handler handler;

	private static final String SingleFragmentActivityName = "SingleFragmentActivity";


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated without attaching, since the fragment manager adds the returned view to
		// container itself; initializeViews must run before returning so the fields and handler
		// are set for onResume and onClick.
		View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		initializeViews(view);
		return view;
	}


	@Override
	public void onResume()
	{
		super.onResume();

		// Any missing row or view aborts the whole refresh, leaving the visibility applied in
		// initializeViews, so there is neither a partial update nor a NullPointerException.
		if(linearSignUp==null)
			return;
		if(viewSignUp==null)
			return;
		if(linearPromotions==null)
			return;
		if(viewPromotions==null)
			return;
		if(linearSearch==null)
			return;
		if(viewSearch==null)
			return;
		if(linearCategories==null)
			return;
		if(viewCategories==null)
			return;
		if(linearMyProfile==null)
			return;
		if(viewMyProfile==null)
			return;
		if(linearNotifications==null)
			return;
		if(viewNotifications==null)
			return;
		if(linearFAQ==null)
			return;
		if(viewFAQ==null)
			return;
		if(linearMyCart==null)
			return;
		if(viewMyCart==null)
			return;
		if(linearSettings==null)
			return;


		// Re-evaluated on each resume so a login or logout done on another screen shows when
		// returning. Logged in: only sign-up and its view are hidden. Logged out: profile,
		// notifications and cart with their views are hidden and sign-up is shown.
		if(SessionManager.get(getActivity()).isLoggedIn())
		{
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
			linearMyCart.setVisibility(View.VISIBLE);
			viewMyCart.setVisibility(View.VISIBLE);
			linearSettings.setVisibility(View.VISIBLE);
			linearFAQ.setVisibility(View.VISIBLE);
		}
		else
		{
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
			linearMyCart.setVisibility(View.GONE);
			viewMyCart.setVisibility(View.GONE);
			linearSettings.setVisibility(View.VISIBLE);
			linearFAQ.setVisibility(View.VISIBLE);
		}
	}


	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// A navigation still waiting for the drawer to close is dropped with the view.
		handler.removeCallbacksAndMessages(null);
	}


	/**
	 * Looks up every row and companion view, registers this fragment as click listener for the
	 * nine rows, creates the handler, applies the first login-based visibility and picks the
	 * highlight. A missing row id would throw a NullPointerException at its setOnClickListener
	 * call.
	 */
	private void initializeViews(View view)
	{
		linearSignUp = (LinearLayout) view.findViewById(R.id.linearSignUp);
		linearSignUp.setOnClickListener(this);

		linearPromotions = (LinearLayout) view.findViewById(R.id.linearPromotions);
		linearPromotions.setOnClickListener(this);

		linearSearch = (LinearLayout) view.findViewById(R.id.linearSearch);
		linearSearch.setOnClickListener(this);

		linearCategories = (LinearLayout) view.findViewById(R.id.linearCategories);
		linearCategories.setOnClickListener(this);

		linearMyProfile = (LinearLayout) view.findViewById(R.id.linearMyProfile);
		linearMyProfile.setOnClickListener(this);

		linearNotifications = (LinearLayout) view.findViewById(R.id.linearNotifications);
		linearNotifications.setOnClickListener(this);

		linearSettings = (LinearLayout) view.findViewById(R.id.linearSettings);
		linearSettings.setOnClickListener(this);

		linearMyCart = (LinearLayout) view.findViewById(R.id.linearMyCart);
		linearMyCart.setOnClickListener(this);

		linearFAQ = (LinearLayout) view.findViewById(R.id.linearFAQ);
		linearFAQ.setOnClickListener(this);


		viewSignUp = view.findViewById(R.id.viewSignUp);
		viewMyProfile = view.findViewById(R.id.viewMyProfile);
		viewNotifications = view.findViewById(R.id.viewNotifications);
		viewFAQ = view.findViewById(R.id.viewFAQ);
		viewMyCart = view.findViewById(R.id.viewMyCart);
		viewPromotions = view.findViewById(R.id.viewPromotions);
		viewSearch = view.findViewById(R.id.viewSearch);
		viewCategories = view.findViewById(R.id.viewCategories);

		// Created on the calling thread, the main thread during onCreateView, so posted runnables
		// run where views may be touched and activities started.
		handler = new Handler();


		// Unlike onResume, only the rows that differ by login state are touched here; the others
		// keep the visibility set in the layout.
		if(SessionManager.get(getActivity()).isLoggedIn())
		{
			linearSignUp.setVisibility(View.GONE);
			viewSignUp.setVisibility(View.GONE);
		}
		else
		{
			linearSignUp.setVisibility(View.VISIBLE);
			viewSignUp.setVisibility(View.VISIBLE);
			linearMyProfile.setVisibility(View.GONE);
			linearNotifications.setVisibility(View.GONE);
			linearMyCart.setVisibility(View.GONE);
			viewMyProfile.setVisibility(View.GONE);
			viewNotifications.setVisibility(View.GONE);
			viewMyCart.setVisibility(View.GONE);
		}

		// Only four host types force an index; for any other host the last stored drawerPosition
		// is reused. Example: tapping Search stores 2 before SearchActivity starts, so that
		// screen's drawer, matching no case here, highlights Search.
		if(getActivity() instanceof CategoryActivity)
		{
			drawerPosition = 3;
			setDrawerPosition(drawerPosition);
		}
		else if(getActivity() instanceof NotificationActivity)
		{
			drawerPosition = 5;
			setDrawerPosition(drawerPosition);
		}
		else if(getActivity() instanceof ProfileActivity)
		{
			drawerPosition = 4;
			setDrawerPosition(drawerPosition);
		}
		else if(getActivity() instanceof CartFirstActivity)
		{
			drawerPosition = 6;
			setDrawerPosition(drawerPosition);
		}
		else
			setDrawerPosition(drawerPosition);
	}


	/**
	 * Maps a wider set of hosts to indices: category, vendor product, promo detail and service
	 * screens to 3, both cart screens to 6, promotions to 1, and search, city-wise vendor,
	 * products and category-type search screens to 2. With no else branch, any other host keeps
	 * both the stored index and the current highlight.
	 */
	private void setDrawerPositionOnInitialize()
	{
		if(getActivity() instanceof CategoryActivity)
		{
			drawerPosition = 3;
			setDrawerPosition(drawerPosition);
		}
		else if(getActivity() instanceof CategoryTypeActivity)
		{
			drawerPosition = 3;
			setDrawerPosition(drawerPosition);
		}
		else if(getActivity() instanceof VendorProductListActivity)
		{
			drawerPosition = 3;
			setDrawerPosition(drawerPosition);
		}
		else if(getActivity() instanceof PromoDetailActivity)
		{
			drawerPosition = 3;
			setDrawerPosition(drawerPosition);
		}
		else if(getActivity() instanceof ServiceActivity)
		{
			drawerPosition = 3;
			setDrawerPosition(drawerPosition);
		}
		else if(getActivity() instanceof CartFirstActivity)
		{
			drawerPosition = 6;
			setDrawerPosition(drawerPosition);
		}
		else if(getActivity() instanceof CartSecondActivity)
		{
			drawerPosition = 6;
			setDrawerPosition(drawerPosition);
		}
		else if(getActivity() instanceof PromotionActivity)
		{
			drawerPosition = 1;
			setDrawerPosition(drawerPosition);
		}
		else if(getActivity() instanceof SearchActivity)
		{
			drawerPosition = 2;
			setDrawerPosition(drawerPosition);
		}
		else if(getActivity() instanceof VendorCityWiseActivity)
		{
			drawerPosition = 2;
			setDrawerPosition(drawerPosition);
		}
		else if(getActivity() instanceof ProductsActivity)
		{
			drawerPosition = 2;
			setDrawerPosition(drawerPosition);
		}
		else if(getActivity() instanceof CategoryTypeSearchActivity)
		{
			drawerPosition = 2;
			setDrawerPosition(drawerPosition);
		}
	}


	/**
	 * Every row closes the drawer first and navigates 180 ms later, giving the drawer time to
	 * slide shut before the new screen appears, unless the view is destroyed first. The FAQ row
	 * is registered but matches no case, so tapping it does nothing.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.linearSignUp:
				// Closing only applies when the host is a SingleFragmentActivity; under any other
				// host the navigation still fires after the delay.
				if(getActivity() instanceof SingleFragmentActivity)
					((SingleFragmentActivity)getActivity()).closeDrawer();
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						// The index is stored before the new screen starts, so that screen's
						// drawer can highlight this row through the static field.
						setDrawerPosition(0);
						Intent intent = new Intent(getActivity(), SignUpActivity.class);
						// This row always sends false for the extra.
						intent.putExtra("com.symevik.gomall.IS_FROM_SPLASH", false);
						createBackStack(intent);
					}
				}, 180);
				break;

			case R.id.linearPromotions:
				if(getActivity() instanceof SingleFragmentActivity)
					((SingleFragmentActivity)getActivity()).closeDrawer();
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						setDrawerPosition(1);
						createBackStack(new Intent(getActivity(), PromotionActivity.class));
					}
				}, 180);
				break;

			case R.id.linearSearch:
				if(getActivity() instanceof SingleFragmentActivity)
					((SingleFragmentActivity)getActivity()).closeDrawer();
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						setDrawerPosition(2);
						createBackStack(new Intent(getActivity(), SearchActivity.class));
					}
				}, 180);
				break;

			case R.id.linearCategories:
				if(getActivity() instanceof SingleFragmentActivity)
					((SingleFragmentActivity)getActivity()).closeDrawer();
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						setDrawerPosition(3);
						Intent intent = new Intent(getActivity(), CategoryActivity.class);
						// Categories skips createBackStack: NEW_TASK with CLEAR_TASK discards
						// every activity in the task so CategoryActivity becomes its only entry
						// and back leaves the task.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
					}
				}, 180);
				break;

			case R.id.linearMyProfile:
				if(getActivity() instanceof SingleFragmentActivity)
					((SingleFragmentActivity)getActivity()).closeDrawer();
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						setDrawerPosition(4);
						createBackStack(new Intent(getActivity(), ProfileActivity.class));
					}
				}, 180);
				break;

			case R.id.linearNotifications:
				if(getActivity() instanceof SingleFragmentActivity)
					((SingleFragmentActivity)getActivity()).closeDrawer();
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						setDrawerPosition(5);
						createBackStack(new Intent(getActivity(), NotificationActivity.class));
					}
				}, 180);
				break;

			case R.id.linearMyCart:
				if(getActivity() instanceof SingleFragmentActivity)
					((SingleFragmentActivity)getActivity()).closeDrawer();
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						setDrawerPosition(6);
						createBackStack(new Intent(getActivity(), CartFirstActivity.class));
					}
				}, 180);
				break;

			case R.id.linearSettings:
				if(getActivity() instanceof SingleFragmentActivity)
					((SingleFragmentActivity)getActivity()).closeDrawer();
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						// initializeViews has no case for SettingsActivity, so that screen's
						// highlight depends on the 7 stored here.
						setDrawerPosition(7);
						createBackStack(new Intent(getActivity(), SettingsActivity.class));
					}
				}, 180);
				break;

			default:
				break;
		}
	}

	/**
	 * Stores the index in the static field even when it is outside 0 to 7; such values highlight
	 * nothing and leave the previous highlight on screen.
	 */
	private void setDrawerPosition(int position)
	{
		drawerPosition = position;

		switch (position)
		{
			case 0:
				applySelectedDrawerItemTextColorAndDrawable(linearSignUp);
				break;

			case 1:
				applySelectedDrawerItemTextColorAndDrawable(linearPromotions);
				break;

			case 2:
				applySelectedDrawerItemTextColorAndDrawable(linearSearch);
				break;

			case 3:
				applySelectedDrawerItemTextColorAndDrawable(linearCategories);
				break;

			case 4:
				applySelectedDrawerItemTextColorAndDrawable(linearMyProfile);
				break;

			case 5:
				applySelectedDrawerItemTextColorAndDrawable(linearNotifications);
				break;

			case 6:
				applySelectedDrawerItemTextColorAndDrawable(linearMyCart);
				break;

			case 7:
				applySelectedDrawerItemTextColorAndDrawable(linearSettings);
				break;

			default:
				break;
		}
	}


	private void applySelectedDrawerItemTextColorAndDrawable(LinearLayout linearDrawerItem)
	{
		// Resets all eight indexed rows first so exactly one row stays highlighted; the FAQ row is
		// never styled here.
		applyUnselectedDrawerItemTextColorAndDrawable(linearSignUp);
		applyUnselectedDrawerItemTextColorAndDrawable(linearPromotions);
		applyUnselectedDrawerItemTextColorAndDrawable(linearSearch);
		applyUnselectedDrawerItemTextColorAndDrawable(linearCategories);
		applyUnselectedDrawerItemTextColorAndDrawable(linearMyProfile);
		applyUnselectedDrawerItemTextColorAndDrawable(linearNotifications);
		applyUnselectedDrawerItemTextColorAndDrawable(linearMyCart);
		applyUnselectedDrawerItemTextColorAndDrawable(linearSettings);


		// Depends on the row layout: child 0 must be an ImageView and child 1 a TextView, or these
		// casts throw ClassCastException.
		TextView textDrawerItem = (TextView)linearDrawerItem.getChildAt(1);
		ImageView imageDrawerItem = (ImageView)linearDrawerItem.getChildAt(0);
		textDrawerItem.setTextColor(ContextCompat.getColor(getActivity(), R.color.red_drawer_item));
		// The active icon is chosen by matching this icon's id against each row's icon id, so
		// every row's icon needs a distinct id; if two matched, the later check would set the
		// drawable last.
		if(imageDrawerItem.getId()==linearSignUp.getChildAt(0).getId())
			imageDrawerItem.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.signup_active));
		if(imageDrawerItem.getId()==linearPromotions.getChildAt(0).getId())
			imageDrawerItem.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.promotion_active));
		if(imageDrawerItem.getId()==linearSearch.getChildAt(0).getId())
			imageDrawerItem.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.search_active));
		if(imageDrawerItem.getId()==linearCategories.getChildAt(0).getId())
			imageDrawerItem.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.home_active));
		if(imageDrawerItem.getId()==linearMyProfile.getChildAt(0).getId())
			imageDrawerItem.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.profile_active));
		if(imageDrawerItem.getId()==linearNotifications.getChildAt(0).getId())
			imageDrawerItem.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.notify_active));
		if(imageDrawerItem.getId()==linearMyCart.getChildAt(0).getId())
			imageDrawerItem.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.cart_active));
		if(imageDrawerItem.getId()==linearSettings.getChildAt(0).getId())
			imageDrawerItem.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.setting_active));
	}

	/**
	 * Whitens only the given row's label, yet resets all eight icons to their inactive drawables
	 * on every call, so after the first of the eight calls made before highlighting, every icon is
	 * already inactive.
	 */
	private void applyUnselectedDrawerItemTextColorAndDrawable(LinearLayout linearDrawerItem)
	{
		TextView textDrawerItem = (TextView)linearDrawerItem.getChildAt(1);
		ImageView imageDrawerItem = (ImageView)linearDrawerItem.getChildAt(0);
		textDrawerItem.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

		((ImageView)linearSignUp.getChildAt(0)).setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.signup));
		((ImageView)linearPromotions.getChildAt(0)).setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.promotion));
		((ImageView)linearSearch.getChildAt(0)).setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.search));
		((ImageView)linearCategories.getChildAt(0)).setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.home));
		((ImageView)linearMyProfile.getChildAt(0)).setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.profile));
		((ImageView)linearNotifications.getChildAt(0)).setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.notify));
		((ImageView)linearMyCart.getChildAt(0)).setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.cart));
		((ImageView)linearSettings.getChildAt(0)).setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.setting));
	}

	/**
	 * Starts the target so back walks up its declared parent chain rather than returning to the
	 * screen that opened the drawer.
	 */
	private void createBackStack(Intent intent)
	{
		// Parent-stack synthesis is used from API 16 (JELLY_BEAN) up; the support TaskStackBuilder
		// starts the built stack as a fresh task, replacing the current one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			// This example uses the Android Support Library and new API methods.
			TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(getActivity());
			/* Adds the back stack */
			taskStackBuilder.addNextIntentWithParentStack(intent);
			/* Starts the activity */
			taskStackBuilder.startActivities();
		}
		else
		{
			// Older devices get no synthesized parents; finishing the current activity keeps it
			// off the back stack instead.
			startActivity(intent);
			getActivity().finish();
		}
	}

}
