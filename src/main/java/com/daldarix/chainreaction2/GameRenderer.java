package com.daldarix.chainreaction2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.SystemClock;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Drives drawing and input for the game; all GL objects are rebuilt in onSurfaceCreated and sized
 * in onSurfaceChanged.
 */
class GameRenderer implements GLSurfaceView.Renderer {
	private Context mContext; // App context
	public int[] mTextureIDS; // Keep track of all textures by ID
	private Triangle mTriangle; // Background
	private MainLoop mMainLoop; // Game logic

	private TextSprite mTextSprite;
	private HUD mHUD;
	private Dialog mDialog;
	private long mLastTime;
	private long mTicks;
	private boolean mTranslucentBackground; // true: transparent background
	private Paint mLabelPaint; // Text in hud
	private Paint mDialogLabelPaint; // Text in dialog
	private MyGLSurfaceView mView; // Graphics basis
	/**
	 * Also guards mHUD and the level, which don't exist until the surface callbacks run.
	 */
	private boolean mGotRatio; // True once onSurfaceChanged has set up the
								// level/mainloop

	public GameRenderer(Context context, MyGLSurfaceView view) {
		mView = view;
		mContext = context;
		mGotRatio = false; // onSurfaceChanged hasn't been called yet
		mTranslucentBackground = true;
		mTriangle = new Triangle(); // Background
		mMainLoop = new MainLoop(); // Game logic

		// Set up text paints
		mLabelPaint = new Paint();
		mLabelPaint.setTextSize(20);
		mLabelPaint.setAntiAlias(true);
		mLabelPaint.setARGB(0xff, 0xaa, 0xff, 0xaa);

		mDialogLabelPaint = new Paint();
		mDialogLabelPaint.setTextSize(30);
		mDialogLabelPaint.setTypeface(Typeface.DEFAULT_BOLD);
		mDialogLabelPaint.setAntiAlias(true);
		mDialogLabelPaint.setARGB(0xff, 0xff, 0xff, 0xff);
		mLastTime = 0;
		// Starts at 1 so the first FPS log fires after 99 frames; that first value uses mLastTime
		// 0 and is meaningless.
		mTicks = 1;

	}

	public int getActiveLevelNumber() {
		return mMainLoop.getActiveLevelNumber();
	}

	public void setActiveLevelNumber(int l) {
		mMainLoop.setActiveLevelNumber(l);
		mMainLoop.spawnLevel();
	}

	public int getScore() {
		// Returns the level-start score, so a save mid-level does not keep points from an
		// unfinished attempt.
		return mMainLoop.mScoreAtStartOfLevel;
	}

	public void setScore(int s) {
		mMainLoop.mScoreAtStartOfLevel = s;
		mMainLoop.mScore = s;
	}

	public void onTouchDown(float x, float y) {
		if (!mGotRatio)
			return; // All data hasn't been set up yet.
		if (mHUD.onTouchDown(x, y)) {
			// User pressed a HUD button
			if (mMainLoop.mActiveLevelNumber < 1500 || ChainReaction.PAYED_VERSION) {
				// Send analytics info
				EasyTracker.getTracker().sendEvent("ingame", "levelLostExplosions", Long.toString(mMainLoop.mActiveLevelNumber), (long) mMainLoop.mNumExploded);
				EasyTracker.getTracker().sendEvent("ingame", "levelLostByRetry", Long.toString(mMainLoop.mActiveLevelNumber), (long) mMainLoop.mNumExploded);
				
				// Restart level
				mMainLoop.mThisLevelTryCount++;
				mMainLoop.mScore = mMainLoop.mScoreAtStartOfLevel;
				mMainLoop.spawnLevel();
			} else {
				// If the level limit is reached in the free version, ask user to buy full version
				mView.post(new Runnable() {
					public void run() {
						EasyTracker.getTracker().sendView("buyretry");
						// Launch Android market
						try {
							String url = "market://details?id=com.daldarix.chainreaction2nonfree";
							mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						} catch (ActivityNotFoundException anfe) {
							 // Use browser instead
							String url = "http://play.google.com/store/apps/details?id=com.daldarix.chainreaction2nonfree";
							mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						}
					}
				});

			}

		} else {
			// User tapped dialog or background
			mMainLoop.onTouchDown(x, y);
		}
	}

