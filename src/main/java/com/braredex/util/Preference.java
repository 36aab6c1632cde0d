package com.braredex.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.braredex.BraredexApp;
import com.quickblox.users.model.QBUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Session values kept in SharedPreferences. The FCM token lives in a file of its own, so
 * clearAllPreferenceData leaves it in place.
 */
public class Preference {

    private static final String PREFERENCE_NAME = "braredex_preference";
    private static final String PREFERENCE_LOGGED_IN = "PREFERENCE_LOGGED_IN";
    private static final String PREFERENCE_ACCESS_TOKEN = "PREFERENCE_ACCESS_TOKEN";
    private static final String PREFERENCE_USER_ID = "PREFERENCE_USER_ID";
    private static final String PREFERENCE_USER_FULL_NAME = "PREFERENCE_USER_FULL_NAME";
    private static final String PREFERENCE_USER_TYPE = "PREFERENCE_USER_TYPE";
    private static final String PREFERENCE_ACCOUNT_TYPE = "PREFERENCE_ACCOUNT_TYPE";
    private static final String PREFERENCE_PRICE_TO_PAY = "PREFERENCE_PRICE_TO_PAY";
    private static final String PREFERENCE_PROFILE_COMPLETE = "PREFERENCE_PROFILE_COMPLETE";
    private static final String PREFERENCE_USER_PROFILE_URL = "PREFERENCE_USER_PROFILE_URL";
    private static final String PREFERENCE_PAYPAL_EMAIL = "PREFERENCE_PAYPAL_EMAIL";
    private static final String PREFERENCE_QB_USER_ID = "PREFERENCE_QB_USER_ID";
    /**
     * QuickBloxChatFragment reads these two keys directly through getString.
     */
    private static final String PREFERENCE_QB_USER_EMAIL = "PREFERENCE_QB_USER_EMAIL";
    private static final String PREFERENCE_QB_USER_PASSWORD = "qb_user_password";
    private static final String PREFERENCE_QB_USER = "PREFERENCE_QB_USER";
    private static final String PREFERENCE_FCM_TOKEN_UPDATED = "PREFERENCE_FCM_TOKEN_UPDATED";

    private static Preference preference;

    public static synchronized Preference getInstance() {
        if (preference == null) {
            preference = new Preference();
        }
        return preference;
    }

    /**
     * Looked up on each call, so it always belongs to the current application instance.
     */
    private SharedPreferences getSharedPreferences() {
        return BraredexApp.getInstance().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) {
        return getSharedPreferences().getString(key, def);
    }

