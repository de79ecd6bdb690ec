package com.dratevan.android.component.logging;

import android.util.Log;

/**
 * Writes the libraries' and the app's log messages through android.util.Log. Only messages at or
 * above the level given to isLogEnabled are written; until it is called, only errors are.
 */
public class DratevanLogger {

	private static final String TAG = "Dratevan";
	private static int logLevel = Log.ERROR;

	public static void isLogEnabled(int level) {
		logLevel = level;
	}

	public static void debug(String message) {
		debug(TAG, message);
	}

	public static void debug(String tag, String message) {
		if (logLevel <= Log.DEBUG) {
			Log.d(tag, String.valueOf(message));
		}
	}

	public static void error(Throwable throwable) {
		if (logLevel <= Log.ERROR) {
			Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
		}
	}

	public static void error(String tag, String message) {
		if (logLevel <= Log.ERROR) {
			Log.e(tag, String.valueOf(message));
		}
	}
}
