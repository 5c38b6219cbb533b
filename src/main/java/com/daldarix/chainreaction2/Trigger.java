/*
 * Holds one trigger's position, velocity, size, rotation, colour, state, type, hold timeout and
 * points, and draws it as a single textured quad. The vertex, texture and index buffers are
 * static; the first constructor builds them and every trigger shares them. draw uses only the
 * position, size, angle and the colour's alpha, and nothing in this class reads or changes the
 * other fields after construction.
 */
package com.daldarix.chainreaction2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

class Trigger {
	/**
	 * Names for an untriggered trigger, the stages of its explosion, and Dead; this class only
	 * stores the value.
	 */
	public static enum State {
		UnTriggered,
		ExplodeInflate,
		ExplodeSettle,
		ExplodeHold,
		ExplodeDeflate,
		Dead
	};
	
    static FloatBuffer  mVertexBuffer;
    static FloatBuffer	mTexBuffer;

    static ByteBuffer	mIndexBuffer;
    static IntBuffer    mColorBuffer;
    static int   mBufLen;
    
	public Vector3 mPos;
	public Vector3 mVel;
	public float mSize;
	public float mAngle;
	public Color mCol;
	public State mState;
	public int mType;
	public float mHoldTimeout;
	public int mPoints;
	
	/**
	 * pos, vel and col are stored as references, so later changes to those objects by the caller
	 * show through here; mType always starts at 0.
	 */
	public Trigger( State state, float angle, float size, Vector3 pos, Vector3 vel, Color col, float holdtimeout, int points )
	{
		mState = state;
		mAngle = angle;
		mSize = size;
		mPos = pos;
		mVel = vel;
		mCol = col;
		mType = 0;
		mHoldTimeout = holdtimeout;
		mPoints = points;
		
        if ( mVertexBuffer == null ) {
            // buffers to be passed to gl*Pointer() functions
            // must be direct, i.e., they must be placed on the
            // native heap where the garbage collector cannot
            // move them.
            //
            // Buffers with multi-byte datatypes (e.g., short, int, float)
            // must have their byte order set to native order

        	final float One  = 1.0f;
            final float Zero = 0.0f;
            
            final float vertices[] = {
            	-One, -One, Zero,
                 One, -One, Zero,
                 One,  One, Zero,
                -One,  One, Zero
            };
            
            // Unlike the particle quad, these coordinates span the whole texture, with v=1 on the
            // two bottom vertices.
            final float texture[] = {
            	0.0f, 1.0f,
            	1.0f, 1.0f,
            	1.0f, 0.0f,
            	0.0f, 0.0f
            };
            
            final byte indices[] = {
            	0, 1, 2,
            	0, 2, 3
            };

            ByteBuffer     vbb;
            ByteBuffer     tbb;
            ByteBuffer     ibb;

            vbb = ByteBuffer.allocateDirect(vertices.length*4);
            vbb.order( ByteOrder.nativeOrder() );
            mVertexBuffer = vbb.asFloatBuffer();
            mVertexBuffer.put( vertices );

            tbb = ByteBuffer.allocateDirect( texture.length*4 );
            tbb.order( ByteOrder.nativeOrder() );
            mTexBuffer = tbb.asFloatBuffer();
            mTexBuffer.put( texture );

            // Byte indices need no byte order, so only the float buffers set native order.
            ibb = ByteBuffer.allocateDirect( indices.length );
            ibb.put( indices );

            mIndexBuffer = ibb;
            mVertexBuffer.position( 0 );
            mIndexBuffer.position( 0 );
            mTexBuffer.position( 0 );
        }		
		
	}
	

	public void draw(GL10 gl, GameRenderer gr)
	{
		if ( mVertexBuffer == null )
			return;
		
	    gl.glLoadIdentity();
	    // The quad is rotated about its own centre, then scaled uniformly, then placed at mPos,
	    // which is not scaled; for example, mSize 0.1 gives a quad 0.2 wide centred on mPos.
	    gl.glTranslatef( mPos.x, mPos.y, mPos.z );
	    gl.glScalef( mSize, mSize, mSize );
	    gl.glRotatef( mAngle, 0, 0, 1 );
		// A white tint leaves the texture colours unchanged, and only mCol's alpha is applied.
		gl.glColor4f( 1.0f, 1.0f, 1.0f, mCol.a );
	    gl.glVertexPointer( 3, GL10.GL_FLOAT, 0, mVertexBuffer );
	    gl.glTexCoordPointer( 2, GL10.GL_FLOAT, 0, mTexBuffer );
	    // Six byte indices draw the quad as two triangles.
	    gl.glDrawElements( GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_BYTE, mIndexBuffer );
	}
}
