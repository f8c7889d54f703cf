package com.fendano.core.geom;

import java.nio.FloatBuffer;

import org.lwjgl.BufferUtils;

/**
 * A 4x4 matrix stored column by column, the layout glUniformMatrix4fv reads. a.mul(b) applies a
 * first and then b, so a chain of mul calls reads in the order the steps happen.
 */
public class Matrix4 {
	private float[] m = new float[16];

	/**
	 * Every new matrix starts as the identity.
	 */
	private Matrix4() {
		clear();
	}

	public static Matrix4 blankProjection() {
		return new Matrix4();
	}

	public static Matrix4 translate(float x, float y, float z) {
		Matrix4 t = new Matrix4();
		// The fourth column, where column-major storage keeps the translation.
		t.m[12] = x;
		t.m[13] = y;
		t.m[14] = z;
		return t;
	}

	/**
	 * Angles are in degrees and turn about the x, then the y, then the z axis. A positive angle
	 * turns clockwise when looking down the axis towards the origin, as suits the left-handed view
	 * of perspective (the camera looks along +z).
	 */
	public static Matrix4 rotation(float x, float y, float z) {
		return axis(1, 2, x).mul(axis(2, 0, y)).mul(axis(0, 1, z));
	}

	private static Matrix4 axis(int a, int b, float degrees) {
		Matrix4 r = new Matrix4();
		float c = (float) Math.cos(Math.toRadians(degrees)), s = (float) Math.sin(Math.toRadians(degrees));
		// Fills the 2x2 block of the plane spanned by axes a and b; axis(1, 2, ...) turns about x.
		r.m[a * 4 + a] = c;
		r.m[b * 4 + a] = s;
		r.m[a * 4 + b] = -s;
		r.m[b * 4 + b] = c;
		return r;
	}

	/**
	 * A perspective projection with the camera at the origin looking along +z, y up and x to the
	 * right; fov is the vertical field of view in degrees.
	 */
	public static Matrix4 perspective(float fov, float aspect, float near, float far) {
		Matrix4 p = new Matrix4();
		// At a fov of 70, tan(35°) is 0.700, so f is about 1.428.
		float f = (float) (1 / Math.tan(Math.toRadians(fov) / 2));
		p.m[0] = f / aspect;
		p.m[5] = f;
		// Together with m[14], this maps z = near to -1 and z = far to +1 after the divide by w.
		p.m[10] = (far + near) / (far - near);
		// Copies z into w, so the divide by w shrinks distant points.
		p.m[11] = 1;
		p.m[14] = -2 * far * near / (far - near);
		p.m[15] = 0;
		return p;
	}

	/**
	 * Returns a new matrix that applies this one and then other.
	 */
	public Matrix4 mul(Matrix4 other) {
		Matrix4 r = new Matrix4();
		for(int col = 0; col < 4; col++) {
			for(int row = 0; row < 4; row++) {
				float sum = 0;
				for(int k = 0; k < 4; k++) {
					// Forms other times this, so this matrix is applied to a point first.
					sum += other.m[k * 4 + row] * m[col * 4 + k];
				}
				r.m[col * 4 + row] = sum;
			}
		}
		return r;
	}

	/**
	 * Sets this matrix back to the identity in place.
	 */
	public void clear() {
		for(int i = 0; i < 16; i++) {
			// Indices 0, 5, 10 and 15 are the diagonal.
			m[i] = i % 5 == 0 ? 1 : 0;
		}
	}

	public FloatBuffer asBuffer() {
		FloatBuffer buf = BufferUtils.createFloatBuffer(16);
		// Flipped, so the buffer reads from position 0 with a limit of 16.
		buf.put(m).flip();
		return buf;
	}
}
