/*
 * Static forwarding to android.util.Log, callable from anywhere.
 */
package cn.m15.app.daozher.entity;

import android.util.Log;

/**
 * Log wrapper: debug lines go out only while DEBUG is set, errors always.
 */
public class MyLog {
	/**
	 * Public and non-final, so setting it false silences d everywhere at once, while both e
	 * overloads still log.
	 */
	public static boolean DEBUG = true;

	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
