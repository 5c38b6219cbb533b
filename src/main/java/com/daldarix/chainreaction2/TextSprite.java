package com.daldarix.chainreaction2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * Text of one line or more ('\n' between them), drawn with a Paint into a bitmap that becomes a
 * texture, then drawn in window pixels. The texture is made again only when the value changes.
 */
public class TextSprite {
	private Paint mPaint;
	private String mValue;
	private String[] mLines;
	private boolean mChanged;
	private int[] mTextureID = new int[1];
	private int[] mCrop = new int[4];
	private int mWidth;
	private int mHeight;

	public void initialize(GL10 gl, Paint paint) {
		mPaint = paint;
		gl.glGenTextures(1, mTextureID, 0);
		mChanged = true;
	}

	public void shutdown(GL10 gl) {
		gl.glDeleteTextures(1, mTextureID, 0);
	}

	public void setValue(String value) {
		if (value.equals(mValue))
			return;
		mValue = value;
		mLines = value.split("\n");
		float w = 0;
		for (String line : mLines)
			w = Math.max(w, mPaint.measureText(line));
		mWidth = (int) Math.ceil(w);
		mHeight = (int) Math.ceil(mLines.length * mPaint.getFontSpacing());
		mChanged = true;
	}

	/**
	 * Width of the widest line in pixels.
	 */
	public int width() {
		return mWidth;
	}

	/**
	 * Draws the text with its lower left corner at (x, y) in window pixels.
	 */
	public void draw(GL10 gl, float x, float y, int viewWidth, int viewHeight) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureID[0]);
		if (mChanged) {
			// GL ES 1.x textures need sides that are powers of two
			Bitmap bitmap = Bitmap.createBitmap(Integer.highestOneBit(Math.max(mWidth, 1) * 2 - 1),
					Integer.highestOneBit(Math.max(mHeight, 1) * 2 - 1), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			for (int i = 0; i < mLines.length; i++)
				canvas.drawText(mLines[i], 0, i * mPaint.getFontSpacing() - mPaint.ascent(), mPaint);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			bitmap.recycle();
			mChanged = false;
		}
		// Bitmap rows run downwards, so the crop starts at the text's bottom row and reads upwards.
		mCrop[1] = mHeight;
		mCrop[2] = mWidth;
		mCrop[3] = -mHeight;
		((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, mCrop, 0);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		((GL11Ext) gl).glDrawTexiOES((int) x, (int) y, 0, mWidth, mHeight);
		gl.glDisable(GL10.GL_BLEND);
	}
}
