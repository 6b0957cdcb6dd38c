/*
 * Thin wrapper over one private SharedPreferences file for string and boolean values; each write
 * opens its own editor and commits at once.
 */
package com.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的SharedPreferences读写
 */
public class SharedPreferencesHelper {

	private static final String NAME = "app_preferences";
	private SharedPreferences preferences;

	private SharedPreferencesHelper(Context context) {
		// The application context makes every helper reach the same file, whichever Activity or
		// Service is passed in.
		preferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 每次按传入的context取，系统本身会缓存同名的SharedPreferences
	 */
	public static SharedPreferencesHelper getInstance(Context context) {
		return new SharedPreferencesHelper(context);
	}

	public String get(String key, String def) {
		return preferences.getString(key, def);
	}

	public boolean get(String key, boolean def) {
		return preferences.getBoolean(key, def);
	}

	public void put(String key, String value) {
		// commit() writes synchronously on the calling thread, and its success result is ignored.
		preferences.edit().putString(key, value).commit();
	}

	public void put(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	public void delete(String key) {
		preferences.edit().remove(key).commit();
	}
}