	public void resetGame() {
		// New user game
		mMainLoop.resetGame();
	}

	public void onPause() {
	}

	public void onResume() {
		// Rely on onSurfaceChanged to set up the glsurface again
	}

	public void setAddVisible(boolean shown) {
		if (shown) {
			// Delay to let level render on screen for a while
			mView.postDelayed(new Runnable() {
				public void run() {
					mView.setAddVisible(true);
				}
			}, 300);
		} else {
			// Hide ad instantly
			mView.post(new Runnable() {
				public void run() {
					mView.setAddVisible(false);
				}
			});
		}
		// Clears the request so the main loop doesn't issue it again next frame.
		mMainLoop.mAdCommand = MainLoop.AdCommand.None;
	}

	public void onDrawFrame(GL10 gl) {

		// Find time in seconds
		long now = SystemClock.uptimeMillis();
		// Seconds since boot, shared with the main loop so state-change times compare on the same
		// clock.
		final float t = now / 1000.0f;

		// Measure FPS every 100 ticks
		mTicks++;
		if (mTicks % 100 == 0) {
			// 100 frames times 1000 ms divided by elapsed ms gives frames per second, e.g. 2000 ms
			// gives 50.
			Log.d("FPS", Float.toString(100000.0f / (now - mLastTime)));
			mLastTime = now;
		}

		mMainLoop.update(gl, t);
		if (mMainLoop.mAdCommand != MainLoop.AdCommand.None)
			setAddVisible(mMainLoop.mAdCommand == MainLoop.AdCommand.Show);

		/***************************
		 * Set up how many explosions must be made in this level *
		 **************************/
		if (mMainLoop.mGameState == MainLoop.GameState.WaitingForStart) {
			int explosionsNeeded = (mMainLoop.mActiveLevel.mRequiredTriggers+1);
			mDialog.setText(String.format(" %1$d explosions needed\nTouch screen to start", explosionsNeeded));	
		} else if (mMainLoop.mGameState == MainLoop.GameState.LevelFullfilled) {
			// Don't update text (maybe just won)
		}  else if (mMainLoop.mGameState == MainLoop.GameState.LevelWon) {			
			// Must touch the screen to continue
			mDialog.setText("   Level complete!\n     Touch screen");
		} else if (mMainLoop.mGameState == MainLoop.GameState.LevelLost) {
			// Must touch the screen to restart level
			mDialog.setText("           You lost\nTouch screen to retry");			
		} else if (mMainLoop.mGameState == MainLoop.GameState.GameCompleted) {
			// Must touch the screen to restart game
			mDialog.setText("  Congratulations!\n      Game over\n     Touch screen");			
		} else {
			// No message.
			mDialog.setText("");
		}


		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
				GL10.GL_MODULATE);

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		/*****************************
		 * TRIANGLE BACKGROUND
		 *******************************/
		gl.glActiveTexture(GL10.GL_TEXTURE0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureIDS[7]); // Background
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
				GL10.GL_REPEAT);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
				GL10.GL_REPEAT);
		final float speedup = 0.009f;
		long mod = (now % 40000);
		// now mod 40000 times 0.009 gives one full 360-degree turn every 40 seconds.
		float rot = speedup * mod;

		// Oscillate slowly
		long slowMod = (now % 400000);
		// One full oscillation every 400 seconds.
		float scale = (float) Math.sin(Math.toRadians(360 * slowMod / 400000.0f));
		gl.glTranslatef(0.1f * scale, 0.1f * scale, -1.0f);

		gl.glRotatef(rot, 0.0f, 0.0f, 1.0f);

		gl.glScalef(5.3f + 0.5f * scale, 5.3f + 0.5f * scale, 5.3f);

		float colorVal;
		if (mMainLoop.mGameState == MainLoop.GameState.LevelFullfilled) {
			// Brightens over about 0.6 seconds after the level is fulfilled; the Math.min calls
			// below cap each channel at 1.
			colorVal = (t - mMainLoop.mStateChangeTime);
		} else if (mMainLoop.mGameState == MainLoop.GameState.LevelWon
			|| mMainLoop.mGameState == MainLoop.GameState.GameCompleted) {
			colorVal = 1;
		}
		else {
			colorVal = 0;
		}

		// Slightly pale, but brighter when you just won
		gl.glColor4f( 1.0f, Math.min(0.4f + colorVal, 1.0f),
				Math.min(0.4f + colorVal, 1.0f),
				Math.min(0.3f + colorVal, 1.0f));
		mTriangle.draw(gl);

		/*******************
		 * DRAW HUD *
		 *******************/
		mHUD.setScore(mMainLoop.mScore);
		mHUD.setLevel(mMainLoop.mActiveLevelNumber);
		// Before the first level spawns there is no active level, so the HUD shows zero.
		mHUD.setExplosionsNeeded((mMainLoop.mActiveLevel == null) ? (0) : (mMainLoop.mActiveLevel.mRequiredTriggers+ 1));
		mHUD.setExplosionsDone(mMainLoop.mNumExploded);
		mHUD.setUserTriggerState(mMainLoop.getUserTriggerState());
		mHUD.draw(gl);

		/*****************
		 * DRAW GRID and BALLS *
		 ****************/
		if (mGotRatio) {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureIDS[0]);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
					GL10.GL_REPEAT);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
					GL10.GL_REPEAT);
			mMainLoop.render(gl, this);
			// Leaves a neutral texture bound so the dialog's later state is not tied to the ball
			// texture.
			gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureIDS[8]); // Bind
			// default
			// texture
		}
		/*******************
		 * DRAW DIALOG *
		 *******************/
		mDialog.draw(gl);

	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// This is where we set all dimensions

		// Set up viewport
		gl.glViewport(0, 0, width, height);
		// You must guarantee getTextureCrop spans the widest part of the
		// scoreboard texture.
		int[] toBg = new int[4]; // Crop rectangle
		toBg[0] = 0;
		toBg[1] = 0;
		toBg[2] = width; // Scale to width
		// The HUD band is 40 pixels high and stretches to the full width at the top of the screen.
		toBg[3] = 40;

		mHUD.setBackgroundCrop(toBg);
		
		mHUD.setViewSize(width, height);
		mHUD.setPosition(0, height - toBg[3]);

		// For dialog box

		toBg = new int[4]; // Crop rectangle
		toBg[0] = 0;
		toBg[1] = 55;
		toBg[2] = 128; // Scale to 128
		toBg[3] = 73;

		mDialog.setBackgroundCrop(toBg);
		mDialog.setViewSize(width, height);
		// Vertically centers the 73-pixel dialog band.
		mDialog.setPosition(5, (height-toBg[3])*0.5f);

		// Send dimensions to engine
		mMainLoop.windowWidth = width;
		mMainLoop.windowHeight = height;

		// The first level is spawned only once, after the window size is known; later size changes
		// keep the current level.
		if (! mGotRatio)
			mMainLoop.spawnLevel();
		mGotRatio = true;

		// Resolution + aspect ratio independent
		// glFrustrumf: Bottom left is (-ratio,-1).
		// Top right is (ratio,1). Near plane is 1, far plane is 500

		float ratio = (float) width / height;
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glFrustumf(-ratio, ratio, -1, 1, 1f, 500);

	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Must be non-perspective image mapping (shows up visibly when
		// projecting the side of the level).
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);

		// Transparent background
		if (mTranslucentBackground) {
			gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f); // transparent
		} else {
			gl.glClearColor(1.0f, 1.0f, 1.0f, 1); // white background
		}

		gl.glShadeModel(GL10.GL_SMOOTH);

		gl.glEnable(GL10.GL_TEXTURE_2D);

		// Release old textures
		int gNumberOfTextures = 9; // Must match the number of loaded textures
									// from R.drawable.*

		if (mTextureIDS != null)
			gl.glDeleteTextures(gNumberOfTextures, mTextureIDS, 0);

		mTextureIDS = new int[gNumberOfTextures];
		gl.glGenTextures(gNumberOfTextures, mTextureIDS, 0); // Generate blank
		// textures

		loadTexture(gl, R.drawable.greenball, 0); // Grid
		loadTexture(gl, R.drawable.orangeball, 1); // Ball
		loadTexture(gl, R.drawable.blueball, 2); // Ball
		loadTexture(gl, R.drawable.yellowball, 3); // Ball
		loadTexture(gl, R.drawable.redball, 4); // Ball
		loadTexture(gl, R.drawable.dialog, 5); // Dialog
		loadTexture(gl, R.drawable.scoreboard2, 6); // Scoreboard and dialog background
		loadTexture(gl, R.drawable.background, 7); // Background
		loadTexture(gl, R.drawable.particle1, 8); // Default

		// On later surface creations the existing HUD and dialog are shut down and reinitialized
		// against the new context.
		if (mHUD == null)
			mHUD = new HUD(mLabelPaint);
		else
			mHUD.shutdown(gl);
		mHUD.setBackgroundTexture(mTextureIDS[6]);

		// Scoreboard
		mHUD.initialize(gl);

		if (mDialog == null)
			mDialog = new Dialog(mDialogLabelPaint);

		else
			mDialog.shutdown(gl);
		mDialog.setBackgroundTexture(mTextureIDS[6]);

		// Level dialog
		mDialog.initialize(gl);

		if (mTextSprite != null)
			mTextSprite.shutdown(gl);
		else
			mTextSprite = new TextSprite();
		mTextSprite.initialize(gl, mLabelPaint);
	}

	private void loadTexture(GL10 gl, int resource, int textureIndex) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureIDS[textureIndex]); // Bind texture

		// Scaling with interpolation. Correct for close-camera games
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				GL10.GL_LINEAR_MIPMAP_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_LINEAR);

		// How to behave at borders
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
				GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
				GL10.GL_CLAMP_TO_EDGE);

		// Texture color replaces the fragment color
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
				GL10.GL_REPLACE);
		InputStream is = mContext.getResources().openRawResource(resource);
		Bitmap bitmap;
		try {
			// decodeStream returns null on undecodable data, which the texture upload and recycle
			// below do not handle.
			bitmap = BitmapFactory.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				Log.e("CHAIN", "Error loading robot image");
			}
		}

		/********************
		 * Build a texture that scales for us
		 * If we are running the most complicated openGL model, GL11, let the
		 * driver handle it
		 * Otherwise (GL10), make it ourselves
		 *
		 */

		if (gl instanceof GL11) {
			// Let the driver generate the mipmap levels
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL11.GL_GENERATE_MIPMAP,
					GL10.GL_TRUE);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		} else {
			// Do it ourselves
			buildMipmap(gl, bitmap);
		}

		// Safe to free once the pixels are uploaded to GL.
		bitmap.recycle();
	}

	private void buildMipmap(GL10 gl, Bitmap bitmap) {
		int level = 0;
		// Note: assume input image is size for level 0,
		// and is a power of 2
		int h = bitmap.getHeight();
		int w = bitmap.getWidth();
		// The loop always ends at the break once either side reaches 1.
		while (h >= 1 || w >= 1) {

			// Upload bitmap to level
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, level, bitmap, 0);

			// Stops when either side hits 1, e.g. 64x16 uploads levels of 64x16, 32x8, 16x4, 8x2
			// and 4x1.
			if (h == 1 || w == 1) {
				break;
			}
			level++; // Only arrive here if there is another level
			h /= 2;
			w /= 2;
			Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, w, h, true);
			// The scaled copy replaces the source, so each level is made from the one before it.
			bitmap.recycle();
			bitmap = bitmap2;
		}
	}
}
