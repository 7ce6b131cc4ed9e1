/*
 * Thin wrapper over one private SharedPreferences file, chosen by name, that reads and writes
 * string and boolean values.
 */
package com.belnevia.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按名称保存的本地键值数据（SharedPreferences）
 */
public class EventLogger {

	private SharedPreferences sp;

	public EventLogger(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void putString(String key, String value) {
		// commit writes synchronously, so the value is stored before the call returns.
		sp.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}
}
