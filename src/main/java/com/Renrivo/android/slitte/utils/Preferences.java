/*
 * Wraps the default SharedPreferences in static read, write and remove methods keyed by name. Each
 * method first resolves the preferences from the given context. Writes go through apply, so they
 * reach memory at once and disk in the background.
 */
package com.Renrivo.android.slitte.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static access to the app's default shared preferences, the same file the settings screens
 * write their keys to. A null context reads the default and writes nothing.
 */
public final class Preferences {

	/**
	 * Only static methods; the private constructor keeps the class from being instantiated.
	 */
	private Preferences() {
	}

	private static SharedPreferences get(Context context) {
		// Returning null here is what lets every method fall back: reads give the default, writes
		// and removals do nothing.
		return context == null ? null : PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static boolean exists(Context context, String key) {
		SharedPreferences prefs = get(context);
		// False for a null context too, the same answer as for an absent key.
		return prefs != null && prefs.contains(key);
	}

	public static boolean getPreference(Context context, String key, boolean defaultValue) {
		SharedPreferences prefs = get(context);
		// A key stored with another type makes getBoolean throw ClassCastException rather than
		// return the default.
		return prefs == null ? defaultValue : prefs.getBoolean(key, defaultValue);
	}

	public static int getPreference(Context context, String key, int defaultValue) {
		SharedPreferences prefs = get(context);
		return prefs == null ? defaultValue : prefs.getInt(key, defaultValue);
	}

	public static long getPreference(Context context, String key, long defaultValue) {
		SharedPreferences prefs = get(context);
		return prefs == null ? defaultValue : prefs.getLong(key, defaultValue);
	}

	public static String getPreference(Context context, String key, String defaultValue) {
		SharedPreferences prefs = get(context);
		return prefs == null ? defaultValue : prefs.getString(key, defaultValue);
	}

	public static void setPreference(Context context, String key, boolean value) {
		SharedPreferences prefs = get(context);
		if (prefs != null) prefs.edit().putBoolean(key, value).apply();
	}

	public static void setPreference(Context context, String key, int value) {
		SharedPreferences prefs = get(context);
		if (prefs != null) prefs.edit().putInt(key, value).apply();
	}

	public static void setPreference(Context context, String key, long value) {
		SharedPreferences prefs = get(context);
		if (prefs != null) prefs.edit().putLong(key, value).apply();
	}

	/**
	 * A null value removes the key.
	 */
	public static void setPreference(Context context, String key, String value) {
		SharedPreferences prefs = get(context);
		if (prefs != null) prefs.edit().putString(key, value).apply();
	}

	public static void removePreference(Context context, String key) {
		SharedPreferences prefs = get(context);
		// Removing a missing key leaves the stored values as they are.
		if (prefs != null) prefs.edit().remove(key).apply();
	}
}
