package com.symevik.nazik.util;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.View;

/**
 * Shows a snackbar anchored to a view of the current screen.
 */
public class SnackUtil {

    private Context mContext;

    public SnackUtil(Context context) {
        mContext = context;
    }

    public void showSnackBarLongTime(View view, int resId) {
        Snackbar.make(view, mContext.getString(resId), Snackbar.LENGTH_LONG).show();
    }

    public void showSnackBarLongTime(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    public void showSnackBarShortTime(View view, int resId) {
        Snackbar.make(view, mContext.getString(resId), Snackbar.LENGTH_SHORT).show();
    }
}
