/*
 * Adds to Container the hooks a full-screen view needs: enter and exit calls from Core.setScreen,
 * its own drawing under its children, and its own tick after theirs.
 */
package com.fendano.core.gui;

import com.fendano.core.Core;
import com.fendano.core.Graphics;
import com.fendano.core.audio.AudioEngine;
import com.fendano.core.input.Input;

/**
 * A container laid over the whole screen; Core shows one at a time.
 */
public abstract class Screen extends Container {
	protected Screen parent;

	public Screen(Screen parent) {
		// Core ticks and draws a screen with the window's size in that frame rather than this
		// stored size.
		super(0, 0, Core.width, Core.height);
		this.parent = parent;
	}

	@Override
	public abstract void onActivate(Component comp, String id);

	public abstract void onEnter();

	public abstract void onExit();

	protected abstract void renderS(Graphics g, Input in, float x, float y, float width, float height);

	protected abstract void tickS(Input in, AudioEngine ae, float delta, float x, float y, float width, float height);

	@Override
	protected void renderI(Graphics g, Input in, float x, float y, float width, float height) {
		// The screen's own drawing goes first, so its children appear on top of it.
		renderS(g, in, x, y, width, height);
		super.renderI(g, in, x, y, width, height);
	}

	@Override
	protected void tickI(Input in, AudioEngine ae, float delta, float x, float y, float width, float height) {
		// The children tick first, so any onActivate calls have already run when tickS sees the
		// frame.
		super.tickI(in, ae, delta, x, y, width, height);
		tickS(in, ae, delta, x, y, width, height);
	}
}
