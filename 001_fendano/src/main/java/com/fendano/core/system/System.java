/*
 * Wraps one GLFW window handle and answers input questions by asking GLFW at call time. A fixed
 * table of 55 keys is built once, and mouse buttons and the cursor are polled afresh on each call.
 * Only the wheel is kept as state, summed by a scroll callback that GLFW runs while it processes
 * the window's events. Each Key reads through its enclosing object's window.
 */
package com.fendano.core.system;

import static org.lwjgl.glfw.GLFW.*;

import com.fendano.core.geom.Vector2;

import java.util.ArrayList;

/**
 * The platform under the engine: the keys, mouse buttons, wheel and cursor of one GLFW window.
 * In this file java.lang.System is always written out in full.
 */
public class System {
	private final long window;
	private final Key[] keys;
	private final boolean[] mouseButtons = new boolean[GLFW_MOUSE_BUTTON_LAST + 1];
	private double wheel;

	public System(long window) {
		this.window = window;
		ArrayList<Key> list = new ArrayList<Key>();
		for(char c = 'A'; c <= 'Z'; c++) {
			// GLFW's codes for A to Z run in order, so 'C' gets GLFW_KEY_A + 2; the digits below
			// work the same way.
			list.add(new Key(String.valueOf(c), GLFW_KEY_A + (c - 'A')));
		}
		for(char c = '0'; c <= '9'; c++) {
			list.add(new Key(String.valueOf(c), GLFW_KEY_0 + (c - '0')));
		}
		// Names and codes pair up by index, so the two arrays must keep the same length; BACK is
		// backspace.
		String[] names = {";", ".", ",", "'", "/", "=", "-", "[", "]", "\\", "`", "SPACE", "ENTER", "BACK", "LEFT", "RIGHT", "LSHIFT", "RSHIFT", "ESCAPE"};
		int[] codes = {GLFW_KEY_SEMICOLON, GLFW_KEY_PERIOD, GLFW_KEY_COMMA, GLFW_KEY_APOSTROPHE, GLFW_KEY_SLASH, GLFW_KEY_EQUAL, GLFW_KEY_MINUS, GLFW_KEY_LEFT_BRACKET, GLFW_KEY_RIGHT_BRACKET, GLFW_KEY_BACKSLASH, GLFW_KEY_GRAVE_ACCENT, GLFW_KEY_SPACE, GLFW_KEY_ENTER, GLFW_KEY_BACKSPACE, GLFW_KEY_LEFT, GLFW_KEY_RIGHT, GLFW_KEY_LEFT_SHIFT, GLFW_KEY_RIGHT_SHIFT, GLFW_KEY_ESCAPE};
		for(int i = 0; i < names.length; i++) {
			list.add(new Key(names[i], codes[i]));
		}
		keys = list.toArray(new Key[0]);
		// Only the vertical offset is kept, and this replaces any scroll callback set on the
		// window before.
		glfwSetScrollCallback(window, (win, dx, dy) -> wheel += dy);
	}

	public Key[] getKeys() {
		return keys;
	}

	public boolean[] getMouseButtons() {
		// One shared array is refilled and returned on each call, so an earlier result changes
		// under its holder.
		for(int i = 0; i < mouseButtons.length; i++) {
			mouseButtons[i] = glfwGetMouseButton(window, i) == GLFW_PRESS;
		}
		return mouseButtons;
	}

	/**
	 * The wheel position, summed from every scroll since the window opened.
	 */
	public int getMWheelPos() {
		// The cast truncates toward zero: 2.7 reads as 2, and -0.5 as 0.
		return (int) wheel;
	}

	public Vector2 getMouseInfo() {
		double[] x = new double[1], y = new double[1];
		glfwGetCursorPos(window, x, y);
		return new Vector2((float) x[0], (float) y[0]);
	}

	public class Key {
		private final String name;
		private final int code;

		public Key(String name, int code) {
			this.name = name;
			this.code = code;
		}

		public String getName() {
			return name;
		}

		public int getCode() {
			return code;
		}

		public boolean isPressed() {
			return glfwGetKey(window, code) == GLFW_PRESS;
		}
	}
}
