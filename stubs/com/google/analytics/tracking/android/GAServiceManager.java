/*
 * Stand-in for Google Analytics v2's GAServiceManager (not served here): the Tracker stand-in logs
 * at once, so there is nothing to dispatch.
 */
package com.google.analytics.tracking.android;

public class GAServiceManager {
	private static final GAServiceManager sInstance = new GAServiceManager();

	public static GAServiceManager getInstance() {
		return sInstance;
	}

	public void setDispatchPeriod(int seconds) {
	}

	public void dispatch() {
	}
}
