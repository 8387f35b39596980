package com.caltenex.driver.utils;

import android.content.Context;
import android.content.SharedPreferences;

/*
 * The driver's session, kept in SharedPreferences.
 */
public class SessionSave {

	private static SharedPreferences session(Context context) {
		return context.getSharedPreferences("session", Context.MODE_PRIVATE);
	}

	public static void saveSession(String key, String value, Context context) {
		session(context).edit().putString(key, value).commit();
	}

	/**
	 * The saved value, or "" for a key never saved.
	 */
	public static String getSession(String key, Context context) {
		return session(context).getString(key, "");
	}

	/**
	 * The trip distance in km.
	 */
	public static void setDistance(float distance, Context context) {
		session(context).edit().putFloat("distance", distance).commit();
	}

	public static float getDistance(Context context) {
		return session(context).getFloat("distance", 0f);
	}
}
