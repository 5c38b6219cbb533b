/*
 * Stand-in for Google Mobile Ads' AdView (not served here): a plain blue view that stands where the
 * banner goes and logs what it is asked to do. No ad server is reached.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {
	private static final String TAG = "AdView";

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xff3366cc);
	}

	public void loadAd(AdRequest request) {
		Log.i(TAG, "loadAd, test devices " + request.mTestDevices);
	}

	public void pause() {
		Log.i(TAG, "pause");
	}

	public void resume() {
		Log.i(TAG, "resume");
	}

	public void destroy() {
		Log.i(TAG, "destroy");
	}
}
