/*
 * A movable, resizable window container with a 20-pixel title bar above y and a frame borderWidth
 * thick around both. Each tick runs the container tick first, then hit-tests the close and
 * maximize glyphs. On the press of "gui_activate" it latches drag and resize flags and clears them
 * on release. It applies the pointer movement since the previous tick to position and size, then
 * clamps to Core.width/Core.height and to a minimum size. Closing removes the window from
 * Core.windows.
 */
package com.fendano.core.gui;

import com.fendano.core.Core;
import com.fendano.core.Graphics;
import com.fendano.core.audio.AudioEngine;
import com.fendano.core.input.Input;

import java.awt.Color;

public class Window extends Container {
	public final static int borderWidth = 4;
	private String title;
	/**
	 * Hover flags for the X and maximize glyphs, recomputed every tick and used by rendering to
	 * colour them.
	 */
	private boolean xSelected, mSelected;
	/**
	 * Pointer position at the end of the previous tick, for per-tick movement.
	 */
	private int lastX, lastY;
	private boolean dragWind, resizeLower, resizeRight, resizeLeft, resizeUpper;
	private boolean maximized;
	/**
	 * Bounds saved on maximize and restored on the next maximize click.
	 */
	private float mx, my, mw, mh;
	private boolean exitOnActivate;

	public Window(float x, float y, float width, float height, String title) {
		super(x, y, width, height);
		this.title = title;

		setBackground(Color.BLUE.brighter());
	}

	public Window(float width, float height, String title) {
		// Centres the window: with Core.width 800 and width 200, x is 300.
		super(Core.width / 2 - width / 2, Core.height / 2 - height / 2, width,
				height);
		this.title = title;

		setBackground(Color.BLUE.brighter());
	}

	@Override
	protected void renderI(Graphics g, Input in, float x, float y, float width,
			float height) {
		super.renderI(g, in, x, y, width, height);

		g.setColor(30, 130, 150);
		// The title bar sits above y, so y is the top of the content area.
		g.fillRect(x, y - 20, width, 20);

		g.setColor(Color.WHITE);
		g.setFont("Tahoma", 18);
		g.drawString(title, x + 4, y - 18);

		g.setTextAlign(Graphics.ALIGN_RIGHT, Graphics.ALIGN_TOP);
		g.setFont("Tahoma", 20);

		if (mSelected) {
			g.setColor(Color.BLACK);
		}
		g.drawString(maximized ? "-" : "+", x + width - 20, y - 21);

		if (xSelected) {
			g.setColor(Color.BLACK);
		} else {
			g.setColor(Color.WHITE);
		}
		g.drawString("X", x + width - 4, y - 21);
		g.setTextAlign(Graphics.ALIGN_LEFT, Graphics.ALIGN_TOP);

		g.setColor(20, 100, 250);
		// Four strips: left and right span title bar and content, then bottom, then top above the
		// title bar.
		g.fillRect(x - borderWidth, y - 20 - borderWidth, borderWidth, height
				+ 20 + borderWidth * 2);
		g.fillRect(x + width, y - 20 - borderWidth, borderWidth, height + 20
				+ borderWidth * 2);
		g.fillRect(x - borderWidth, y + height, width + borderWidth * 2,
				borderWidth);
		g.fillRect(x - borderWidth, y - 20 - borderWidth, width + borderWidth
				* 2, borderWidth);
	}

