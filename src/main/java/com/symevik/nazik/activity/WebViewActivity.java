/*
 * Hosts a WebViewFragment with the toolbar hidden and a left-edge swipe-back gesture, and plays a
 * slide-out-to-the-right transition on back. Activity results delivered to this activity are
 * passed on to whichever fragment sits in the fragment container, so the fragment can act on them.
 */
package com.symevik.nazik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.hannesdorfmann.swipeback.Position;
import com.hannesdorfmann.swipeback.SwipeBack;
import com.symevik.nazik.R;
import com.symevik.nazik.fragment.WebViewFragment;

public class WebViewActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new WebViewFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbar().setVisibility(View.GONE);
        SwipeBack.attach(this, Position.LEFT)
                .setSwipeBackView(R.layout.swipe_back_custom);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super.onBackPressed() so this pair replaces the default exit animation.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

       // Results are forwarded explicitly to the container's fragment; if no fragment is attached
       // there, the result is dropped after the activity's own handling.
       Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);

       if (fragment != null) {
           fragment.onActivityResult(requestCode, resultCode, data);
       }
    }

    @Override
    protected int getLayout() {
        return R.layout.single_fragment_drawer_activity;
    }
}
