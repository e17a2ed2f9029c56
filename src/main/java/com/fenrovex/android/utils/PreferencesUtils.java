/*
 * Reads and writes string values in the app's default shared preferences; putString commits
 * synchronously, so a getString straight after it sees the new value.
 */
package com.fenrovex.android.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * 应用共享设置的读写
 */
public class PreferencesUtils {

	public static String getString(Context context, String key, String defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
	}

	public static void putString(Context context, String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}
}
