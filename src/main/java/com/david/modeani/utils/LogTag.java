package com.david.modeani.utils;

import android.util.Log;

/**
 * Writes to android.util.Log with the running version code in each message, and only at or above
 * the level that initLogTag set.
 */
public class LogTag {
	private static long sVersionCode = 0;
	private static int sLevel = Log.VERBOSE;

	public static void initLogTag(long versionCode, int level) {
		sVersionCode = versionCode;
		sLevel = level;
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (sLevel <= Log.ERROR) {
			Log.e(tag, "[" + sVersionCode + "] " + msg, tr);
		}
	}
}
