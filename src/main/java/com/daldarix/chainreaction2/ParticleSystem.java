/*
 * Keeps count particles in one flat float array and moves each one every update by its velocity,
 * after adding a per-step gravity to that velocity. It fades the system's alpha over a set time
 * and draws every particle as a small textured quad. The quad's vertex, texture and index buffers
 * are static: the first instance builds them and every system shares them. render draws nothing
 * until active is set true, and update clears active once alpha reaches zero.
 */
package com.daldarix.chainreaction2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class ParticleSystem {
	public Vector3 pos;
	public Vector3 systemSize;
	public Vector3 size;
	public Vector3 gravity;
	public float alpha;
	public boolean active;
	public float angle;
	public int count;
	
    /**
     * Shared by all instances and null until the first constructor runs; render checks this before
     * drawing.
     */
    static FloatBuffer  sVertexBuffer = null;
    static FloatBuffer  sTexBuffer;
    static ByteBuffer	sIndexBuffer;
    static int mBufLen;
    /**
     * Each particle takes four floats: slots 0 and 1 hold its x,y offset, and slots 2 and 3 hold
     * its x,y velocity.
     */
    static final int stride = 4;
	float[] particles;

    /**
     * A negative fadeTime means no fading, with alpha held at 1; fadeTimeLeft counts down from
     * fadeTime.
     */
    private float fadeTime;
    private float fadeTimeLeft;
	
	public ParticleSystem( int pcount, Vector3 ppos ) {
		
		pos = ppos;
		count = pcount;
		systemSize = new Vector3(1.0f, 1.0f, 1.0f );
		size = new Vector3(0.04f, 0.04f, 1.0f );
		alpha = 1.0f;
		active = false;
		angle = 0.0f;
		fadeTimeLeft = 0.0f;
		fadeTime = -1;
		gravity = Vector3.ZERO;
		particles = new float[ count * stride ];
	
		Random gen = new Random( System.currentTimeMillis() );
	    for (int i = 0; i != count; ++i )
	    {
	    	// Initial offsets fall in [-1,1) and initial velocities in [-0.004,0.004).
	    	particles[ i * stride + 0 ] = ( gen.nextFloat() * 2.0f - 1.0f );
	    	particles[ i * stride + 1 ] = ( gen.nextFloat() * 2.0f - 1.0f );
	    	particles[ i * stride + 2 ] = ( gen.nextFloat() * 2.0f - 1.0f ) * 0.004f;
	    	particles[ i * stride + 3 ] = ( gen.nextFloat() * 2.0f - 1.0f ) * 0.004f;
	    }
	    
		// Create the static vertex,texture and index buffers
        if ( sVertexBuffer == null ) {
            final float One  = 1.0f;
            final float Zero = 0.0f;
            
            final float vertices[] = {
            	-One, -One, Zero,
                 One, -One, Zero,
                 One,  One, Zero,
                -One,  One, Zero
            };
            
            // The texture coordinates cover only the top-left quarter of the texture, 0 to 0.5 on
            // both axes.
            final float texture[] = {
            	0.0f, 0.5f,
            	0.5f, 0.5f,
            	0.5f, 0.0f,
            	0.0f, 0.0f
            };
            
            final byte indices[] = {
            	0, 1, 2,
            	0, 2, 3
            };

            ByteBuffer     vbb;
            ByteBuffer     tbb;

            // gl*Pointer needs direct buffers in native byte order; each float takes 4 bytes.
            vbb = ByteBuffer.allocateDirect(vertices.length*4);
            vbb.order( ByteOrder.nativeOrder() );
            sVertexBuffer = vbb.asFloatBuffer();
            sVertexBuffer.put( vertices );

            tbb = ByteBuffer.allocateDirect( texture.length*4 );
            tbb.order( ByteOrder.nativeOrder() );
            sTexBuffer = tbb.asFloatBuffer();
            sTexBuffer.put( texture );

            sIndexBuffer = ByteBuffer.allocateDirect( indices.length );
            sIndexBuffer.put( indices );
            
            // The put calls advanced each position, so every buffer is rewound here so GL reads
            // from its start.
            sVertexBuffer.position( 0 );
            sIndexBuffer.position( 0 );
            sTexBuffer.position( 0 );
        }	
	}

	/**
	 * Sets velocity to center plus offset times speed, so each particle moves outward in
	 * proportion to its offset; for example, offset (0.5,-0.2), speed 2 and a zero center give
	 * velocity (1.0,-0.4).
	 */
	public void setAllVelocities( Vector3 center, float speed ) {
	    for (int i = 0; i != count; ++i )
	    {
	    	particles[ i * stride + 2 ] = ( center.x + particles[ i * stride + 0 ] * speed );
	    	particles[ i * stride + 3 ] = ( center.y + particles[ i * stride + 1 ] * speed );
	    }
	}

	public void setAllPositions( float spacing ) {
		Random gen = new Random( System.currentTimeMillis() );
	    for (int i = 0; i != count; ++i )
	    {
	    	// Scatters the offsets over [-spacing, spacing) on both axes; velocities are left
	    	// unchanged.
	    	particles[ i * stride + 0 ] = ( gen.nextFloat() * 2.0f - 1.0f ) * spacing;
	    	particles[ i * stride + 1 ] = ( gen.nextFloat() * 2.0f - 1.0f ) * spacing;
	    }
	}
	
	/**
	 * Setting both fields restarts the countdown; a negative value turns fading off.
	 */
	public void setFadeTime( float fade ) {
		fadeTime = fade;
		fadeTimeLeft = fade;
	}
	
	public void update( float dt ) {
		
		if ( fadeTime < 0.0f )
			alpha = 1.0f;
		else if ( fadeTimeLeft > 0.0f )
		{
			fadeTimeLeft -= dt;
			// Example: with fadeTime 2 and dt 0.5, fadeTimeLeft becomes 1.5 and alpha 0.75; the
			// clamp keeps an overshoot from going below zero.
			alpha = fadeTimeLeft / fadeTime;
			alpha = Math.max( alpha, 0.0f );
		}

		if ( alpha <= 0.0f )
			active = false;
		
		// Apply gravity to the velocities, then move the particles.
		for (int i=0; i<count; i++) {
			// Gravity is added to the velocity once per call whatever dt is, while the position
			// moves by velocity times dt.
			particles[i*stride + 2] += gravity.x;
			particles[i*stride + 3] += gravity.y;
			particles[i*stride + 0] += particles[i*stride + 2] * dt;
			particles[i*stride + 1] += particles[i*stride + 3] * dt;
		}

	}
	
	public void render( GL10 gl ) {
		
		if ( sVertexBuffer == null || !active )
			return;

		// The matrix scales by systemSize, then translates to pos and rotates by angle, so pos is
		// scaled as well; each particle adds its own offset and size inside push/pop, which leaves
		// the system transform intact for the next particle.
		gl.glLoadIdentity();

		gl.glScalef( systemSize.x, systemSize.y, systemSize.z );
		gl.glTranslatef( pos.x, pos.y, pos.z );
		gl.glRotatef( angle, 0, 0, 1 );
		// Fixed tint colour; only alpha varies, taken from the fade.
		gl.glColor4f( 1.0f, 0.8039216f, 0.0f, alpha );
		gl.glVertexPointer( 3, GL10.GL_FLOAT, 0, sVertexBuffer );
		gl.glTexCoordPointer( 2, GL10.GL_FLOAT, 0, sTexBuffer );

		for (int i=0; i<count; i++) {
		    gl.glPushMatrix();
		    gl.glTranslatef( particles[ i * stride + 0 ], particles[ i * stride + 1 ], 0.0f );
		    gl.glScalef( size.x, size.y, size.z );			
		    // Six byte indices draw the quad as two triangles.
		    gl.glDrawElements( GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_BYTE, sIndexBuffer );
		    gl.glPopMatrix();
		}
	}
}
