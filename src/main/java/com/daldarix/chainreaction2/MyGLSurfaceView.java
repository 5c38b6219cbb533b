/*
 * Hosts the GL view and hands lifecycle events, touch-downs and game-state changes to a
 * GameRenderer that it creates itself. Every call that changes the renderer's state is wrapped in
 * a Runnable and queued onto the rendering thread. The score and level getters are the exception:
 * they read from the renderer directly on the calling thread.
 */
package com.daldarix.chainreaction2;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyGLSurfaceView extends GLSurfaceView
{
    private GameRenderer mMyRenderer;

    public MyGLSurfaceView(Context context, AttributeSet atts)
    {
        super(context, atts);
        // Set the Renderer for drawing on the GLSurfaceView
        mMyRenderer = new GameRenderer(context, this);
        // setRenderer starts the rendering thread, so the renderer has to exist before this call;
        // both constructors follow this same order.
        setRenderer(mMyRenderer);
    }

    public MyGLSurfaceView(Context context)
    {
        super(context);
        // Set the Renderer for drawing on the GLSurfaceView
        mMyRenderer = new GameRenderer(context, this);
        setRenderer(mMyRenderer);
    }

    /**
     * Pause the renderer on the rendering thread
     */
    @Override
    public void onPause()
    {
        super.onPause();
        // The renderer's own pause runs later on the rendering thread, not on the UI thread that
        // called this method.
        queueEvent(new Runnable(){
            public void run(){
                mMyRenderer.onPause();
            }
        });
    }

    /**
     * Resume the renderer on the rendering thread
     */
    @Override
    public void onResume()
    {
        super.onResume();
        queueEvent(new Runnable(){
            public void run(){
                mMyRenderer.onResume();
            }
        });
    }

    /**
     * The Touch Event (Only Handle Screen Touches)
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event)
    {
        boolean hasConsumed = false;

        // Is this a Screen Touch?
        if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
            // Each queued runnable hands its own touch-down coordinates, in view pixels, to the
            // renderer later.
            final float touchX = event.getX(), touchY = event.getY();

            // Now we know it's our event so make sure the Renderer knows about
            // it
            // We call a method on the Renderer so it needs to be done in the
            // rendering thread,
            // queue an event to be run in the thread
            queueEvent(new Runnable()
            {
                public void run()
                {
                    mMyRenderer.onTouchDown(touchX, touchY);
                }
            });

            // Confirm this event has been handled
            hasConsumed = true;
        }
        else
        {
            hasConsumed = super.onTouchEvent(event);
        }

        return hasConsumed;
    }

	/**
	 * These getters run on the caller's thread without queuing, unlike the setters below.
	 */
	public int getActiveLevelNumber() {
		return mMyRenderer.getActiveLevelNumber();
	}
	
	public int getScore() {
		return mMyRenderer.getScore();
	}
	
	public void setScore(final int score) {
        // The final parameter is captured by the runnable, so the value reaches the renderer when
        // the rendering thread runs it.
        queueEvent(new Runnable(){public void run(){ mMyRenderer.setScore( score ); }});
	}
	
	public void setActiveLevelNumber(final int levelNumber) {
        queueEvent(new Runnable(){public void run(){ mMyRenderer.setActiveLevelNumber( levelNumber ); }});
	}

    public void setAddVisible( boolean visible ) {
        // The banner is loaded in the free build only
        if (!ChainReaction.PAYED_VERSION)
            getRootView().findViewById(R.id.ad).setVisibility(visible ? VISIBLE : GONE);
	}

	public void resetGame() {
        queueEvent(new Runnable(){public void run(){ mMyRenderer.resetGame(); }});
	}
}
