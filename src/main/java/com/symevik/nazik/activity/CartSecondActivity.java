package com.symevik.nazik.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.symevik.nazik.R;
import com.symevik.nazik.fragment.CartSecondFragment;

/**
 * Hosts CartSecondFragment, which reads the cart total from this activity's intent. The PayFort
 * SDK reports to this activity, so its results are handed on to the fragment.
 */
public class CartSecondActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new CartSecondFragment();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment is looked up by container id rather than held in a field, so the instance
        // restored after a recreation still gets the PayFort result. It is null if the container
        // is empty.
        CartSecondFragment cartSecondFragment = (CartSecondFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        if (cartSecondFragment != null) {
            cartSecondFragment.setPayFortCallback(requestCode, resultCode, data);
        }
    }
}
