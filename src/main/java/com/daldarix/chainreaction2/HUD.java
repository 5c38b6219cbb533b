/*
 * Draws a heads-up bar at the top of an OpenGL ES view: a background strip stretched from three
 * texture slices, and one line of text with score, level, hits and a retry prompt. Game code
 * pushes values in through the setters, and draw reads them each frame. initialize and shutdown
 * pass the label paint and GL context on to the text sprite, and onTouchDown reports taps on the
 * retry area once the trigger state allows a retry.
 */
package com.daldarix.chainreaction2;

import android.graphics.Paint;
import android.util.Log;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public class HUD {
    private Paint mLabelPaint;
    /**
     * Scratch crop rectangle rewritten for each slice, so draw allocates no array per frame.
     */
    private int[] mTmpCrop;

    private TextSprite mTextSprite;

    /**
     * Offset of the background strip, floored to whole pixels in draw.
     */
    private float mPos[] = new float[2];

    private int mBackgroundTextureID;
    /**
     * Source rectangle as {x, y, width, height} in texels; setBackgroundCrop keeps the caller's
     * array itself, so later edits to it show up on screen.
     */
    private int mBackgroundTextureCrop[];

    private int mScore;
    private int mLevel;
    private Trigger.State mUserTriggerState;
    private int mViewWidth;
    private int mViewHeight;
    private int mExplosionsDone;
    private int mExplosionsNeeded;

    public HUD(Paint labelPaint) {
        mPos[0] = 0;
        mPos[1] = 0;
        mBackgroundTextureCrop = new int[4];
        mBackgroundTextureCrop[0] = 0;
        mBackgroundTextureCrop[1] = 0;
        mBackgroundTextureCrop[2] = 50;
        mBackgroundTextureCrop[3] = 50;
        mLabelPaint = labelPaint;
        mTextSprite = new TextSprite();
        mTmpCrop = new int[4];
        mUserTriggerState = Trigger.State.UnTriggered;
    }

    public void setBackgroundTexture(int id) {
        mBackgroundTextureID = id;
    }
    public void setBackgroundCrop(int crop[]) {
        mBackgroundTextureCrop = crop;
    }

    public void setScore(int score) {
        mScore = score;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    void setUserTriggerState(Trigger.State userTriggerState) {
        mUserTriggerState = userTriggerState;
    }

    public void setExplosionsNeeded(int explosionsNeeded) {
        mExplosionsNeeded = explosionsNeeded;
    }

    public void setExplosionsDone(int explosionsDone) {
        mExplosionsDone = explosionsDone;
    }

    public void setPosition(float x, float y) {
        mPos[0] = x;
        mPos[1] = y;
    }

    public void setViewSize(int width, int height) {
        mViewWidth = width;
        mViewHeight = height;
    }

    public boolean onTouchDown(float x, float y) {
        float maxYTouchCoordinate = 11 + mLabelPaint.getFontSpacing();
        // The comparison relies on the declaration order of Trigger.State, so reordering that enum
        // changes when retry is active.
        boolean isPastGetReady = mUserTriggerState.ordinal() >= Trigger.State.ExplodeSettle.ordinal();
        // Hits only right of x = 100 and within a band of 11 plus font spacing, the same offset
        // draw uses to place the text line.
        if(x > 100 && y < maxYTouchCoordinate && isPastGetReady)
        {
            Log.d("CHAIN", "Touched retry");
            return true;
        }
        return false;
    }

    public void draw(GL10 gl) {
        gl.glBindTexture(GL10.GL_TEXTURE_2D, mBackgroundTextureID);
        gl.glShadeModel(GL10.GL_FLAT);

        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        // 0x10000 is 1.0 in 16.16 fixed point, so opaque white leaves the texture colours
        // unchanged.
        gl.glColor4x(0x10000, 0x10000, 0x10000, 0x10000);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glPushMatrix();
        gl.glLoadIdentity();

        // One unit per pixel with the origin at bottom-left, matching the pixel sizes used below.
        gl.glOrthof(0.0f, mViewWidth, 0.0f, mViewHeight, 0.0f, 1.0f);

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPushMatrix();
        gl.glLoadIdentity();

        gl.glTranslatef(0.375f, 0.375f, 0.0f);

        gl.glPushMatrix();
        float x = (float)Math.floor(mPos[0]);
        float y = (float)Math.floor(mPos[1]);
        gl.glTranslatef(x, y, 0.0f);

        gl.glEnable(GL10.GL_TEXTURE_2D);

        // Three-slice stretch: with the default crop {0,0,50,50} and a 480-wide view, texels 0 to
        // 10 are drawn at x, texels 10 to 20 are stretched to 460 pixels, and texels 33 to 43 are
        // drawn at x + 470.
        int height = mBackgroundTextureCrop[3];
        final int size = 10;

        mTmpCrop[0] = mBackgroundTextureCrop[0];
        mTmpCrop[1] = mBackgroundTextureCrop[1];
        mTmpCrop[2] = size;
        mTmpCrop[3] = mBackgroundTextureCrop[3];

        ((GL11)gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, mTmpCrop, 0);
        ((GL11Ext)gl).glDrawTexiOES((int)x, (int)y, 0, size, height);

        mTmpCrop[0] = mBackgroundTextureCrop[0] + size;
        ((GL11)gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, mTmpCrop, 0);
        ((GL11Ext)gl).glDrawTexiOES((int)x + size, (int)y, 0, mViewWidth - size - size, height);

        mTmpCrop[0] = mBackgroundTextureCrop[0] + 33;
        ((GL11)gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, mTmpCrop, 0);
        ((GL11Ext)gl).glDrawTexiOES((int)x + mViewWidth - size, (int)y, 0, size, height);

        // Pops undo the pushes in reverse: first the inner modelview, then the projection, then
        // the outer modelview.
        gl.glPopMatrix();

        gl.glDisable(GL10.GL_BLEND);

        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glPopMatrix();

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPopMatrix();

        // Text is empty until the trigger reaches ExplodeSettle; after that it reads RETRY if
        // PAYED_VERSION is set or the level is below 1500, and otherwise reads Buy now.
        boolean isPastGetReady = mUserTriggerState.ordinal() >= Trigger.State.ExplodeSettle.ordinal();
        String retryString = "";
        if(isPastGetReady) {
            if(ChainReaction.PAYED_VERSION || mLevel < 1500){
                retryString = "RETRY";
            }
            else
                retryString = "Buy now";
        }

        // For example, score 1234 at level index 2 with 3 of 5 hits gives "Score 001234     Level
        // 3    Hits 3/5", followed by RETRY right-aligned in 13 characters.
        mTextSprite.setValue(String.format("Score %1$06d     Level %2$d    Hits %3$d/%4$d  %5$13s",
                mScore, mLevel + 1, mExplosionsDone, mExplosionsNeeded, retryString));

        x = 10;
        // GL y grows upward, so this puts the text line one font spacing plus 11 pixels below the
        // top edge.
        y = mViewHeight - mLabelPaint.getFontSpacing() - 11;
        mTextSprite.draw(gl, x, y, mViewWidth, mViewHeight);
    }

    public void initialize(GL10 gl) {
        mTextSprite.initialize(gl, mLabelPaint);
    }

    public void shutdown(GL10 gl) {
        mTextSprite.shutdown(gl);
    }
}
