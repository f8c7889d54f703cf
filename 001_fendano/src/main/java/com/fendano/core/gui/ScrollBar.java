/*
 * Shows a bar whose position loc runs from 0 to size, where size is the scroll range beyond the
 * visible length. UPPER and LOWER lie along the width; LEFT and RIGHT lie along the height. Each
 * tick, while "gui_activate" is held over the highlighted bar, the pointer offset sets loc, and
 * then loc is clamped. Rendering scales loc and the visible length by drawSize/(size+drawSize) to
 * place the thumb. A size of zero hides the bar.
 */
package com.fendano.core.gui;

import com.fendano.core.Graphics;
import com.fendano.core.audio.AudioEngine;
import com.fendano.core.input.Input;

import java.awt.Color;

public class ScrollBar extends Component {
	public enum Orientation {
		UPPER, LOWER, LEFT, RIGHT
	};

	public static int depth = 15;
	protected Orientation orientation;
	protected float loc;
	protected float size;

	public ScrollBar(String id, float x, float y, Orientation orientation,
			int size) {
		// For UPPER and LOWER the size argument becomes the width and depth becomes the height;
		// other orientations swap them.
		super(id, x, y,
				orientation == Orientation.UPPER
						|| orientation == Orientation.LOWER ? size : depth,
				orientation == Orientation.UPPER
						|| orientation == Orientation.LOWER ? depth : size);
		this.orientation = orientation;

		this.size = size;
		if (size < 0) {
			this.size = 0;
		}
		loc = 0;

		setColor("fore", Color.WHITE);
		setColor("back", null);
		setColor("border", Color.WHITE);
	}

	@Override
	protected void renderI(Graphics g, Input in, float x, float y, float width,
			float height) {
		g.setColor(Color.WHITE);

		// Example: with loc 50, size 100 and draw size 200, the divisor is 300/200 = 1.5, so the
		// thumb offset is 33.3 and its length (next statement) is 133.3.
		float slideSize = loc
				/ ((size + getDrawSize(width, height)) / getDrawSize(width,
						height));
		float slideDSize = getDrawSize(width, height)
				/ ((size + getDrawSize(width, height)) / getDrawSize(width,
						height));
		if (size == 0) {
			return;
		}
		if (setColor(g, "back")) {
			g.fillRect(x, y, width, height);
		}
		if (setColor(g, "border")) {
			g.drawRect(x, y, width, height);
		}
		if (orientation == Orientation.UPPER
				|| orientation == Orientation.LOWER) {
			if (setColor(g, "fore")) {
				// The thumb is never drawn shorter than 10 pixels, so a large range still leaves
				// something to grab.
				g.fillRect(x + slideSize, y, slideDSize < 10 ? 10 : slideDSize,
						height);
			}
		} else {
			if (setColor(g, "fore")) {
				g.fillRect(x, y + slideSize, width, slideDSize < 10 ? 10
						: slideDSize);
			}
		}

	}

	public float getDrawSize(float width, float height) {
		return (orientation == Orientation.UPPER || orientation == Orientation.LOWER) ? width
				: height;
	}

	@Override
	protected void tickI(Input in, AudioEngine ae, float delta, float x,
			float y, float width, float height) {
		if (in.isDown("gui_activate") && highlighted) {
			// pixels per unit of scroll range
			float slideSize = getDrawSize(width, height) / size;
			if (orientation == Orientation.UPPER
					|| orientation == Orientation.LOWER) {
				// Example: width 200 and size 100 give 2 pixels per unit, so a pointer 61 pixels
				// right of x truncates to loc 30.
				loc = (int) ((in.getX() - x) / slideSize);
			} else {
				loc = (int) ((in.getY() - y) / slideSize);
			}
		}
		// The clamp runs every tick, so an out-of-range value from setLoc is also pulled back into
		// 0..size.
		if (loc > size) {
			loc = size;
		}
		if (loc < 0) {
			loc = 0;
		}
	}

	/**
	 * The bar never reports activation, so Window's close-on-activate loop does not close a window
	 * because of it.
	 */
	@Override
	public boolean isActivated(Input in) {
		return false;
	}

	@Override
	protected void renderOverlayI(Graphics g, Input in, float x, float y,
			float width, float height) {
	}

	public float getLoc() {
		return loc;
	}

	public void setLoc(float loc) {
		this.loc = loc;
	}

	public float getSize() {
		return size;
	}

	public boolean isShowing() {
		if (size != 0) {
			return true;
		}
		return false;
	}

	public void setSize(float size) {
		this.size = size;
		if (size < 0) {
			this.size = 0;
		}
	}
}
