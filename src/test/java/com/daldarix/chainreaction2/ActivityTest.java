/*
 * Drives the whole activity through the Game helper and checks what lies outside play: progress
 * kept across a pause and a new launch, the three options menu items, and the Analytics log. Menu
 * items are clicked through the activity's shadow, and the dialog they open is read back from
 * ShadowAlertDialog. Anything the renderer applies only shows once game.frames has run a frame on
 * the GL side.
 */
package com.daldarix.chainreaction2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.daldarix.chainreaction2.MainLoop.GameState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The activity's part: progress across restarts, the menu and analytics. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTest {
	@Test
	public void pauseSavesTheLevelWithItsStartScoreAndTheNextStartRestoresThem() {
		// The touch at the play area's origin sets off the trigger at (0.2, 0), so the score at
		// pause is 1300 while the level began at 1200; the restored score must be the latter.
		Game game = GameTest.started(3, 1200, 0.2f, 0).touch(160, 235).frames(30);
		assertEquals(1300, game.loop.mScore);
		game.controller.pause().stop().destroy();
		// A new Game builds a second activity, which reads what the first one saved; one frame
		// lets the renderer take it up.
		Game next = new Game().frames(1);
		assertEquals(3, next.view.getActiveLevelNumber());
		assertEquals(1200, next.loop.mScore);
		assertEquals(GameState.WaitingForStart, next.loop.mGameState);
	}

	/**
	 * The shadow keeps only the latest dialog, so this must follow the click at once.
	 */
	static AlertDialog menu(Game game, int item) {
		shadowOf(game.activity).clickMenuItem(item);
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void newGameAsksThenOkRestartsAtLevelOneAndCancelGoesOn() {
		Game game = GameTest.started(3, 1200);
		AlertDialog dialog = menu(game, 1);
		assertEquals(game.activity.getString(R.string.new_game_acknowledge), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		game.frames(1);
		assertEquals(3, game.view.getActiveLevelNumber());
		assertEquals(GameState.Running, game.loop.mGameState);
		// OK resets to level index 0 with score 0, and the loop shows this only after a frame.
		menu(game, 1).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		game.frames(1);
		assertEquals(0, game.view.getActiveLevelNumber());
		assertEquals(0, game.loop.mScore);
		assertEquals(GameState.WaitingForStart, game.loop.mGameState);
	}

	@Test
	public void aboutShowsTheTextAndOkGoesOn() {
		Game game = new Game();
		AlertDialog dialog = menu(game, 2);
		assertEquals(game.activity.getString(R.string.about), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		game.frames(1);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void backOnEitherDialogResumesRenderingAsItsButtonsDo() {
		Game game = new Game();
		for (int item : new int[] {1, 2}) {
			AlertDialog dialog = menu(game, item);
			// queuedBy holds the GL thread busy, so the count is only what the back press queued
			// once the main looper has run what the dismissal posted; one runnable is the same as
			// the buttons give.
			assertEquals(1, game.queuedBy(() -> {
				dialog.onBackPressed();
				shadowOf(Looper.getMainLooper()).idle();
			}));
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void buyOpensTheStorePageOrTheWebPageWhereNoStoreAppIsThere() {
		Game game = new Game();
		RoboMenu options = new RoboMenu();
		game.activity.onCreateOptionsMenu(options);
		// Robolectric starts the first intent without checking for an app that handles it; after
		// checkActivities(true) only intents that resolve can start, and here only the web page's
		// does.
		assertNotNull(options.findItem(3));
		shadowOf(game.activity).clickMenuItem(3);
		assertEquals("market://details?id=com.daldarix.chainreaction2nonfree",
				shadowOf(game.activity).getNextStartedActivity().getDataString());
		Intent web = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://play.google.com/store/apps/details?id=com.daldarix.chainreaction2nonfree"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(game.activity.getPackageManager()).addResolveInfoForIntent(web, browser);
		shadowOf(game.activity.getApplication()).checkActivities(true);
		shadowOf(game.activity).clickMenuItem(3);
		assertEquals(web.getData(), shadowOf(game.activity).getNextStartedActivity().getData());
	}

	@Test
	public void viewsAndEventsReachTheAnalyticsStandIn() {
		// Starting level index 0 logs its spawn event and opening About logs its view, both under
		// the tag that Tracker writes with Log.i.
		Game game = GameTest.started(0, 0);
		menu(game, 2);
		assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(log -> log.msg.equals("sendEvent ingame spawnLevel 0 1")));
		assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(log -> log.msg.equals("sendView about")));
	}
}
