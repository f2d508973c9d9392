/*
 * Stand-in for the UMeng analytics SDK (com.mobclick.android). Analytics reports nothing the app
 * reads back, so every call here is a no-op.
 */
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {

	public static void onEvent(Context context, String eventId, String label) {
	}

	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onError(Context context) {
	}

	public static void setDefaultReportPolicy(Context context, int policy) {
	}

	public static void updateOnlineConfig(Context context) {
	}
}
