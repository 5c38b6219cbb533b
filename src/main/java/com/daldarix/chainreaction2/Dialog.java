package com.daldarix.chainreaction2;

import android.graphics.Paint;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * Draws a full-width band tiled from a crop of a background texture, with centered text above it,
 * in pixel coordinates.
 */
public class Dialog {

	private int mBackgroundTextureID;
	private int mViewWidth;
	private int mViewHeight;
	private String mText;
	private float[] mPos = new float[2];
	private int[] mBackgroundTextureCrop;
	private Paint mLabelPaint;
	private TextSprite mTextSprite;
	private int[] mTmpCrop;

	public Dialog(Paint textPaint) {
		mPos[0] = 0.0f;
		mPos[1] = 0.0f;
		mBackgroundTextureCrop = new int[4];
		mBackgroundTextureCrop[0] = 0;
		mBackgroundTextureCrop[1] = 0;
		// Default 50x50 crop, used until setBackgroundCrop replaces it.
		mBackgroundTextureCrop[2] = 50;
		mBackgroundTextureCrop[3] = 50;
		mLabelPaint = textPaint;
		mTextSprite = new TextSprite();
		mTmpCrop = new int[4];
	}

	public void setBackgroundTexture(int textureIndex) {
		mBackgroundTextureID = textureIndex;
	}

	public void setBackgroundCrop(int[] crop) {
		// The array is kept, not copied, so later changes by the caller show on the next draw.
		mBackgroundTextureCrop = crop;
	}

	public void setText(String t) {
		mText = t;
	}

	public void setPosition(float x, float y) {
		mPos[0] = x;
		mPos[1] = y;
	}
	
	public void setViewSize(int width, int height) {
		mViewWidth = width;
		mViewHeight = height;
	}

	public void draw(GL10 gl) {
		// An empty string hides the dialog; mText must be set before the first draw or this
		// throws.
		if (mText.length() == 0) return;
		// Draw background
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mBackgroundTextureID);
		
		gl.glShadeModel(GL10.GL_FLAT);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		// 0x10000 is 1.0 in 16.16 fixed point, so the texture is drawn at full white and opacity.
		gl.glColor4x(0x10000, 0x10000, 0x10000, 0x10000);
		
		// Rendering will be in pixel coordinates. 2D projection
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl
				.glOrthof(0.0f, mViewWidth, 0.0f, mViewHeight, 0.0f,
						1.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glLoadIdentity();

		// Shift pixel logic by half pixel to get consistent sampling in the 2D
		// draw.
		gl.glTranslatef(0.375f, 0.375f, 0.0f);
		gl.glPushMatrix();

		// Make sure everything has a integer-pixel position
		float x = (float) Math.floor(mPos[0]);
		float y = (float) Math.floor(mPos[1]);

		gl.glTranslatef(x, y, 0.0f);
		gl.glEnable(GL10.GL_TEXTURE_2D);

		// Start of bitmap crop
		mTmpCrop[0] = mBackgroundTextureCrop[0];
		mTmpCrop[1] = mBackgroundTextureCrop[1];
		// A zero or negative width would make the tiling loop below never advance.
		mTmpCrop[2] = mBackgroundTextureCrop[2]; // Width must be positive!
		mTmpCrop[3] = mBackgroundTextureCrop[3]; // Height must be positive!

		// Let crop rectangle determine dimensions of tiles
		((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D,
				GL11Ext.GL_TEXTURE_CROP_RECT_OES, mTmpCrop, 0);

		// Tile the crop rect to fill window
		int xoffset = 0;
		// Tiles from x=0 until the view width is covered, e.g. width 480 with 128-wide tiles draws
		// at 0, 128, 256 and 384.
		while (xoffset < mViewWidth) {
			((GL11Ext) gl).glDrawTexiOES(xoffset, (int)y, 0,
					mTmpCrop[2], mTmpCrop[3]);
			xoffset += mTmpCrop[2];
		}
		gl.glPopMatrix();
		gl.glDisable(GL10.GL_BLEND);

		// Un-do matrix changes
		gl.glMatrixMode(GL10.GL_PROJECTION);
		// Pops are in reverse order of the pushes so both matrix stacks end as they were.
		gl.glPopMatrix();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPopMatrix();

		// How to draw the text
		mTextSprite.setValue(mText);
		// Centers the text horizontally; it sits 20 pixels above the band's floored bottom edge.
		x = (mViewWidth - mTextSprite.width()) * 0.5f;
		y += 20;
		mTextSprite.draw(gl, x, y, mViewWidth, mViewHeight);
	}

	public void initialize(GL10 gl) {
		mTextSprite.initialize(gl, mLabelPaint);
	}

	public void shutdown(GL10 gl) {
		mTextSprite.shutdown(gl);
	}

}
