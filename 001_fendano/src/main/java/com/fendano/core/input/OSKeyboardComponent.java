/*
 * Adapts one system key to Component. It is digital and absolute with no dead zone, polls 1 while
 * the key is pressed and 0 otherwise, and takes the key's name.
 */
package com.fendano.core.input;

public class OSKeyboardComponent implements Component {
	private com.fendano.core.system.System.Key key;

	@Override
	public boolean isRelative() {
		return false;
	}

	@Override
	public boolean isAnalog() {
		return false;
	}

	@Override
	public float getDeadZone() {
		return 0;
	}

	public OSKeyboardComponent(com.fendano.core.system.System.Key key) {
		this.key = key;
	}

	@Override
	public float getPollData() {
		return key.isPressed() ? 1 : 0;
	}

	@Override
	public String getName() {
		return key.getName();
	}
}
