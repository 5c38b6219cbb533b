/*
 * Stand-in for Google Analytics v2's EasyTracker (not served here): the one tracker, which logs
 * what it is sent, and the activity starts and stops, to android.util.Log. The game keeps what
 * getTracker() gives both as an EasyTracker and as a Tracker, so it is both.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker extends Tracker {
	private static final EasyTracker sInstance = new EasyTracker();

	public static EasyTracker getInstance() {
		return sInstance;
	}

	public static EasyTracker getTracker() {
		return sInstance;
	}

	public void activityStart(Activity activity) {
		Log.i(TAG, "activityStart " + activity.getClass().getName());
	}

	public void activityStop(Activity activity) {
		Log.i(TAG, "activityStop " + activity.getClass().getName());
	}

	public void setContext(Context context) {
	}
}
