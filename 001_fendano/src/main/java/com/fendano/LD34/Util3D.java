/*
 * Builds static 3D meshes from a pixel map and its texture and gives the matrix that places them.
 * initObject sizes a GLBatchRender with sizeof, fills it through blitTex and keeps the renderer in
 * a shared list. blitTex lays the textured top with tex2D and adds a coloured wall along each edge
 * of an opaque pixel that faces a transparent pixel or the map edge. transform puts such a
 * one-unit object at a map cell, turned about the vertical axis.
 */
package com.fendano.LD34;

import com.fendano.core.Core;
import com.fendano.core.geom.Matrix4;
import com.fendano.core.graphics.GLBatchRender;
import com.fendano.core.resource.Image;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

public class Util3D {
	
	/**
	 * Each renderer made by initObject is appended here; nothing in this class removes one.
	 */
	public static List<GLBatchRender> renderers = new ArrayList<GLBatchRender>();
	
	/**
	 * Composed in order: shift by half a unit so the object's centre is at the origin, rotate by
	 * rot about y, apply the level's transform, move to x and negated z plus half a unit, then
	 * apply the level's rotation.
	 */
	public static Matrix4 transform(float rot, float x, float z, Level level) {
		Matrix4 transform = Matrix4.translate(-0.5f, 0, -0.5f);
		transform = transform.mul(Matrix4.rotation(0, rot, 0));
		transform = transform.mul(level.getTrans());
		transform = transform.mul(Matrix4.translate(x + 0.5f, 0, -z + 0.5f));
		transform = transform.mul(level.getRot());
		return transform;
	}
	
	/**
	 * Counts six per wall, matching the six indiceEnd calls per quad in blitTex, plus six for the
	 * top, then adds a quarter. A single opaque pixel gives 6 + 4 * 6 = 30, then 30 + 7 = 37.
	 * Flips don't change the count, since they only mirror which side each wall faces.
	 */
	public static int sizeof(BufferedImage map) {
		int size = 6;
		for(int mx = 0; mx < map.getWidth(); mx++)
			for(int mz = 0; mz < map.getHeight(); mz++) {
				Color c = new Color(map.getRGB(mx, mz), true);
				if(c.getAlpha() != 0 && (mx < 1 || new Color(map.getRGB(mx - 1, mz), true).getAlpha() == 0)) size += 6;
				if(c.getAlpha() != 0 && (mz < 1 || new Color(map.getRGB(mx, mz - 1), true).getAlpha() == 0)) size += 6;
				if(c.getAlpha() != 0 && (mx > map.getWidth() - 2 || new Color(map.getRGB(mx + 1, mz), true).getAlpha() == 0)) size += 6;
				if(c.getAlpha() != 0 && (mz > map.getHeight() - 2 || new Color(map.getRGB(mx, mz + 1), true).getAlpha() == 0)) size += 6;
			}
		return size + size / 4;
	}
	
	public static GLBatchRender initObject(String name, float size, boolean hFlip, boolean vFlip) {
		GLBatchRender gl = new GLBatchRender(sizeof(LD34.maps.get(name)), LD34.proj(), Core.gl, -1);
		renderers.add(gl);
		gl.setClearOnPaint(false);
		System.out.println("Loading: " + name + ", " + sizeof(LD34.maps.get(name)));
		// The object starts at the origin, one unit wide, with walls half a unit high.
		blitTex(gl, Image.list.get(name), LD34.maps.get(name), 0, 0, 0, 0.5f, 1, hFlip, vFlip);
		gl.finish();
		return gl;
	}
	
