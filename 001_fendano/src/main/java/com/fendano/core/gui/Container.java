/*
 * Lays its children out inside its own rectangle each frame and passes ticks and drawing down to
 * them. Each tick it asks each child whether it was activated, reports that through onActivate,
 * and itself counts as activated for that tick.
 */
package com.fendano.core.gui;

import com.fendano.core.Graphics;
import com.fendano.core.audio.AudioEngine;
import com.fendano.core.input.Input;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds components placed inside it; other threads may add and remove them.
 */
public class Container extends Component {
	protected CopyOnWriteArrayList<Component> components = new CopyOnWriteArrayList<Component>();
	/**
	 * Keeps its value across ticks until another child is activated.
	 */
	protected String lastActivatedId;
	private Color background;
	/**
	 * Reset at the start of each tick, so it reports only the latest tick.
	 */
	private boolean activated;

	public Container(float x, float y, float width, float height) {
		this(null, x, y, width, height);
	}

	public Container(String id, float x, float y, float width, float height) {
		super(id, x, y, width, height);
	}

	public void addComponent(Component comp) {
		components.add(comp);
	}

	public CopyOnWriteArrayList<Component> getComponents() {
		return components;
	}

	public void setBackground(Color background) {
		this.background = background;
	}

	public String getLastActivatedId() {
		return lastActivatedId;
	}

	/**
	 * Called in the tick where a child was activated, with that child and its id.
	 */
	public void onActivate(Component comp, String id) {
	}

	@Override
	protected void renderI(Graphics g, Input in, float x, float y, float width, float height) {
		if(background != null) {
			g.setColor(background);
			g.fillRect(x, y, width, height);
		}
		for(Component comp : components) {
			// Children are drawn in list order, so a later child is drawn over an earlier one.
			Rectangle2D.Float r = comp.place(x, y, width, height);
			comp.render(g, in, r.x, r.y, r.width, r.height);
		}
	}

	@Override
	protected void renderOverlayI(Graphics g, Input in, float x, float y, float width, float height) {
	}

	@Override
	protected void tickI(Input in, AudioEngine ae, float delta, float x, float y, float width, float height) {
		activated = false;
		// The loop runs over a snapshot of the list, so a child added or removed meanwhile, even
		// from onActivate, takes effect only from the next tick.
		for(Component comp : components) {
			Rectangle2D.Float r = comp.place(x, y, width, height);
			comp.tick(in, ae, delta, r.x, r.y, r.width, r.height);
			// This is asked after the child's own tick, so it reflects this frame's input. If two
			// children activate in one tick, onActivate runs for both and lastActivatedId ends on
			// the later one.
			if(comp.isActivated(in)) {
				activated = true;
				lastActivatedId = comp.getId();
				onActivate(comp, comp.getId());
			}
		}
	}

	@Override
	public boolean isActivated(Input in) {
		return activated;
	}
}
