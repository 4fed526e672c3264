/*
 * Static wrapper around one private SharedPreferences file that holds the app's settings: whether
 * cellular data may be used, whether coaching screens have been seen, and how many trial sends
 * remain. init must run before any getter or setter, because each one reads the static preferences
 * field that init sets. Typed accessors hand off to the generic get and set helpers, and every
 * write is committed synchronously before returning.
 */
package com.brinodex.shoot.app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesManager {

    /**
     * Name of the preferences file; changing it means no earlier values are found.
     */
    public static final String SETTINGS = "options";
    public static final String USE_CELLULAR_DATA = "use_cellular_data";
    public static final String HAS_SEEN_COACHING_SCREENS = "has_seen_coaching";

    public static final String HAS_SEEN_SEND_COACHING = "has_seen_send_coaching";
    public static final String TRIAL_REMAINING_SENDS = "trial_remaining_sends";

    private static SharedPreferences sharedPreferencesManager;
    private static Context context;

    /**
     * Calling any accessor before this dereferences a null field and throws NullPointerException.
     */
    public static void init(Context context){
        PreferencesManager.context = context;
        sharedPreferencesManager = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
    }

    public static void setUseCellularData(boolean value) {
        setBoolean(USE_CELLULAR_DATA, value);
    }

    public static boolean getUseCellularData() {
        // Defaults to allowed, so mobile data is used until the user turns it off.
        return getBoolean(USE_CELLULAR_DATA, true);
    }

    public static void setHasSeenCoachingScreens(boolean value) {
        setBoolean(HAS_SEEN_COACHING_SCREENS, value);
    }

    public static boolean getHasSeenCoachingScreens() {
        return getBoolean(HAS_SEEN_COACHING_SCREENS, false);
    }

    public static void setHasSeenSendCoaching(boolean value) {
        setBoolean(HAS_SEEN_SEND_COACHING, value);
    }

    public static boolean getHasSeenSendCoaching() {
        return getBoolean(HAS_SEEN_SEND_COACHING, false);
    }

    public static int getTrialRemainingSends() {
        // A fresh install starts with three trial sends.
        return getInt(TRIAL_REMAINING_SENDS, 3);
    }

    public static void setTrialRemainingSends(int value) {
        setInt(TRIAL_REMAINING_SENDS, value);
    }

    public static String getString(String key, String defaultValue) {
        return sharedPreferencesManager.getString(key, defaultValue);
    }

    public static void setString(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferencesManager.edit();
        editor.putString(key, value);
        // commit persists before returning; its boolean success result is ignored, here and in the
        // other setters.
        editor.commit();
    }

    public static boolean getBoolean(String key, boolean defaultValue){
       return sharedPreferencesManager.getBoolean(key, defaultValue);
    }

    public static void setBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = sharedPreferencesManager.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void setInt(String key, int value) {
        SharedPreferences.Editor editor = sharedPreferencesManager.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static int getInt(String key, int defaultValue) {
        return sharedPreferencesManager.getInt(key, defaultValue);
    }

    public static boolean contains(String key) {
        return sharedPreferencesManager.contains(key);
    }

}
