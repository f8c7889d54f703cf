/*
 * Exposes one system mouse button, by zero-based index, as a digital component. It polls 1 while
 * Core.sys reports the button down; names are one-based, so index 0 is "m1".
 */
package com.fendano.core.input;

import com.fendano.core.Core;

public class OSMouseButtonComponent implements Component {
	private int number;

	public OSMouseButtonComponent(int buttonNum) {
		this.number = buttonNum;
	}

	@Override
	public float getDeadZone() {
		return 0;
	}

	@Override
	public String getName() {
		return "m" + (number + 1);
	}

	@Override
	public float getPollData() {
		return Core.sys.getMouseButtons()[number] ? 1 : 0;
	}

	@Override
	public boolean isAnalog() {
		return false;
	}

	@Override
	public boolean isRelative() {
		return false;
	}
}