	public static void blitTex(GLBatchRender swr, Image img, BufferedImage map, float x, float y, float z, float height, float size, boolean hFlip, boolean vFlip) {
		// Draws the textured top at y + height in white, so the texture shows as it is, then walls
		// coloured per pixel with no texture bound.
		swr.setColor(Color.WHITE);
		tex2D(swr, img, x, y + height, z, size, hFlip, vFlip);
		// Size of one pixel's cell; with size 1 and a 4 pixel wide map each cell is 0.25 wide, so
		// the pixel in column 2 spans x from 0.5 to 0.75.
		float pWidth = size / map.getWidth();
		float pH = size / map.getHeight();
		swr.bindTexture(0);
		swr.setRenderMode(swr.GL_TRIANGLES);
		for(int mx = 0; mx < map.getWidth(); mx++)
			for(int mz = 0; mz < map.getHeight(); mz++) {
				// Sampling the mirrored pixel while placing it at mx, mz flips the wall pattern
				// the same way tex2D flips the texture.
				int fmx = hFlip ? map.getWidth() - 1 - mx : mx;
				int fmz = vFlip ? map.getHeight() - 1 - mz : mz;
				Color c = new Color(map.getRGB(fmx, fmz), true);
				// A wall is emitted only for an opaque pixel whose neighbour on that side is
				// transparent, or when it is at the map edge. Each wall is one quad split into two
				// triangles.
				if(c.getAlpha() != 0 && open(map, mx, mz - 1, hFlip, vFlip)) {
					// This wall lies along the cell's low z edge; the next three go round the far
					// x, far z and low x edges.
					swr.setColor(c);
					swr.vertex(mx * pWidth + x, y, z + mz * pH, 0, 0);
					swr.vertex(mx * pWidth + x + pWidth, y, z + mz * pH, 1, 0);
					swr.vertex(mx * pWidth + x + pWidth, y + height, z + mz * pH, 1, 1);
					swr.vertex(mx * pWidth + x, y + height, z + mz * pH, 0, 1);
					swr.indiceEnd(3);
					swr.indiceEnd(2);
					swr.indiceEnd(1);
					swr.indiceEnd(3);
					swr.indiceEnd(1);
					swr.indiceEnd(0);
				}
				if(c.getAlpha() != 0 && open(map, mx + 1, mz, hFlip, vFlip)) {
					swr.setColor(c);
					swr.vertex(mx * pWidth + x + pWidth, y, z + mz * pH, 0, 0);
					swr.vertex(mx * pWidth + x + pWidth, y, z + mz * pH + pH, 1, 0);
					swr.vertex(mx * pWidth + x + pWidth, y + height, z + mz * pH + pH, 1, 1);
					swr.vertex(mx * pWidth + x + pWidth, y + height, z + mz * pH, 0, 1);
					swr.indiceEnd(3);
					swr.indiceEnd(2);
					swr.indiceEnd(1);
					swr.indiceEnd(3);
					swr.indiceEnd(1);
					swr.indiceEnd(0);
				}
				if(c.getAlpha() != 0 && open(map, mx, mz + 1, hFlip, vFlip)) {
					swr.setColor(c);
					swr.vertex(mx * pWidth + x + pWidth, y, z + mz * pH + pH, 0, 0);
					swr.vertex(mx * pWidth + x, y, z + mz * pH + pH, 1, 0);
					swr.vertex(mx * pWidth + x, y + height, z + mz * pH + pH, 1, 1);
					swr.vertex(mx * pWidth + x + pWidth, y + height, z + mz * pH + pH, 0, 1);
					swr.indiceEnd(3);
					swr.indiceEnd(2);
					swr.indiceEnd(1);
					swr.indiceEnd(3);
					swr.indiceEnd(1);
					swr.indiceEnd(0);
				}
				if(c.getAlpha() != 0 && open(map, mx - 1, mz, hFlip, vFlip)) {
					swr.setColor(c);
					swr.vertex(mx * pWidth + x, y, z + mz * pH + pH, 0, 0);
					swr.vertex(mx * pWidth + x, y, z + mz * pH, 1, 0);
					swr.vertex(mx * pWidth + x, y + height, z + mz * pH, 1, 1);
					swr.vertex(mx * pWidth + x, y + height, z + mz * pH + pH, 0, 1);
					swr.indiceEnd(3);
					swr.indiceEnd(2);
					swr.indiceEnd(1);
					swr.indiceEnd(3);
					swr.indiceEnd(1);
					swr.indiceEnd(0);
				}
			}
	}
	
	/**
	 * Whether the wall toward the pixel placed at mx, mz is seen: that pixel, sampled with the same
	 * flips, is off the map or transparent.
	 */
	private static boolean open(BufferedImage map, int mx, int mz, boolean hFlip, boolean vFlip) {
		if(mx < 0 || mz < 0 || mx >= map.getWidth() || mz >= map.getHeight()) return true;
		return new Color(map.getRGB(hFlip ? map.getWidth() - 1 - mx : mx, vFlip ? map.getHeight() - 1 - mz : mz), true).getAlpha() == 0;
	}
	
	/**
	 * Lays one flat quad of side size at height y from x, z; each flip swaps the texture
	 * coordinates on its axis so the image is mirrored.
	 */
	public static void tex2D(GLBatchRender swr, Image img, float x, float y, float z, float size, boolean hFlip, boolean vFlip) {
		swr.bindTexture(img.getId());
		swr.setRenderMode(swr.GL_TRIANGLES);
		swr.vertex(x, y, z, hFlip ? 1 : 0, vFlip ? 1 : 0);
		swr.vertex(x + size, y, z, hFlip ? 0 : 1, vFlip ? 1 : 0);
		swr.vertex(x + size, y, z + size, hFlip ? 0 : 1, vFlip ? 0 : 1);
		swr.vertex(x, y, z + size, hFlip ? 1 : 0, vFlip ? 0 : 1);
		swr.indiceEnd(3);
		swr.indiceEnd(2);
		swr.indiceEnd(1);
		swr.indiceEnd(3);
		swr.indiceEnd(1);
		swr.indiceEnd(0);
	}
	
	private static int w3(int v) {
		if(v > 3) v -= 3;
		if(v < 0) v += 3;
		return v;
	}
	
}
