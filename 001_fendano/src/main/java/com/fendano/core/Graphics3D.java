/*
 * Declares the 3D drawing surface a game renders through: filled cubes and rectangles, images and
 * indexed triangle lists. Color is set in the same four forms Graphics offers. Position and
 * orientation are set through translate, setTranslation, rotate and rotateTo. Camera3D feeds it on
 * each tick, passing its position to setTranslation and its accumulated angles to rotate.
 */
package com.fendano.core;

import com.fendano.core.geom.Vector3;
import com.fendano.core.resource.Image;

import java.awt.Color;

public interface Graphics3D
{
	public void create() throws Exception;
	public void enter();
	public void fillCube(float x, float y, float z, float width, float height, float depth);
	public void fillRect(float x, float y, float z, float width, float height, float imgX, float imgY);
	public void rotate(float xAxis, float yAxis, float zAxis);
	public void rotateTo(float xAxis, float yAxis, float zAxis, float rotation, boolean resetRotation, boolean invert, boolean back);
	public void drawImage(Image i, float x, float y, float z, float width, float height, float imgX, float imgY);
	public void drawImage(Image i, float x, float y, float z, float width, float height, float imgX, float imgY, float texX, float texY, float texWidth, float texHeight);
	public void translate(float x, float y, float z);
	public void drawTriangles(Vector3[] vertices, int[] indices, int imgX, int imgY, int color);
	public void flush();
	public void setColor(Color c);
	public void setColor(Color c, int opacity);
	public void setColor(int r, int g, int b);
	public void setColor(int r, int g, int b, int opacity);
	public void setTranslation(float x, float y, float z);
}
