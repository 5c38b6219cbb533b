package com.daldarix.chainreaction2;

/**
 * A point or direction in the play area; the operations change this vector in place.
 */
public class Vector3 {
	public static final Vector3 ZERO = new Vector3();

	public float x, y, z;

	public Vector3() {
	}

	public Vector3(float px, float py, float pz) {
		x = px;
		y = py;
		z = pz;
	}

	public Vector3(Vector3 v) {
		set(v);
	}

	public void set(Vector3 v) {
		x = v.x;
		y = v.y;
		z = v.z;
	}

	public void add(Vector3 v) {
		x += v.x;
		y += v.y;
		z += v.z;
	}

	public void subtract(Vector3 v) {
		x -= v.x;
		y -= v.y;
		z -= v.z;
	}

	public void multiply(float f) {
		x *= f;
		y *= f;
		z *= f;
	}

	public float length() {
		return (float) Math.sqrt(x * x + y * y + z * z);
	}

	public void normalize() {
		multiply(1.0f / length());
	}
}