    private void putString(String key, String value) {
        getSharedPreferences().edit().putString(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        getSharedPreferences().edit().putBoolean(key, value).apply();
    }

    public boolean isLoggedIn() {
        return getSharedPreferences().getBoolean(PREFERENCE_LOGGED_IN, false);
    }

    public void setLoggedIn(boolean loggedIn) {
        putBoolean(PREFERENCE_LOGGED_IN, loggedIn);
    }

    public String getAccessToken() {
        return getString(PREFERENCE_ACCESS_TOKEN, "");
    }

    public void setAccessToken(String accessToken) {
        putString(PREFERENCE_ACCESS_TOKEN, accessToken);
    }

    public String getUserId() {
        return getString(PREFERENCE_USER_ID, "");
    }

    public void setUserId(String userId) {
        putString(PREFERENCE_USER_ID, userId);
    }

    public String getUserFullName() {
        return getString(PREFERENCE_USER_FULL_NAME, "");
    }

    public void setUserFullName(String userFullName) {
        putString(PREFERENCE_USER_FULL_NAME, userFullName);
    }

    /**
     * "user" or "attorney".
     */
    public String getUserType() {
        return getString(PREFERENCE_USER_TYPE, "");
    }

    public void setUserType(String userType) {
        putString(PREFERENCE_USER_TYPE, userType);
    }

    /**
     * "free" or "premium".
     */
    public String getAccountType() {
        return getString(PREFERENCE_ACCOUNT_TYPE, "");
    }

    public void setAccountType(String accountType) {
        putString(PREFERENCE_ACCOUNT_TYPE, accountType);
    }

    /**
     * Read back with Float.parseFloat, so the default is numeric.
     */
    public String getPriceToPay() {
        return getString(PREFERENCE_PRICE_TO_PAY, "0");
    }

    public void setPriceToPay(String priceToPay) {
        putString(PREFERENCE_PRICE_TO_PAY, priceToPay);
    }

    public boolean isProfileComplete() {
        return getSharedPreferences().getBoolean(PREFERENCE_PROFILE_COMPLETE, false);
    }

    public void setProfileComplete(boolean profileComplete) {
        putBoolean(PREFERENCE_PROFILE_COMPLETE, profileComplete);
    }

    public String getUserProfileUrl() {
        return getString(PREFERENCE_USER_PROFILE_URL, "");
    }

    public void setUserProfileUrl(String userProfileUrl) {
        putString(PREFERENCE_USER_PROFILE_URL, userProfileUrl);
    }

    public String getPayPalEmailAddress() {
        return getString(PREFERENCE_PAYPAL_EMAIL, "");
    }

    public void setPayPalEmailAddress(String payPalEmailAddress) {
        putString(PREFERENCE_PAYPAL_EMAIL, payPalEmailAddress);
    }

    public int getQbUserId() {
        return getSharedPreferences().getInt(PREFERENCE_QB_USER_ID, 0);
    }

    public void setQbUserId(int qbUserId) {
        getSharedPreferences().edit().putInt(PREFERENCE_QB_USER_ID, qbUserId).apply();
    }

    public void setQbuserEmail(String qbUserEmail) {
        putString(PREFERENCE_QB_USER_EMAIL, qbUserEmail);
    }

    public void setQbUserPassword(String qbUserPassword) {
        putString(PREFERENCE_QB_USER_PASSWORD, qbUserPassword);
    }

    /**
     * Stores id, login, full name and website as JSON; null values are left out.
     */
    public void saveQbUser(QBUser qbUser) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", qbUser.getId());
            jsonObject.put("login", qbUser.getLogin());
            jsonObject.put("full_name", qbUser.getFullName());
            jsonObject.put("website", qbUser.getWebsite());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        putString(PREFERENCE_QB_USER, jsonObject.toString());
    }

    /**
     * Never null: without a saved user, one is built from the stored QB id and email.
     */
    public QBUser getQbUser() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject(getString(PREFERENCE_QB_USER, "{}"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        QBUser qbUser = new QBUser(jsonObject.optString("login", getString(PREFERENCE_QB_USER_EMAIL, "")), getString(PREFERENCE_QB_USER_PASSWORD, ""));
        qbUser.setId(jsonObject.optInt("id", getQbUserId()));
        qbUser.setFullName(jsonObject.optString("full_name", null));
        qbUser.setWebsite(jsonObject.optString("website", null));
        return qbUser;
    }

    public boolean isFCMTokenUpdated() {
        return getSharedPreferences().getBoolean(PREFERENCE_FCM_TOKEN_UPDATED, false);
    }

    public void setFCMTokenUpdated(boolean fcmTokenUpdated) {
        putBoolean(PREFERENCE_FCM_TOKEN_UPDATED, fcmTokenUpdated);
    }

    public void clearAllPreferenceData() {
        getSharedPreferences().edit().clear().apply();
    }

    /**
     * The FCM token, kept apart from the session so a logout does not lose it.
     */
    public static class FCMPreference {

        private static final String FCM_PREFERENCE_NAME = "braredex_fcm_preference";
        private static final String PREFERENCE_FCM_TOKEN = "PREFERENCE_FCM_TOKEN";

        private static SharedPreferences getSharedPreferences() {
            return BraredexApp.getInstance().getSharedPreferences(FCM_PREFERENCE_NAME, Context.MODE_PRIVATE);
        }

        public static String getFcmToken() {
            return getSharedPreferences().getString(PREFERENCE_FCM_TOKEN, null);
        }

        public static void setFcmToken(String fcmToken) {
            getSharedPreferences().edit().putString(PREFERENCE_FCM_TOKEN, fcmToken).apply();
        }
    }
}
