/*
 * Stores and reads string key-value pairs in the app's private "UserInfo" SharedPreferences, with
 * an int reader built on the string reader, and converts flat string maps to and from JSON text.
 * Each preference method opens that same file anew, so values written by one are seen by the
 * others.
 */
package com.bw.gamecomb.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {


	public static final String VERSION1 = "5";
	/**
	 * Starts null and is never assigned within this class.
	 */
	public static String VERSION2 = null;

	/**
	 * Does nothing.
	 * 
	 * @param context
	 *            activity context.
	 * @param message
	 *            message .
	 */
	public static void alert(Context context, String message) {
	}

	/**
	 * save a property
	 */
	public static void setProperty(Context context, String key, String value) {

		SharedPreferences propPref = context.getSharedPreferences("UserInfo",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = propPref.edit();
		edit.putString(key, value);
		// commit() writes synchronously; its boolean result is ignored.
		edit.commit();
	}

	/**
	 * save a list of properties
	 */
	public static void setProperties(Context context, Bundle bundle) {

		SharedPreferences propPref = context.getSharedPreferences("UserInfo",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = propPref.edit();
		Set<String> keySet = bundle.keySet();
		Iterator<String> iterator = keySet.iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			// Bundle values that are not strings are read as null here.
			editor.putString(key, bundle.getString(key));
		}
		// One commit covers all keys, so they are written together.
		editor.commit();
	}

	/**
	 * read a saved property
	 */
	public static String getProperty(Context context, String key, String defvalue) {

		SharedPreferences propPref = context.getSharedPreferences("UserInfo",
				Context.MODE_PRIVATE);
		return propPref.getString(key, defvalue);
	}

	public static int getPropertyAsInt(Context context, String key,
			int defvalue) {

		String value = getProperty(context, key, null);
		// The default applies only when the key is absent; a stored "12" gives 12, while a
		// non-numeric stored value makes Integer.valueOf throw NumberFormatException.
		return value != null ? Integer.valueOf(value) : defvalue;
	}

	public static String mapToJson(Map<String, String> map) {

		JSONObject jb = new JSONObject();
		Set<String> keys = map.keySet();
		for (String key : keys) {
			try {
				jb.put(key, map.get(key));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jb.toString();
	}

	/**
	 * Returns null if the string is not valid JSON.
	 */
	public static Map<String, String> jsonToMap(String json) {

		JSONObject jsonObject;
		Map<String, String> returnMap = null;
		try {
			jsonObject = new JSONObject(json);
			Iterator<String> keyIter = jsonObject.keys();
			String key;
			String value;
			HashMap<String, String> valueMap = new HashMap<String, String>();
			while (keyIter.hasNext()) {
				key = keyIter.next();
				// getString coerces non-string values to text, so a JSON number 5 becomes "5".
				value = jsonObject.getString(key);
				valueMap.put(key, value);
			}
			// Assigned only after every key is read, so a failure partway returns null, never a
			// partial map.
			returnMap = valueMap;
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return returnMap;
	}

}
