package com.daldarix.chainreaction2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Hosts the GL game view and, in the free build only, a banner ad; game progress survives restarts
 * through the activity's own preferences file.
 */
public class ChainReaction extends Activity {
	private AdView mAdView; // Google ads

	private MyGLSurfaceView mGLSurfaceView; // Where the game is drawn
	
	// Identifiers in onCreateOptionsMenu menu
	private static final int MENU_NEWGAME = 1;
	private static final int MENU_ABOUT = 2;	
	private static final int MENU_BUY = 3;

	// True when payed app is installed
	public static boolean PAYED_VERSION = false;

	// A menu dialog left with back or a touch outside: continue rendering
	private final DialogInterface.OnCancelListener mResumeOnCancel = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
			mGLSurfaceView.onResume();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set up full screen display (remove extra window frame)
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.main);

		// Set GA service
		GAServiceManager.getInstance().setDispatchPeriod(30);

		// Check whether you have the payed version by checking class R from
		// package com.daldarix.chainreaction2nonfree
		try {
			// Loading succeeds only when the companion package's R class can be found by this
			// app's class loader.
			Class.forName("com.daldarix.chainreaction2nonfree.R");
			Log.i("ChainReaction", "Payed");
			PAYED_VERSION = true;
		} catch (ClassNotFoundException ex) {
			Log.i("ChainReaction", "Not payed");
			PAYED_VERSION = false;
		}
		mGLSurfaceView = (MyGLSurfaceView) findViewById(R.id.chainreaction);

		// Show ads (only for free version)
		if (!PAYED_VERSION) {
			// mAdView is assigned only here, so every later ad call must be guarded by the same
			// PAYED_VERSION check to avoid a null reference.
			mAdView = (AdView) findViewById(R.id.ad);
			
			// For testing: Add emulator and test devices
			AdRequest req = new AdRequest.Builder()
			.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
			.addTestDevice("YOUR_TEST_DEVICE_ID")
			.build();
			
			mAdView.loadAd(req);
			mAdView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		// Google ad service
		if (!PAYED_VERSION)
			mAdView.destroy();
		super.onDestroy();
	}

	@Override
	public void onStart() {
		// Google Analytics
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
		EasyTracker.getInstance().setContext(this);
	}

	@Override
	public void onStop() {
		// Google Analytics
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
		// Send pending data
		GAServiceManager.getInstance().dispatch();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Google ad service
		if (!PAYED_VERSION)
			mAdView.resume();

		// Restore state from pref file
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		// Missing keys give level 0 and score 0, which starts a fresh game.
		int levelNumber = prefs.getInt("ActiveLevelNumber", 0);
		int score = prefs.getInt("Score", 0);
		Log.e("CHAIN", "Restor state " + Integer.toString(levelNumber) + " "
				+ Integer.toString(score));

		// Setting the level also spawns it, so the score is applied after the level is rebuilt.
		mGLSurfaceView.setActiveLevelNumber(levelNumber);
		mGLSurfaceView.setScore(score);

		mGLSurfaceView.onResume();
	}

	@Override
	protected void onPause() {
		// Google ad service
		if (!PAYED_VERSION)
			mAdView.pause(); 
		// Save state
		super.onPause();
		// Only the score at the start of the level is saved, so a paused level resumes from its
		// start with that score.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor prefed = prefs.edit();
		prefed.putInt("ActiveLevelNumber",
				mGLSurfaceView.getActiveLevelNumber());
		prefed.putInt("Score", mGLSurfaceView.getScore());
		Log.e("CHAIN", "saved state "
				+ Integer.toString(mGLSurfaceView.getActiveLevelNumber()) + " "
				+ Integer.toString(mGLSurfaceView.getScore()));
		// commit writes synchronously, so the state is on disk before the activity can be killed
		// after onPause.
		prefed.commit();

		mGLSurfaceView.onPause();

		// Send pending GA data
		GAServiceManager.getInstance().dispatch();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, MENU_NEWGAME, Menu.NONE, R.string.menu_newgame);
		menu.add(Menu.NONE, MENU_ABOUT, Menu.NONE, R.string.menu_about);
		
		// Add menu for buying if free version
		if (!PAYED_VERSION)
			menu.add(Menu.NONE, MENU_BUY, Menu.NONE, R.string.menu_buy);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = false;

		// Handle menu selection
		switch (item.getItemId()) {
		case MENU_NEWGAME:
			// Stop rendering
			mGLSurfaceView.onPause();

			// Send analytics feedback
			EasyTracker.getTracker().sendView("newgame");

			// Show dialog
			new AlertDialog.Builder(this)
					.setMessage(R.string.new_game_acknowledge)
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Continue rendering
									mGLSurfaceView.onResume();
								}
							})
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Restart game
									mGLSurfaceView.onResume();
									// Resume first so the reset runs against a live surface view.
									mGLSurfaceView.resetGame();
								}
							})
					.setOnCancelListener(mResumeOnCancel)
					.setTitle(R.string.menu_newgame).show();
			res = true;
			break;
		case MENU_ABOUT:
			// Stop rendering
			mGLSurfaceView.onPause();

			// Send analytics feedback
			EasyTracker.getTracker().sendView("about");

			// Show dialog
			new AlertDialog.Builder(this)
					.setMessage(R.string.about)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Continue rendering
									mGLSurfaceView.onResume();
								}
							})
					.setOnCancelListener(mResumeOnCancel)
					.setTitle(R.string.menu_about).show();
			res = true;
			break;
		case MENU_BUY:
			// User wants to buy the app. Send analytics feedback
			EasyTracker.getTracker().sendView("buy");
			// Go to google market for the payed version
			try {
				String url = "market://details?id=com.daldarix.chainreaction2nonfree";
				// Throws ActivityNotFoundException when no store app handles market links; the
				// browser fallback below is not guarded.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (ActivityNotFoundException anfe) {
				// Use browser instead
				String url = "http://play.google.com/store/apps/details?id=com.daldarix.chainreaction2nonfree";
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
			res = true;
			break;
		}

		// Send pending GA data
		GAServiceManager.getInstance().dispatch();
		return res;
	}

}
