/*
 * Declares the 2D drawing surface a game renders through: shapes, lines, circles, images and text,
 * color and clear color, clipping, rotation, lifecycle and an optional batch renderer. Text
 * alignment is passed as the integer constants below. It is set once with setTextAlign, or given
 * per call to the drawString overloads that take horizontal and vertical arguments. Overloads of
 * one operation differ only in the optional arguments they add, such as a rotation, a color, an
 * opacity or a sub-rectangle of the image.
 */
package com.fendano.core;

import com.fendano.core.geom.Vector2;
import com.fendano.core.graphics.GLBatchRender;
import com.fendano.core.resource.Image;

import java.awt.Color;

public interface Graphics
{
	/**
	 * Left and top share 0, center is 1, and right and bottom share 2, so the same three values
	 * serve both the horizontal and the vertical alignment argument.
	 */
	public static final int ALIGN_LEFT = 0, ALIGN_TOP = 0;
	public static final int ALIGN_CENTER = 1;
	public static final int ALIGN_RIGHT = 2, ALIGN_BOTTOM = 2;
	public static final int TEXT_LOAD_HEIGHT = -1;
	public void fillRect(float x, float y, float width, float height);
	/**
	 * The shape's points, given in units of width and height, are placed at x, y; colors pair with
	 * the points.
	 */
	public void fill(Vector2[] shape, float x, float y, float width, float height, float rot, Color[] colors);
	/**
	 * Takes the same shape, placement, size, rotation and per-point color arguments as fill.
	 */
	public void draw(Vector2[] shape, float x, float y, float width, float height, float rot, Color[] colors);
	public void drawRect(float x, float y, float width, float height);
	public void drawLine(float x1, float y1, float x2, float y2);
	public void drawCircle(float x, float y, float width, float height);
	public void fillCircle(float x, float y, float width, float height);
	public void drawImage(Image i, float x, float y, float width, float height);
	public void drawImage(Image i, float x, float y, float width, float height, float rotation);
	public void drawImage(Image i, float x, float y, float width, float height, float imgX, float imgY, float imgWidth, float imgHeight);
	public void drawImage(Image i, float x, float y, float width, float height, float imgX, float imgY, float imgWidth, float imgHeight, float rotation);
	public void setTextAlign(int horizontal, int vertical);
	public void setFont(CoreFont font, float size);
	public void setFont(String name, float size);
	public void drawString(String text, float x, float y);
	public void drawString(String text, float x, float y, int horizontal, int vertical);
	public void drawString(String text, float x, float y, Color col);
	public void drawString(String text, float x, float y, int horizontal, int vertical, Color col);
	public void setColor(Color col);
	public void setColor(Color col, int opacity);
	public void setColor(int r, int g, int b);
	public void setColor(int r, int g, int b, int opacity);
	public Color getColor();
	public String getName();
	public void create() throws Exception;
	public void destory() throws Exception;
	public void finish();
	public void setRenderingScale(int width, int height);
	public int stringWidth(String text);
	public int stringWidth(String text, int start, int length);
	public void setClip(float x, float y, float width, float height);
	public void resetClip();
	public void rotate(float rot, float x, float y);
	public void rotateTo(float rot, float x, float y);
	public float getRotation();
	public void setClearColor(Color col);
	public boolean hasBatchRender();
	public GLBatchRender getBatchRender();
}
