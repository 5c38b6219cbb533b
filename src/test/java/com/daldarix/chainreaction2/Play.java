package com.daldarix.chainreaction2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: runs the game in Robolectric and plays the touches of -Dtouches ("x,y x,y ...", window
 * pixels; a few in the middle of the view when not given), printing the game's log and, after each
 * touch, the level shown, the score that the game would save and whether the banner is shown.
 * Run by: mvn -q test -Dtest=Play -Dtouches="160,200 160,200"
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
	@Test
	public void play() {
		ShadowLog.stream = System.out;
		Game game = new Game();
		String middle = game.view.getWidth() / 2 + "," + game.view.getHeight() / 2 + " ";
		for (String touch : System.getProperty("touches", middle.repeat(4)).trim().split("\\s+")) {
			String[] xy = touch.split(",");
			game.touch(Float.parseFloat(xy[0]), Float.parseFloat(xy[1])).frames(600);
			System.out.println("touch " + touch + ": level " + (game.view.getActiveLevelNumber() + 1) + ", score "
					+ game.view.getScore() + ", banner " + (game.bannerShown() ? "shown" : "hidden"));
		}
		game.controller.pause().stop().destroy();
	}
}
