/*
 * Keeps the login and app settings in one private SharedPreferences file. get hands out a single
 * instance bound to the application context. createLoginSession writes every login key in one
 * batch, and logoutUser removes those keys and the PF SDK token, then restarts the app at sign-in.
 * All writes use apply(), so a later read sees the value at once while the disk write finishes in
 * the background.
 */
package com.symevik.nazik.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.symevik.nazik.activity.SignInActivity;

/**
 * The user's session and app settings, kept in SharedPreferences. Until something writes them, the
 * location reads latitude and longitude "0" with an empty city and country, the currency reads
 * "KWD" at an exchange rate of 1, and the language is English.
 */
public class SessionManager {

    /**
     * Language code of the calendar formatters; callers set it to "ar" or "en" before building
     * them.
     */
    public static String LOCALE = "en";

    /**
     * Name of the preferences file; renaming it would leave every stored value in the old file,
     * unread.
     */
    private static final String PREF_NAME = "nazik_session";
    private static final String KEY_IS_LOGGED_IN = "isLoggedIn";
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_AVATAR = "avatar";
    private static final String KEY_ACCESS_TOKEN = "accessToken";
    private static final String KEY_USER = "user";
    private static final String KEY_IS_ARABIC = "isArabic";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_CITY = "city";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_CURRENCY_CODE = "currencyCode";
    private static final String KEY_EXCHANGE_RATE = "exchangeRate";
    private static final String KEY_PF_SDK_TOKEN = "pfSdkToken";

    /**
     * Shared instance for the process, replaced by get when the application context changes.
     */
    private static SessionManager sessionManager;

    private Context mContext;
    private SharedPreferences mPreferences;

    private SessionManager(Context context) {
        mContext = context;
        mPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the one instance for the application.
     */
    public static SessionManager get(Context context) {
        // The instance is rebuilt when none exists yet or when the caller's application context is
        // not the one cached. Holding the application context rather than the caller's activity
        // keeps a closed screen from being retained by this static field.
        if (sessionManager == null || sessionManager.mContext != context.getApplicationContext()) {
            sessionManager = new SessionManager(context.getApplicationContext());
        }
        return sessionManager;
    }

    /**
     * All keys go through one editor, so isLoggedIn turns true in the same apply() that stores the
     * access token and email.
     */
    public void createLoginSession(int id, String name, String email, String avatar, String accessToken, String user) {
        mPreferences.edit()
                .putBoolean(KEY_IS_LOGGED_IN, true)
                .putInt(KEY_ID, id)
                .putString(KEY_NAME, name)
                .putString(KEY_EMAIL, email)
                .putString(KEY_AVATAR, avatar)
                .putString(KEY_ACCESS_TOKEN, accessToken)
                .putString(KEY_USER, user)
                .apply();
    }

    public boolean isLoggedIn() {
        return mPreferences.getBoolean(KEY_IS_LOGGED_IN, false);
    }

    /**
     * Ends the login (language, location and currency stay) and opens the sign-in screen as the
     * only screen.
     */
    public void logoutUser() {
        // Only the login keys and the PF SDK token are removed; language, location and currency
        // keys stay for the next user. With KEY_IS_LOGGED_IN gone, isLoggedIn falls back to false.
        mPreferences.edit()
                .remove(KEY_IS_LOGGED_IN)
                .remove(KEY_ID)
                .remove(KEY_NAME)
                .remove(KEY_EMAIL)
                .remove(KEY_AVATAR)
                .remove(KEY_ACCESS_TOKEN)
                .remove(KEY_USER)
                .remove(KEY_PF_SDK_TOKEN)
                .apply();
        Intent intent = new Intent(mContext, SignInActivity.class);
        // mContext is the application context, which has no task of its own, so
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from it; FLAG_ACTIVITY_CLEAR_TASK
        // drops the screens already open so Back cannot return to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Null before the first login and after logoutUser.
     */
    public String getAccessToken() {
        return mPreferences.getString(KEY_ACCESS_TOKEN, null);
    }

    public String getEmail() {
        return mPreferences.getString(KEY_EMAIL, null);
    }

    public boolean isArabic() {
        return mPreferences.getBoolean(KEY_IS_ARABIC, false);
    }

    /**
     * Only stores the choice; Utils.setActivityAppLocale reads it and applies "ar" or "en" to a
     * screen's resources.
     */
    public void setIsArabic(boolean isArabic) {
        mPreferences.edit().putBoolean(KEY_IS_ARABIC, isArabic).apply();
    }

    public String getLatitude() {
        return mPreferences.getString(KEY_LATITUDE, "0");
    }

    public String getLongitude() {
        return mPreferences.getString(KEY_LONGITUDE, "0");
    }

    public String getCity() {
        return mPreferences.getString(KEY_CITY, "");
    }

    public String getCountry() {
        return mPreferences.getString(KEY_COUNTRY, "");
    }

    public String getCurrencyCode() {
        return mPreferences.getString(KEY_CURRENCY_CODE, "KWD");
    }

    /**
     * Falls back to 1, so an amount in the default currency comes out unchanged when multiplied by
     * this rate.
     */
    public float getCurrentExchangeRate() {
        return mPreferences.getFloat(KEY_EXCHANGE_RATE, 1f);
    }

    public String getPFSDKToken() {
        return mPreferences.getString(KEY_PF_SDK_TOKEN, null);
    }

    public void setPFSDKToken(String token) {
        mPreferences.edit().putString(KEY_PF_SDK_TOKEN, token).apply();
    }
}
