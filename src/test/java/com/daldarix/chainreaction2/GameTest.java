/*
 * Plays the game through touches and frames and checks its rules by reading the main loop's fields
 * and the dialog and HUD text. started sets up a level and score and gives the first touch, which
 * starts play. A later touch sets off the player's own explosion at that point. Window pixels map
 * to play units at 235 pixels each, measured from the view's centre with y upwards.
 */
package com.daldarix.chainreaction2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.daldarix.chainreaction2.MainLoop.GameState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The game's rules as the player meets them. The view is 320x470 pixels; a touch in its middle,
 * (160, 235), is the play area's (0, 0), which runs from -0.68 to 0.68 across and -1 to 1 upwards.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/**
	 * The game at a level with a score, started by the first touch, its triggers held still: trigger i
	 * at (xy[2i], xy[2i+1]) and the rest at the far bottom left, out of reach.
	 */
	static Game started(int level, int score, float... xy) {
		Game game = new Game();
		game.view.setActiveLevelNumber(level);
		game.view.setScore(score);
		game.frames(1).touch(160, 235);
		Trigger[] triggers = game.loop.mTriggers;
		for (int i = 0; i < triggers.length - 1; i++) {
			// Every slot but the last is placed and stopped; the last is null at a level's start
			// and later takes the player's explosion.
			triggers[i].mPos = 2 * i < xy.length ? new Vector3(xy[2 * i], xy[2 * i + 1], -1) : new Vector3(-0.6f, -0.9f, -1);
			triggers[i].mVel = new Vector3();
		}
		return game;
	}

	/** Touched at (200, 282), the play area's (0.17, -0.2): a chain of three below and a branch of one above. */
	static Game chain() {
		// Triggers 0 to 2 lie 0.2 apart straight below the touch and trigger 3 lies 0.2 above it,
		// while trigger 4 stays in the corner.
		return started(0, 0, 0.17f, -0.4f, 0.17f, -0.6f, 0.17f, -0.8f, 0.17f, 0).touch(200, 282);
	}

	@Test
	public void aNewLevelSpawnsMovingTriggersAndTellsWhatItNeeds() {
		Game game = new Game().frames(1);
		assertEquals(" 2 explosions needed\nTouch screen to start", game.dialog());
		assertTrue(game.hud().startsWith("Score 000000     Level 1    Hits 0/2"));
		Trigger[] triggers = game.loop.mTriggers;
		assertEquals(6, triggers.length);
		assertNull(triggers[5]);
		for (int i = 0; i < 5; i++)
			assertEquals(0.3f, triggers[i].mVel.length(), 1e-5);
	}

	@Test
	public void theSecondTouchExplodesThereAndPointsDoubleAlongEachBranch() {
		Game game = chain();
		assertEquals(GameState.Running, game.loop.mGameState);
		game.frames(60);
		Trigger[] triggers = game.loop.mTriggers;
		// The explosion sits at the touch: x = (200 - 160) / 235, a quarter of mPlayAreaW = 160 /
		// 235.
		assertEquals(game.loop.mPlayAreaW / 4, triggers[5].mPos.x, 1e-6);
		assertEquals(-0.2f, triggers[5].mPos.y, 1e-6);
		assertEquals(100, triggers[0].mPoints);
		assertEquals(200, triggers[1].mPoints);
		assertEquals(400, triggers[2].mPoints);
		assertEquals(100, triggers[3].mPoints);
		assertEquals(Trigger.State.UnTriggered, triggers[4].mState);
		// 800 = 100 + 200 + 400 + 100; trigger 4, out of reach, adds nothing.
		assertEquals(800, game.loop.mScore);
		for (ParticleSystem particles : (ParticleSystem[]) ReflectionHelpers.getField(game.loop, "mParticleSystems"))
			assertTrue(particles.active);
	}

	@Test
	public void winningShowsCompleteAndATouchOpensTheNextLevelKeepingTheScore() {
		Game game = chain().frames(600);
		assertEquals(GameState.LevelWon, game.loop.mGameState);
		assertEquals("   Level complete!\n     Touch screen", game.dialog());
		game.touch(100, 300).frames(1);
		assertEquals(1, game.view.getActiveLevelNumber());
		assertEquals(800, game.view.getScore());
		assertEquals(" 4 explosions needed\nTouch screen to start", game.dialog());
	}

	@Test
	public void explosionsShortOfTheNeedPlusThePlayersOwnLoseAndATouchRetriesWithTheStartScore() {
		Game game = started(1, 500, 0.2f, 0, 0.4f, 0);
		game.touch(160, 235).frames(600);
		assertEquals(game.loop.mActiveLevel.mRequiredTriggers, game.loop.mNumExploded);
		// 500 + 100 + 200 gives 800, and an mNumExploded equal to mRequiredTriggers still loses.
		assertEquals(800, game.loop.mScore);
		assertEquals(GameState.LevelLost, game.loop.mGameState);
		assertEquals("           You lost\nTouch screen to retry", game.dialog());
		game.touch(160, 235).frames(1);
		assertEquals(1, game.view.getActiveLevelNumber());
		// The retry drops the 300 earned and restarts from 500.
		assertEquals(500, game.loop.mScore);
		assertEquals(GameState.WaitingForStart, game.loop.mGameState);
	}

	@Test
	public void retryInTheHudRestartsTheLevelWithItsStartScore() {
		Game game = started(1, 500, 0.2f, 0);
		game.touch(160, 235).frames(20);
		assertTrue(game.hud().endsWith("RETRY"));
		assertEquals(600, game.loop.mScore);
		// (200, 5) is right of x 100 and within the top 40 pixels, the HUD band, so it restarts
		// the level and counts a second try.
		game.touch(200, 5);
		assertEquals(500, game.loop.mScore);
		assertEquals(GameState.WaitingForStart, game.loop.mGameState);
		assertEquals(2, game.loop.mThisLevelTryCount);
	}

	@Test
	public void retryOnlyPastGetReadyRightOf100AndInsideTheBand() {
		Game game = started(0, 0);
		// A retry touch one frame after the explosion comes too soon and does nothing.
		game.touch(160, 235).frames(1).touch(200, 5);
		assertEquals(1, game.loop.mThisLevelTryCount);
		// x 100 is not right of 100 and y 60 is below the band, so neither counts.
		game.frames(20).touch(100, 5).touch(200, 60);
		assertEquals(1, game.loop.mThisLevelTryCount);
		game.touch(200, 5);
		assertEquals(2, game.loop.mThisLevelTryCount);
	}

	@Test
	public void triggersBounceBackInsideThePlayArea() {
		Game game = started(0, 0);
		// Top limit of the play area, 40 pixels below the view's top: (235 - 40) / 235 ≈ 0.83
		// units.
		float w = game.loop.mPlayAreaW, band = (235 - 40) / 235f;
		// Rows are x, y, vx, vy: each trigger starts on one limit moving outwards, and one frame
		// must turn it back and bring it fully inside.
		float[][] moves = {{w, 0, 1, 0}, {-w, 0, -1, 0}, {0, band, 0, 1}, {0, -1, 0, -1}};
		Trigger[] triggers = game.loop.mTriggers;
		for (int i = 0; i < 4; i++) {
			triggers[i].mPos = new Vector3(moves[i][0], moves[i][1], -1);
			triggers[i].mVel = new Vector3(moves[i][2], moves[i][3], 0);
		}
		game.frames(1);
		for (int i = 0; i < 4; i++) {
			Trigger trigger = triggers[i];
			assertEquals(-moves[i][2], trigger.mVel.x, 0);
			assertEquals(-moves[i][3], trigger.mVel.y, 0);
			assertTrue(Math.abs(trigger.mPos.x) + trigger.mSize < w);
			assertTrue(trigger.mPos.y - trigger.mSize > -1 && trigger.mPos.y + trigger.mSize < band);
		}
	}

	@Test
	public void winningTheLastLevelEndsTheGameAndATouchStartsAgainAtLevelOne() {
		Game game = started(49, 9000);
		for (int i = 0; i < 61; i++)
			game.loop.mTriggers[i].mPos = new Vector3(0.3f, 0.3f, -1);
		game.touch(160, 235).frames(30);
		assertEquals(GameState.GameCompleted, game.loop.mGameState);
		assertEquals("  Congratulations!\n      Game over\n     Touch screen", game.dialog());
		game.touch(160, 235).frames(1);
		assertEquals(0, game.view.getActiveLevelNumber());
		assertEquals(0, game.loop.mScore);
		assertEquals(0, game.view.getScore());
	}

	@Test
	public void theBannerHidesWhenPlayStartsAndShowsWhenALevelEnds() {
		Game game = started(0, 0, 0.2f, 0).frames(1);
		assertFalse(game.bannerShown());
		game.touch(160, 235);
		for (int i = 0; i < 1000 && game.loop.mGameState != GameState.LevelWon; i++)
			game.frames(1);
		// Once LevelWon is seen, the banner stays hidden for 18 more frames and shows on the 19th,
		// about 300 ms at 16 ms a frame.
		game.frames(18);
		assertFalse(game.bannerShown());
		game.frames(1);
		assertTrue(game.bannerShown());
		// The touch that opens the next level keeps the banner, and the touch that starts play
		// hides it.
		game.touch(160, 235).frames(1);
		assertTrue(game.bannerShown());
		game.touch(160, 235).frames(1);
		assertFalse(game.bannerShown());
	}
}
