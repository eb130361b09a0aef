package com.belrofen.employee.prefstore;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences, one SharedPreferences file for every caller. Writes are committed, so a
 * value written on a worker thread is seen by the next reader.
 */
public class PrefStore {

    private static final String PREF_FILE = "bragtrack_prefs";
    private final SharedPreferences preferences;

    public PrefStore(Context context) {
        preferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    public String getStringValue(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void setStringValue(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void setBooleanValue(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public int getInegerValue(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void setIntegerValue(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }
}
