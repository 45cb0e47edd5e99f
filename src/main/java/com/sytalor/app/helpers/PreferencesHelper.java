/*
 * Reads and writes app settings as key/value pairs in one private SharedPreferences file, using
 * the key constants below. Each getter opens that file and returns the stored value or a fixed
 * default. Each setter opens it and queues the change with apply(), which updates memory at once
 * and writes to disk in the background. The stored values are a saved-user flag, a username and
 * password pair, a surveys-list refresh flag, and three template switches that are read and
 * written together as one TemplateSettings object.
 */
package com.sytalor.app.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.sytalor.app.fragments.TemplateSettingsFragment;

public class PreferencesHelper {

    /**
     * File name passed to getSharedPreferences; every method here uses it, so all keys below share
     * one store.
     */
    public static final String PREFERENCE = "PREFERENCE";

    public static final String PREFERENCE_IS_USER_SAVED = "IS_USER_SAVED";
    public static final String PREFERENCE_USER_PASS = "USER_PASS";
    public static final String PREFERENCE_USER_USER = "USER_USER";
    public static final String PREFERENCE_NEED_UPDATE_SURVEYS_LIST = "NEED_UPDATE_SURVEYS_LIST";

    public static final String INCLUDE_COMPANY_LOGO = "INCLUDE_COMPANY_LOGO";
    public static final String INCLUDE_HEADER = "INCLUDE_HEADER";
    public static final String INCLUDE_FOOTER = "INCLUDE_FOOTER";

    /**
     * MODE_PRIVATE keeps the file readable only by this app.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
    }

    public static boolean getIsUserSaved(Context context) {
        SharedPreferences sp = getPreferences(context);

        // Reads false when the flag was never written.
        return sp.getBoolean(PREFERENCE_IS_USER_SAVED, false);
    }

    public static void setIsUserSaved(Context context, boolean isSaved) {
        SharedPreferences sp = getPreferences(context);

        sp.edit().putBoolean(PREFERENCE_IS_USER_SAVED, isSaved).apply();
    }

    /**
     * Uses two separate editors, each applied on its own; it does not touch the IS_USER_SAVED
     * flag, which callers set through setIsUserSaved.
     */
    public static void setUserSave(Context context, String username, String password) {
        SharedPreferences sp = getPreferences(context);

        sp.edit().putString(PREFERENCE_USER_USER, username).apply();
        sp.edit().putString(PREFERENCE_USER_PASS, password).apply();
    }

    public static String getUserUser(Context context) {
        SharedPreferences sp = getPreferences(context);

        // Returns an empty string when no username has been stored.
        return sp.getString(PREFERENCE_USER_USER, "");
    }

    public static String getUserPass(Context context) {
        SharedPreferences sp = getPreferences(context);

        return sp.getString(PREFERENCE_USER_PASS, "");
    }

    public static boolean getNeedUpdateSurveysList(Context context) {
        SharedPreferences sp = getPreferences(context);

        return sp.getBoolean(PREFERENCE_NEED_UPDATE_SURVEYS_LIST, false);
    }

    public static void setNeedUpdateSurveysList(Context context, boolean needUpdateSurveysList) {
        SharedPreferences sp = getPreferences(context);

        sp.edit().putBoolean(PREFERENCE_NEED_UPDATE_SURVEYS_LIST, needUpdateSurveysList).apply();
    }

    /**
     * Removes every key in the given store in one apply, including the credentials and the
     * template switches.
     */
    private static void clearPreferences(SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit();

        editor.clear();
        editor.apply();
    }

    public static TemplateSettingsFragment.TemplateSettings readTemplateSettings(Context context) {
        SharedPreferences sp = getPreferences(context);

        // Each switch defaults to true, so until saveTemplateSettings runs, all three parts count
        // as included.
        return new TemplateSettingsFragment.TemplateSettings(sp.getBoolean(INCLUDE_COMPANY_LOGO, true),
                                    sp.getBoolean(INCLUDE_HEADER, true),
                                    sp.getBoolean(INCLUDE_FOOTER, true));
    }

    public static void saveTemplateSettings(Context context, TemplateSettingsFragment.TemplateSettings templateSettings) {
        SharedPreferences sp = getPreferences(context);

        // One chained editor writes all three switches, so they land in a single apply rather than
        // three.
        sp.edit().putBoolean(INCLUDE_COMPANY_LOGO, templateSettings.includeCompanyLogo())
                 .putBoolean(INCLUDE_HEADER, templateSettings.includeHeader())
                 .putBoolean(INCLUDE_FOOTER, templateSettings.includeFooter()).apply();
    }
}
