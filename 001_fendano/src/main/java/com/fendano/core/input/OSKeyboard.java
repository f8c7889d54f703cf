package com.fendano.core.input;

import com.fendano.core.Core;

/**
 * The keyboard of the platform, one component for each of its keys.
 */
public class OSKeyboard implements Controller {
	private Component[] comps;

	public OSKeyboard() {
		// Needs Core.sys, which Core.loadGame creates before the input.
		com.fendano.core.system.System.Key[] keys = Core.sys.getKeys();
		comps = new Component[keys.length];
		for (int i = 0; i < keys.length; i++) {
			comps[i] = new OSKeyboardComponent(keys[i]);
		}
	}

	@Override
	public Type getType() {
		return Type.KEYBOARD;
	}

	@Override
	public Component[] getComponents() {
		return comps;
	}

	/**
	 * The keys are read when their components are, so there is nothing to fetch here.
	 */
	@Override
	public boolean poll() {
		return true;
	}

	@Override
	public String getName() {
		return "Keyboard";
	}
}
