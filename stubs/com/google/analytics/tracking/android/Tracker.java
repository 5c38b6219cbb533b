/*
 * Stand-in for Google Analytics v2's Tracker (not served here): logs each view and event with all
 * its values to android.util.Log instead of sending it.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
	static final String TAG = "Analytics";

	public void sendView(String appScreen) {
		Log.i(TAG, "sendView " + appScreen);
	}

	public void sendEvent(String category, String action, String label, Long value) {
		Log.i(TAG, "sendEvent " + category + " " + action + " " + label + " " + value);
	}
}
