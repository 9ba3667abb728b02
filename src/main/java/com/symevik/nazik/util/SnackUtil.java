package com.symevik.nazik.util;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.View;

/**
 * Shows a snackbar anchored to a view of the current screen.
 */
public class SnackUtil {

    /**
     * The support library's SnackbarManager holds a snackbar that waits for the one on screen to
     * leave only weakly, so a garbage collection in that wait would drop it; the latest one is held
     * here until it is dismissed.
     */
    private static Snackbar sLatest;

    private Context mContext;

    public SnackUtil(Context context) {
        mContext = context;
    }

    public void showSnackBarLongTime(View view, int resId) {
        // mContext only resolves the text; the view picks the window the bar shows in.
        show(Snackbar.make(view, mContext.getString(resId), Snackbar.LENGTH_LONG));
    }

    public void showSnackBarLongTime(View view, String message) {
        show(Snackbar.make(view, message, Snackbar.LENGTH_LONG));
    }

    public void showSnackBarShortTime(View view, int resId) {
        show(Snackbar.make(view, mContext.getString(resId), Snackbar.LENGTH_SHORT));
    }

    private static void show(Snackbar snackbar) {
        // Once replaced, the previous bar is no longer referenced here; only the newest is held.
        sLatest = snackbar;
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar dismissed, int event) {
                // Identity check: an older bar leaving after a newer one was shown must not clear
                // the newer one.
                if (sLatest == dismissed) {
                    sLatest = null;
                }
            }
        });
        snackbar.show();
    }
}
