/*
 * Wraps each single-key write or removal in its own edit and commit, so the change is written
 * before the call returns; commit's boolean result is discarded.
 */
package com.ks.sbracelet1.common;

import android.content.SharedPreferences;

/**
 * SharedPreferences存取工具，每次写入都立即提交
 */
public class SharedPrefereceUtil {

	public static void save(SharedPreferences spf, String key, boolean value) {
		spf.edit().putBoolean(key, value).commit();
	}

	public static void save(SharedPreferences spf, String key, int value) {
		spf.edit().putInt(key, value).commit();
	}

	public static void save(SharedPreferences spf, String key, String value) {
		spf.edit().putString(key, value).commit();
	}

	public static void remove(SharedPreferences spf, String key) {
		spf.edit().remove(key).commit();
	}
}
