/*
 * Static accessors for one private preferences file that holds the rating dialog's state: the
 * clean count, the agree-to-show flag, a show time and per-version show counts. Each setter opens
 * a new editor and commits it synchronously before returning.
 */
package com.privira.rate;

import android.content.Context;
import android.content.SharedPreferences;

import com.privira.battery.util.appinfo.AndroidVersion;

public final class RatePreferences {

	private static final String PREF_FILE = "android_rate_pref_file", PREF_CLEAN_TIMES = "android_rate_clean_times",
			PREF_RATE_TIME = "android_rate_show_time", PREF_AGREE_SHOW_DIALOG = "android_rate_is_agree_show_dialog";

	/**
	 * 0 until setCleanTimes stores a count.
	 */
	public static int getCleanTimes(Context context) {
		return getPreferences(context).getInt(PREF_CLEAN_TIMES, 0);
	}

	public static boolean getIsAgreeShowDialog(Context context) {
		// Defaults to true, so the dialog may appear until a setter stores false.
		return getPreferences(context).getBoolean(PREF_AGREE_SHOW_DIALOG, true);
	}

	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
	}

	public static SharedPreferences.Editor getPreferencesEditor(Context context) {
		return getPreferences(context).edit();
	}

	public static long getRateShowTime(Context context) {
		// 0 when no time has been stored yet.
		return getPreferences(context).getLong(PREF_RATE_TIME, 0);
	}

	/**
	 * The count is stored under the app's version name instead of a fixed key, so each new version
	 * name starts at 0.
	 */
	public static int getShowTimesByVersion(Context context) {
		return getPreferences(context).getInt(AndroidVersion.getApkVersionName(context), 0);
	}

	public static void setAgreeShowDialog(Context context, boolean agree) {
		SharedPreferences.Editor pre = getPreferencesEditor(context);
		pre.putBoolean(PREF_AGREE_SHOW_DIALOG, agree);
		pre.commit();
	}

	public static void setCleanTimes(Context context, int times) {
		SharedPreferences.Editor pre = getPreferencesEditor(context);
		pre.putInt(PREF_CLEAN_TIMES, times);
		pre.commit();
	}

	public static void setShowTimesByVersion(Context context, int times) {
		SharedPreferences.Editor pre = getPreferencesEditor(context);
		pre.putInt(AndroidVersion.getApkVersionName(context), times);
		pre.commit();
	}

	public static void setRateShowTime(Context context) {
		SharedPreferences.Editor pre = getPreferencesEditor(context);
		pre.putLong(PREF_RATE_TIME, System.currentTimeMillis());
		pre.commit();
	}

}
