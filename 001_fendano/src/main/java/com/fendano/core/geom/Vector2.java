/*
 * A pair of float coordinates with public fields.
 */
package com.fendano.core.geom;

public class Vector2 {
	public float x, y;

	public Vector2(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
