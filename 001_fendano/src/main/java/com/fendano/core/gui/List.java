package com.fendano.core.gui;

import com.fendano.core.Graphics;
import com.fendano.core.audio.AudioEngine;
import com.fendano.core.input.Input;

import java.awt.Color;

/**
 * Rows of items. A click selects a row and a click on the selected row activates the list; rows
 * that do not fit scroll with a bar on the right.
 */
public class List<T> extends Component {
	private static final int ROW_HEIGHT = 25;

	private T[] data;
	/**
	 * -1 means no row is selected.
	 */
	private int selected = -1;
	private boolean activated;
	private AbstractItemManager<T> manager;
	private ScrollBar bar = new ScrollBar("scroll", 0, 0, ScrollBar.Orientation.RIGHT, 0);

	public List(String id, float x, float y, float width, float height, AbstractItemManager<T> manager) {
		super(id, x, y, width, height);
		this.manager = manager;
	}

	/**
	 * Clears the selection, since the old row may now hold another item.
	 */
	public void setData(T[] data) {
		this.data = data;
		selected = -1;
	}

	public T getSelectedItem() {
		// Reads data once, so the bounds check and the index use the same array.
		T[] items = data;
		return items != null && selected >= 0 && selected < items.length ? items[selected] : null;
	}

	private int count() {
		return data == null ? 0 : data.length;
	}

	@Override
	protected void renderI(Graphics g, Input in, float x, float y, float width, float height) {
		T[] items = data;
		g.setClip(x, y, width, height);
		g.setFont("Tahoma", ROW_HEIGHT - 5);
		// The scroll position, cut to a whole row, is the first row shown.
		int first = (int) bar.getLoc();
		// Stops at the first row starting past the bottom: a height of 100 shows 4 rows.
		for(int i = first; items != null && i < items.length && (i - first) * ROW_HEIGHT < height; i++) {
			float rowY = (i - first) * ROW_HEIGHT;
			if(i == selected) {
				g.setColor(new Color(0, 0, 0, 120));
				g.fillRect(0, rowY, width, ROW_HEIGHT);
			}
			g.setColor(i == selected ? Color.YELLOW : Color.WHITE);
			g.drawString(manager.getText(items[i], i), 5, rowY + 2);
		}
		g.resetClip();
	}

	@Override
	protected void renderOverlayI(Graphics g, Input in, float x, float y, float width, float height) {
		bar.render(g, in, x + width - ScrollBar.depth, y, ScrollBar.depth, height);
	}

	@Override
	protected void tickI(Input in, AudioEngine ae, float delta, float x, float y, float width, float height) {
		activated = false;
		// The bar covers the rows that do not fit: 10 items in a height of 100 fit 4, leaving 6;
		// the value is negative when all of them fit.
		bar.setSize(count() - (int) (height / ROW_HEIGHT));
		bar.tick(in, ae, delta, x + width - ScrollBar.depth, y, ScrollBar.depth, height);
		// While the bar shows, a click in its column scrolls and does not select.
		if(highlighted && in.isPressed("gui_activate") && !(bar.isShowing() && in.getX() >= x + width - ScrollBar.depth)) {
			// The row under the mouse, plus the rows scrolled past.
			int row = (int) ((in.getY() - y) / ROW_HEIGHT) + (int) bar.getLoc();
			if(row < count()) {
				// Activation takes a second click on the row already selected.
				if(row == selected) {
					activated = true;
				}
				selected = row;
			}
		}
	}

	@Override
	public boolean isActivated(Input in) {
		return activated;
	}

	public static abstract class AbstractItemManager<T> {
		/**
		 * The label of the row that shows item, the index-th row of the list.
		 */
		public abstract String getText(T item, int index);
	}
}
