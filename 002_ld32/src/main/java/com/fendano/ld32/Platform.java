/*
 * A level's platform: a centre x, top y and width, plus the colour and alpha it is drawn with.
 * render fills a rectangle HEIGHT pixels tall from those values, and clone copies all five fields
 * into a new instance.
 */
package com.fendano.ld32;

import com.fendano.core.Graphics;

import java.awt.Color;

/**
 * A bar that bananas land on: width wide, centred on x, its top at y and HEIGHT high.
 */
public class Platform {
	private static final int HEIGHT = 16;

	private float x;
	private float y;
	private float width;
	private Color color = Color.GRAY;
	private int alpha = 255;

	public Platform(float x, float y, float width) {
		this.x = x;
		this.y = y;
		this.width = width;
	}

	public void render(Graphics g) {
		g.setColor(color, alpha);
		// The rectangle starts half a width left of x: x 640 and width 200 span 540 to 740.
		g.fillRect(x - width / 2, y, width, HEIGHT);
	}

	@Override
	public Platform clone() {
		Platform p = new Platform(x, y, width);
		// Sharing the reference is enough because AWT colours are immutable.
		p.color = color;
		p.alpha = alpha;
		return p;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}
}
