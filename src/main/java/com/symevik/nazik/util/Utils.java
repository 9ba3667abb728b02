package com.symevik.nazik.util;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symevik.nazik.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helpers shared by the screens: texts, number and date formatting, input checks, the keyboard,
 * the network state, and the loading / content / retry states of a screen.
 */
public class Utils {

    private Context mContext;

    public Utils(Context context) {
        mContext = context;
    }

    public String getStringFromResourceId(int resId) {
        return mContext.getString(resId);
    }

    /**
     * Up to two decimals, no trailing zeros: 37.5 gives "37.5", 10 gives "10".
     */
    public String formatDouble(double value) {
        // ENGLISH symbols keep "." and Western digits whatever the default locale is. Rounding is
        // half-even: 0.125 gives "0.12".
        return new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.ENGLISH)).format(value);
    }

    /**
     * Formats a timestamp in seconds in the device's time zone.
     */
    public String getDateInStringByTimestamp(long timestamp, String pattern) {
        // Month and day names in the pattern follow the default locale, which setActivityAppLocale
        // changes. The seconds are multiplied as a long, so there is no overflow.
        return new SimpleDateFormat(pattern).format(new Date(timestamp * 1000));
    }

    /**
     * Formats a timestamp in seconds in the given zone, such as "GMT+3".
     */
    public String getDateWithGMTOFFSETInStringByTimestamp(long timestamp, String gmtOffset, String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        // An ID that TimeZone cannot parse silently becomes GMT, so a malformed offset formats as
        // GMT without an error.
        dateFormat.setTimeZone(TimeZone.getTimeZone(gmtOffset));
        return dateFormat.format(new Date(timestamp * 1000));
    }

    /**
     * The device's current offset from GMT in whole hours.
     */
    public int getCurrentGMTToAddSubtract() {
        // Integer division drops the minutes: +5:30 gives 5, -3:30 gives -3. Daylight saving in
        // effect now is included.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (60 * 60 * 1000);
    }

    /**
     * Reads a Date.toString() text back and returns it in seconds since the epoch.
     */
    public long getGMTTimestampByJavaDateString(String javaDate) throws ParseException {
        // Date.toString writes English names, so ENGLISH lets them parse under an Arabic default
        // locale. Milliseconds below a second are dropped.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH);
        return dateFormat.parse(javaDate).getTime() / 1000;
    }

    /**
     * Replaces the digits 0-9 with the Arabic-Indic digits.
     */
    public String convertNumberStringToArabic(String text) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                // U+0660 is ARABIC-INDIC DIGIT ZERO and the other nine follow in order, so '7'
                // becomes U+0667. Other characters, separators included, stay as they are.
                builder.append((char) ('\u0660' + (c - '0')));
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * Applies the session language ("ar" or "en") to the given context's resources.
     */
    public void setActivityAppLocale(Context context) {
        // Any setting other than Arabic gives English.
        Locale locale = new Locale(SessionManager.get(context).isArabic() ? "ar" : "en");
        // Also changes the process default locale, which the date formatters above follow.
        Locale.setDefault(locale);
        Configuration configuration = context.getResources().getConfiguration();
        configuration.locale = locale;
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }

    public boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public boolean isEditTextNullOrEmpty(EditText editText) {
        // Text of only whitespace counts as empty.
        return editText.getText() == null || editText.getText().toString().trim().isEmpty();
    }

    public void hideSoftKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public boolean isInternetAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Only says a network is connected, not that the server is reachable.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Before a load: with a network the loader shows and true is returned; without one the retry
     * view shows with the "check your internet connection" text and false is returned. The content
     * is hidden in both cases.
     */
    public boolean onLoadDataInitialize(View content, AVLoadingIndicatorView loader, LinearLayout retry) {
        content.setVisibility(View.GONE);
        if (isInternetAvailable()) {
            retry.setVisibility(View.GONE);
            loader.setVisibility(View.VISIBLE);
            return true;
        }
        // The text follows the language of mContext's resources.
        onErrorReceived(content, loader, retry, getStringFromResourceId(R.string.please_check_internet_connection));
        return false;
    }

    public void onDataReceived(View content, AVLoadingIndicatorView loader, LinearLayout retry) {
        loader.setVisibility(View.GONE);
        retry.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
    }

    /**
     * Nothing to show: the loader, the content and the retry view are hidden; the screen shows its
     * own "no data" text.
     */
    public void onEmptyData(View content, AVLoadingIndicatorView loader, LinearLayout retry) {
        loader.setVisibility(View.GONE);
        retry.setVisibility(View.GONE);
        content.setVisibility(View.GONE);
    }

    /**
     * Shows the retry view instead of the content. The message goes into the first text view of
     * the retry view that is not its button, when it has one.
     */
    public void onErrorReceived(View content, AVLoadingIndicatorView loader, LinearLayout retry, String message) {
        loader.setVisibility(View.GONE);
        content.setVisibility(View.GONE);
        retry.setVisibility(View.VISIBLE);
        TextView messageView = findMessageView(retry);
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    private TextView findMessageView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Button extends TextView; skipping it keeps the retry button's label intact.
            if (child instanceof TextView && !(child instanceof Button)) {
                return (TextView) child;
            }
            // Depth-first in child order: a text view nested in an early child wins over a later
            // direct one.
            if (child instanceof ViewGroup) {
                TextView found = findMessageView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
