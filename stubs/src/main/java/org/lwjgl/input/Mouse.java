/*
 * Stand-in for LWJGL 2's org.lwjgl.input.Mouse, which cannot share a class path with LWJGL 3.
 * It holds only the members the engine calls: the cursor of the current GLFW context's window,
 * with y counted up from the bottom of the window as LWJGL 2 did.
 */
package org.lwjgl.input;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.Display;

public class Mouse {

	/**
	 * Reads the cursor live; LWJGL 2 gave the position as of the last poll, clamped to the window.
	 */
	public static int getX() {
		double[] x = new double[1], y = new double[1];
		GLFW.glfwGetCursorPos(GLFW.glfwGetCurrentContext(), x, y);
		return (int) x[0];
	}

	public static int getY() {
		double[] x = new double[1], y = new double[1];
		GLFW.glfwGetCursorPos(GLFW.glfwGetCurrentContext(), x, y);
		return Display.getHeight() - (int) y[0];
	}
}
