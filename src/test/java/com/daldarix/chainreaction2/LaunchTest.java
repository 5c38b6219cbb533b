/*
 * Checks the state just after launch: the layout holds the game's GL view and the ad view, the
 * build is the unpaid one with the banner visible, and the first Analytics log line is
 * activityStart.
 */
package com.daldarix.chainreaction2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void launchInflatesMainUnpaidAndShowsTheBanner() {
		Game game = new Game();
		assertTrue(game.view instanceof MyGLSurfaceView);
		assertTrue(game.activity.findViewById(R.id.ad) instanceof AdView);
		assertFalse(ChainReaction.PAYED_VERSION);
		assertTrue(game.bannerShown());
		assertTrue(ShadowLog.getLogsForTag("Analytics").get(0).msg.startsWith("activityStart"));
	}
}
