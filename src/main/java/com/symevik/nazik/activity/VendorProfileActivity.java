/*
 * Hosts a VendorProfileFragment and sets up the shared toolbar for it. The title comes from the
 * launching intent's vendor-name extra, the title's compound drawables are cleared, and the back
 * label is shown and wired to the back action. A left-edge swipe-back gesture is attached, and
 * leaving plays a slide-out-to-the-right transition.
 */
package com.symevik.nazik.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.hannesdorfmann.swipeback.Position;
import com.hannesdorfmann.swipeback.SwipeBack;
import com.symevik.nazik.R;
import com.symevik.nazik.fragment.VendorProfileFragment;

public class VendorProfileActivity extends SingleFragmentActivity {
    /**
     * Intent extra keys for this screen; onCreate reads only VENDOR_NAME, which becomes the screen
     * title.
     */
    public final static String VENDOR_NAME = "com.symevik.gomall.VENDOR_NAME";
    public final static String VENDOR_AVATAR = "com.symevik.gomall.VENDOR_AVATAR";

    @Override
    protected Fragment createFragment() {
        return new VendorProfileFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any exception during title, back-label or swipe-back setup is printed and swallowed, so
        // the screen still opens with whatever setup finished before the failure.
        try {

            String mVendorName = getIntent().getStringExtra(VENDOR_NAME);
            getTxtScreenTitle().setText(mVendorName);
            getTxtScreenTitle().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            getTxtBack().setVisibility(View.VISIBLE);
            getTxtBack().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            SwipeBack.attach(this, Position.LEFT)
                    .setSwipeBackView(R.layout.swipe_back_custom);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed() so the left-in/right-out pair replaces the default
        // exit animation.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected int getLayout() {
        return R.layout.single_fragment_drawer_activity;
    }
}
