package com.daldarix.chainreaction2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import gpu.StandInGL;

/**
 * The real ChainReaction under Robolectric. Robolectric has no EGL, so this does the GL thread's
 * part as GLSurfaceView's thread would: through the view's queueEvent, after the activity's own
 * queued events, it calls the renderer's onSurfaceCreated, onSurfaceChanged and then onDrawFrame
 * once a frame, with the clock moved on by one frame's time.
 */
class Game {
	final ActivityController<ChainReaction> controller = Robolectric.buildActivity(ChainReaction.class).setup();
	final ChainReaction activity = controller.get();
	final MyGLSurfaceView view = activity.findViewById(R.id.chainreaction);
	final GameRenderer renderer = ReflectionHelpers.getField(view, "mRenderer");
	final MainLoop loop = ReflectionHelpers.getField(renderer, "mMainLoop");
	final GL10 gl;

	Game() {
		this(StandInGL.create());
	}

	Game(GL10 gl) {
		this.gl = gl;
		onGLThread(() -> {
			renderer.onSurfaceCreated(gl, null);
			renderer.onSurfaceChanged(gl, view.getWidth(), view.getHeight());
		});
	}

	void onGLThread(Runnable runnable) {
		FutureTask<Void> task = new FutureTask<>(runnable, null);
		view.queueEvent(task);
		try {
			task.get(20, TimeUnit.SECONDS);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** How many runnables the view queues for its renderer while the action runs on the UI thread. */
	int queuedBy(Runnable action) {
		CountDownLatch held = new CountDownLatch(1), release = new CountDownLatch(1);
		view.queueEvent(() -> {
			held.countDown();
			try {
				release.await();
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		});
		try {
			held.await(20, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		List<?> queue = ReflectionHelpers.getField(ReflectionHelpers.getField(view, "mGLThread"), "mEventQueue");
		int before = queue.size();
		action.run();
		int queued = queue.size() - before;
		release.countDown();
		onGLThread(() -> {});
		return queued;
	}

	/** Draws n frames of 16 ms each, running what the game posts to the UI thread. */
	Game frames(int n) {
		for (int i = 0; i < n; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			onGLThread(() -> renderer.onDrawFrame(gl));
		}
		shadowOf(Looper.getMainLooper()).idle();
		return this;
	}

	/** A touch-down at (x, y) in window pixels, once the renderer has had it. */
	Game touch(float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		onGLThread(() -> {});
		return this;
	}

	String dialog() {
		return ReflectionHelpers.getField(ReflectionHelpers.getField(renderer, "mDialog"), "mText");
	}

	String hud() {
		return ReflectionHelpers.getField(ReflectionHelpers.getField(ReflectionHelpers.getField(renderer, "mHUD"), "mTextSprite"), "mValue");
	}

	boolean bannerShown() {
		return activity.findViewById(R.id.ad).getVisibility() == View.VISIBLE;
	}
}
