/*
 * Tests the matrix arithmetic, the layout and the INI format. The matrix tests push points through
 * apply, which reads the matrix's buffer as column-major and treats each point as (x, y, z, 1).
 * The layout test checks how FormButton.place resolves negative offsets and sizes against a parent
 * rectangle. The INI test writes a small file into target and reads its groups, values and
 * defaults back through INIFile. The tests share no state.
 */
package com.fendano.core;

import static org.junit.jupiter.api.Assertions.*;

import com.fendano.core.config.INIFile;
import com.fendano.core.geom.Matrix4;
import com.fendano.core.gui.FormButton;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.nio.FloatBuffer;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * The arithmetic the drawing and the layout rest on, and the level list's file format.
 */
class GeometryTest {

	/**
	 * Returns the transformed point as a homogeneous (x, y, z, w) with w in r[3]. Element (row,
	 * column) is read from index column * 4 + row, so indices 12 to 15 hold the translation that
	 * multiplies the implicit 1.
	 */
	static float[] apply(Matrix4 m, float x, float y, float z) {
		FloatBuffer b = m.asBuffer();
		float[] r = new float[4];
		for(int row = 0; row < 4; row++) r[row] = b.get(row) * x + b.get(4 + row) * y + b.get(8 + row) * z + b.get(12 + row);
		return r;
	}

	@Test
	void mulAppliesTheLeftMatrixFirst() {
		// The origin goes to (1, 0) by the translation, and the quarter turn about z then takes it
		// to (0, -1). That is the order the assertions require.
		Matrix4 m = Matrix4.translate(1, 0, 0).mul(Matrix4.rotation(0, 0, 90));
		float[] p = apply(m, 0, 0, 0);
		assertEquals(0, p[0], 1e-5);
		assertEquals(-1, p[1], 1e-5, "translated to (1, 0), then turned a quarter about z");
		// After clear, (2, 3, 4) comes back unchanged with w 1, so clear leaves the identity.
		m.clear();
		assertArrayEquals(new float[] {2, 3, 4, 1}, apply(m, 2, 3, 4), 1e-6f);
	}

	@Test
	void tiltingAboutXRaisesWhatLiesFurtherAlongZ() {
		// A 30 degree tilt turns (0, 0, 2) to y = 2 · sin 30 = 1 and z = 2 · cos 30 = √3.
		float[] p = apply(Matrix4.rotation(30, 0, 0), 0, 0, 2);
		assertEquals(1, p[1], 1e-5);
		assertEquals(Math.sqrt(3), p[2], 1e-5);
	}

	@Test
	void perspectiveMapsNearAndFarToTheDepthRangeLookingAlongZ() {
		// With a 90 degree angle, tan 45 = 1, so at distance 1 the half-height is 1 and the
		// half-width is aspect · 1 = 2. That is why (2, 1, 1) lands on (1, 1), while z = 1 and z =
		// 10 divide to depth -1 and 1.
		Matrix4 p = Matrix4.perspective(90, 2, 1, 10);
		float[] near = apply(p, 0, 0, 1), far = apply(p, 0, 0, 10), side = apply(p, 2, 1, 1);
		assertEquals(-1, near[2] / near[3], 1e-5);
		assertEquals(1, far[2] / far[3], 1e-5);
		assertEquals(1, side[0] / side[3], 1e-5, "x to the right edge at aspect 2");
		assertEquals(1, side[1] / side[3], 1e-5);
	}

	@Test
	void negativePlacesCountBackFromTheParentsFarEdge() {
		// A negative offset counts from the parent's far edge: x = 100 + 400 - 160 = 340 and y =
		// 200 + 110 - 35 = 275.
		Rectangle2D.Float r = new FormButton("Ok", "ok", -160, -35, 50, 25).place(100, 200, 400, 110);
		assertEquals(new Rectangle2D.Float(340, 275, 50, 25), r);
		// A negative size is the parent's size plus that value: width = 400 - 20 = 380 and height
		// = 110 - 85 = 25. Positive offsets add to the parent's corner: 110 and 240.
		r = new FormButton("Field", "f", 10, 40, -20, -85).place(100, 200, 400, 110);
		assertEquals(new Rectangle2D.Float(110, 240, 380, 25), r);
	}

	@Test
	void iniFileKeepsGroupOrderAndFallsBackToDefaults() throws Exception {
		File f = new File("target", "test.ini");
		// The text holds a ';' comment line, a value that itself contains '=' and a blank line
		// between groups, with group b written before group a.
		Files.writeString(f.toPath(), "; comment\n[b]\nname = Second = 2\n\n[a]\neat=4\n");
		INIFile ini = new INIFile(f);
		assertEquals("b", ini.getGroups().get(0).getName());
		assertEquals("a", ini.getGroups().get(1).getName());
		// Only the first '=' splits key from value, and the spaces around it are dropped.
		assertEquals("Second = 2", ini.get("b", "name", "x"));
		// Group b has no "eat", so the default comes back even though group a has one.
		assertEquals("3", ini.get("b", "eat", "3"));
		assertEquals("4", ini.get("a", "eat", "3"));
	}
}
