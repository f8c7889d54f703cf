/*
 * Stand-in for LWJGL 2's org.lwjgl.opengl.Display, which cannot share a class path with LWJGL 3.
 * It holds only the members the engine calls and reads them from the window of the current
 * GLFW context through LWJGL 3.
 */
package org.lwjgl.opengl;

import org.lwjgl.glfw.GLFW;

public class Display {

	public static int getWidth() {
		int[] width = new int[1], height = new int[1];
		GLFW.glfwGetWindowSize(GLFW.glfwGetCurrentContext(), width, height);
		return width[0];
	}

	public static int getHeight() {
		int[] width = new int[1], height = new int[1];
		GLFW.glfwGetWindowSize(GLFW.glfwGetCurrentContext(), width, height);
		return height[0];
	}
}
