package com.fendano.core.gui;

import com.fendano.core.Graphics;
import com.fendano.core.audio.AudioEngine;
import com.fendano.core.input.Input;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;

/**
 * A piece of the interface. A negative x or y counts back from the far edge of the parent, and a
 * negative width or height is the parent's size plus that value.
 */
public abstract class Component {
	protected String id;
	protected float x, y, width, height;
	protected boolean highlighted;
	private HashMap<String, Color> colors = new HashMap<String, Color>();

	public Component(String id, float x, float y, float width, float height) {
		this.id = id;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * The place of this component inside a parent at the given place.
	 */
	public Rectangle2D.Float place(float px, float py, float pwidth, float pheight) {
		// With a parent at 0 that is 800 wide, x = -110 gives 690, and width = -20 gives 780.
		return new Rectangle2D.Float(x < 0 ? px + pwidth + x : px + x, y < 0 ? py + pheight + y : py + y,
				width < 0 ? pwidth + width : width, height < 0 ? pheight + height : height);
	}

	/**
	 * Draws the component at its own place, given here already resolved.
	 */
	public void render(Graphics g, Input in, float x, float y, float width, float height) {
		// The overlay is drawn after the body, so it lies on top.
		renderI(g, in, x, y, width, height);
		renderOverlayI(g, in, x, y, width, height);
	}

	public void tick(Input in, AudioEngine ae, float delta, float x, float y, float width, float height) {
		// The left and top edges count and the right and bottom ones don't, so two components
		// sharing an edge never both highlight.
		highlighted = in.getX() >= x && in.getY() >= y && in.getX() < x + width && in.getY() < y + height;
		tickI(in, ae, delta, x, y, width, height);
	}

	protected abstract void renderI(Graphics g, Input in, float x, float y, float width, float height);

	protected abstract void renderOverlayI(Graphics g, Input in, float x, float y, float width, float height);

	protected abstract void tickI(Input in, AudioEngine ae, float delta, float x, float y, float width, float height);

	public abstract boolean isActivated(Input in);

	public String getId() {
		return id;
	}

	public void setColor(String name, Color color) {
		colors.put(name, color);
	}

	/**
	 * Returns false, leaving the colour alone, where no colour of that name is set.
	 */
	protected boolean setColor(Graphics g, String name) {
		Color color = colors.get(name);
		if(color == null) {
			return false;
		}
		g.setColor(color);
		return true;
	}
}
