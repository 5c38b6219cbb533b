package com.daldarix.chainreaction2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * The background: one textured triangle around the origin. Its inner circle has radius 1, so at
 * GameRenderer's scale of about 5 it covers the whole view at z = -1 however it is rotated.
 */
class Triangle {
	private FloatBuffer mVertexBuffer;
	private FloatBuffer mTexBuffer;

	public Triangle() {
		final float vertices[] = {
			-1.732f, -1.0f, 0.0f,
			 1.732f, -1.0f, 0.0f,
			 0.0f,    2.0f, 0.0f
		};
		final float texture[] = {
			0.0f, 1.0f,
			1.0f, 1.0f,
			0.5f, 0.0f
		};
		mVertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		mVertexBuffer.put(vertices).position(0);
		mTexBuffer = ByteBuffer.allocateDirect(texture.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		mTexBuffer.put(texture).position(0);
	}

	public void draw(GL10 gl) {
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 3);
	}
}
