/*
 * Wraps Toast.makeText with LENGTH_LONG, taking a string resource id or a literal message and the
 * context given at construction.
 */
package com.symevik.nazik.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a long toast.
 */
public class ToastUtil {

    private Context mContext;

    public ToastUtil(Context context) {
        mContext = context;
    }

    public void showToastLongTime(int resId) {
        Toast.makeText(mContext, resId, Toast.LENGTH_LONG).show();
    }

    public void showToastLongTime(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
    }
}
