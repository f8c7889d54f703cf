/*
 * A pollable input device of a given type that exposes its input components.
 */
package com.fendano.core.input;

public interface Controller {
	Type getType();

	Component[] getComponents();

	boolean poll();

	String getName();

	public enum Type {
		MOUSE, KEYBOARD, JOYSTICK
	}
}
