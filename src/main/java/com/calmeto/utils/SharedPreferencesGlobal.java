/*
 * Wraps one app-wide SharedPreferences file, named after the package, behind typed getters and
 * setters. It holds cached screen text, the guideline-shown flag, the location-permission flag,
 * the installed flag and a last-date string. getInstance must run first, because it lazily opens
 * the file and a single shared Editor, and every other method uses those static fields. Each
 * setter writes one key and commits at once. Getters return null or false for a key that was never
 * written.
 */
package com.calmeto.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesGlobal {

    /**
     * These are static, so every caller shares one preferences handle and one Editor. The
     * singleton instance itself holds no state.
     */
    private static SharedPreferences mMyPreferences = null;
    private static SharedPreferences.Editor editor = null;

    private static final String USER_GUIDELINE_DATA = "userguidelinedata";
    private static final String IS_USERGUIDELINEDATA_SHOWN =  "IS_USERGUIDELINEDATA_SHOWN";
    private static final String IS_USERGLOCATION_PERMISSION =  "IS_USERGLOCATION_PERMISSION";

    private static final String HOME_DATA = "homeData";
    private static final String ABOUT_US_DATA = "aboutUsData";
    private static final String CONTACT_US_DATA = "contactUsData";
    private static final String IS_APP_INSTALLED = "IS_APP_INSTALLED";

    private static final String LAST_DATE = "LastDate";

    private static SharedPreferencesGlobal sharedPreferencesGlobal =
            new SharedPreferencesGlobal();

    private SharedPreferencesGlobal() {}

    /**
     * Only the first call's context opens the file. Later calls return the same instance and
     * ignore their context.
     */
    public static SharedPreferencesGlobal getInstance(Context context) {
        if (mMyPreferences == null) {
            mMyPreferences = context.getSharedPreferences(
                    context.getPackageName(),
                    Context.MODE_PRIVATE);
            editor = mMyPreferences.edit();
        }

        return sharedPreferencesGlobal;
    }

    public void saveAboutUsData(String aboutUsData) {

        editor.putString(ABOUT_US_DATA, aboutUsData);
        // commit writes synchronously on the calling thread, so the value is on disk when the
        // method returns.
        editor.commit();
    }

    public String getAboutUsData() {

        return mMyPreferences.getString(ABOUT_US_DATA, null);
    }

    public void saveContactUsData(String contactUsData) {

        editor.putString(CONTACT_US_DATA, contactUsData);
        editor.commit();
    }

    public String getContactUsData() {
        return mMyPreferences.getString(CONTACT_US_DATA, null);
    }

    public void saveHomeData(String homeData) {

        editor.putString(HOME_DATA, homeData);
        editor.commit();
    }

    public String getHomeData() {

        return mMyPreferences.getString(HOME_DATA, null);
    }


    public void saveUserGuideLine(String userGuideline) {

        editor.putString(USER_GUIDELINE_DATA, userGuideline);
        editor.commit();
    }

    public void setIsUserguidelinedataShown(boolean isUserguidelinedatashown) {

        editor.putBoolean(IS_USERGUIDELINEDATA_SHOWN, isUserguidelinedatashown);
        editor.commit();
    }

    public boolean getIsUserguidelinedataShown() {

        return mMyPreferences.getBoolean(IS_USERGUIDELINEDATA_SHOWN, false);

    }

    public boolean getIsUserglocationPermission() {

        return mMyPreferences.getBoolean(IS_USERGLOCATION_PERMISSION, false);

    }

    public void setIsUserglocationPermission(boolean IsUserglocationPermission) {

        editor.putBoolean(IS_USERGLOCATION_PERMISSION, IsUserglocationPermission);
        editor.commit();
    }

    public String getUserGuidelineData() {
        return mMyPreferences.getString(USER_GUIDELINE_DATA, null);
    }

    public boolean getIsAppInstalled() {
        return mMyPreferences.getBoolean(IS_APP_INSTALLED, false);
    }

    public void setIsAppInstalled(boolean isAppInstalled) {
        editor.putBoolean(IS_APP_INSTALLED, isAppInstalled);
        editor.commit();
    }

    public String getLastDate() {
        return mMyPreferences.getString(LAST_DATE, null);
    }

    public void setLastDate(String date) {
        editor.putString(LAST_DATE, date);
        editor.commit();
    }

    /**
     * After the key is removed, getLastDate returns null again, as it does before any date was
     * set.
     */
    public void removeLastDate() {
        editor.remove(LAST_DATE);
        editor.commit();
    }
}
