package com.daldarix.chainreaction2;

/**
 * Red, green, blue and alpha, each 0 to 1.
 */
public class Color {
	public float r, g, b, a;

	public Color(float pr, float pg, float pb, float pa) {
		r = pr;
		g = pg;
		b = pb;
		a = pa;
	}

	public Color(Color c) {
		this(c.r, c.g, c.b, c.a);
	}
}
