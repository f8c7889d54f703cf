/*
 * A container built only from position and size; show takes a title and does nothing.
 */
package com.fendano.core.gui.presetui;

import com.fendano.core.gui.Container;

public class ConfigDialog extends Container {
	public ConfigDialog(float x, float y, float width, float height) {
		super(x, y, width, height);
	}

	public void show(String title) {
	}
}