	@Override
	public void tickI(Input in, AudioEngine ae, float delta, float x, float y,
			float width, float height) {
		super.tickI(in, ae, delta, x, y, width, height);

		// The close target is a 14-pixel box ending 4 pixels from the right edge, inside the
		// bottom 18 rows of the title bar.
		xSelected = (in.getX() > x + width - 18 && in.getY() > y - 18
				&& in.getX() < x + width - 4 && in.getY() < y);
		mSelected = (in.getX() > x + width - 34 && in.getY() > y - 18
				&& in.getX() < x + width - 20 && in.getY() < y);
		if (xSelected && in.isPressed("gui_activate")) {
			// Set first: a thread waiting for the window to go reads it as soon as it is removed.
			lastActivatedId = "Exit_Btn";
			Core.windows.remove(this);
		}
		if (mSelected && in.isPressed("gui_activate")) {
			if (!maximized) {
				// Saves the bounds before maximizing; the full-screen bounds themselves are
				// applied later in this tick.
				mx = x;
				my = y;
				mw = width;
				mh = height;
				maximized = true;
			} else {
				maximized = false;
				this.x = mx;
				this.y = my;
				this.width = mw;
				this.height = mh;
			}
		}
		// Movement must be taken before lastX and lastY are updated at the end of the tick.
		int xm = in.getX() - lastX;
		int ym = in.getY() - lastY;
		// Flags are set only on the press tick and cleared only once the button is neither pressed
		// nor down, so a drag continues while the pointer leaves the hit area.
		if (in.isPressed("gui_activate")) {
			if (in.getX() > x && in.getY() > y - 18
					&& in.getX() < x + width + 0 && in.getY() < y) {
				dragWind = true;
			}

			if (in.getX() > x - borderWidth
					&& in.getY() > y + height + 0
					&& in.getX() < x + width + borderWidth
					&& in.getY() < y + height + borderWidth * 2) {
				resizeLower = true;
			}

			// The top strip lies above the title bar.
			if (in.getX() > x - borderWidth && in.getY() > y - 20 - borderWidth
					&& in.getX() < x + width + borderWidth
					&& in.getY() < y - 20 + 0) {
				resizeUpper = true;
			}

			if (in.getX() > x + width
					&& in.getY() > y - 20 - borderWidth
					&& in.getX() < x + width + borderWidth
					&& in.getY() < y - 20 - borderWidth + height + 20
							+ borderWidth * 3) {
				resizeRight = true;
			}

			if (in.getX() > x - borderWidth
					&& in.getY() > y - 20 - borderWidth * 2
					&& in.getX() < x + 0
					&& in.getY() < y - 20 - borderWidth * 2 + height + 20
							+ borderWidth * 3) {
				resizeLeft = true;
			}
		} else if (!in.isDown("gui_activate")) {
			dragWind = false;
			resizeLower = false;
			resizeRight = false;
			resizeLeft = false;
			resizeUpper = false;
		}
		if (dragWind) {
			this.x += xm;

			this.y += ym;
		}
		if (resizeLower) {
			this.height += ym;
		}
		if (resizeUpper) {
			// Resizing from the top keeps the bottom edge fixed: y moves down by ym and height
			// shrinks by the same amount.
			this.height -= ym;
			this.y += ym;
		}
		if (resizeRight) {
			this.width += xm;
		}
		if (resizeLeft) {
			// Resizing from the left likewise keeps the right edge fixed.
			this.width -= xm;
			this.x += xm;
		}
		lastX = in.getX();
		lastY = in.getY();
		if (maximized) {
			// While maximized, these bounds override any drag or resize done this tick: full
			// screen width, title bar at the top.
			this.x = 0;
			this.y = 20;
			this.width = Core.width;
			this.height = Core.height - 20;
		}

		if (!maximized) {
			if (this.x < 0) {
				this.x = 0;
			}
			// Keeps the title bar on screen: y never goes below 20.
			if (this.y - 20 < 0) {
				this.y = 20;
			}
			if (this.x + this.width > Core.width) {
				this.x = Core.width - width;
			}
			if (this.y + this.height > Core.height) {
				this.y = Core.height - height;
			}

			// Minimum content size is 100 by 30, applied after the position clamps.
			if (this.width < 100) {
				this.width = 100;
			}
			if (this.height < 30) {
				this.height = 30;
			}
		}

		// Closes the window when any child reports activation this tick.
		if (exitOnActivate) {
			for (int i = 0; i < components.size(); i++) {
				Component comp = components.get(i);
				if (comp.isActivated(in)) {
					Core.windows.remove(this);
				}
			}
		}
	}

	public Window setCloseOnActivate(boolean closeOnActivate) {
		// Returns this so the call can be chained onto the constructor.
		exitOnActivate = closeOnActivate;
		return this;
	}

	public boolean getCloseOnActivate() {
		return exitOnActivate;
	}
}
