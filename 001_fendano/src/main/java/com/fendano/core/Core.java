package com.fendano.core;

import static org.lwjgl.glfw.GLFW.*;
import static org.lwjgl.system.MemoryUtil.NULL;

import com.fendano.core.audio.AL10AudioEngine;
import com.fendano.core.audio.AudioEngine;
import com.fendano.core.gui.Screen;
import com.fendano.core.gui.Window;
import com.fendano.core.input.Input;
import com.fendano.core.opengl.GLContext;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.concurrent.CopyOnWriteArrayList;

import org.lwjgl.glfw.GLFWErrorCallback;
import org.lwjgl.glfw.GLFWVidMode;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;

/**
 * Opens the window, holds the engine's parts and runs a game's loop.
 */
public class Core {
	/**
	 * The drawable size, replaced on every framebuffer resize that is not zero.
	 */
	public static int width, height;
	public static Graphics g;
	public static GLContext gl;
	public static com.fendano.core.system.System sys;
	public static Input input;
	/**
	 * Reset before each frame's rendering; shown with the FPS.
	 */
	public static int glCalls;
	public static boolean showFPS;
	/**
	 * Zero or less turns off the sleep at the end of each frame.
	 */
	public static int targetFPS = 60;
	public static String loadString = "Loading...";
	/**
	 * The open windows, drawn over the screen; any thread may add or remove one.
	 */
	public static CopyOnWriteArrayList<Window> windows = new CopyOnWriteArrayList<Window>();

	/**
	 * Volatile because setScreen may run on another thread; the loop copies it into a local before
	 * each use.
	 */
	private static volatile Screen screen;
	private static volatile boolean running;
	private static long window;

	/**
	 * Runs the game until its window closes or exit is called. The arguments -w and -h give the
	 * window size in place of width and height, and -wm the mode: 0 fullscreen, 1 borderless, 2
	 * windowed.
	 */
	public static void loadGame(String[] args, int width, int height, CoreGame game) {
		int mode = 2;
		// Stopping one short of the end ignores a trailing flag with no value; a value that is not
		// a number throws before any window opens.
		for(int i = 0; i + 1 < args.length; i++) {
			if(args[i].equals("-w")) width = Integer.parseInt(args[i + 1]);
			if(args[i].equals("-h")) height = Integer.parseInt(args[i + 1]);
			if(args[i].equals("-wm")) mode = Integer.parseInt(args[i + 1]);
		}
		Core.width = width;
		Core.height = height;
		GLFWErrorCallback.createPrint(java.lang.System.err).set();
		if(!glfwInit()) {
			throw new IllegalStateException("GLFW could not start (is there a display?)");
		}
		glfwDefaultWindowHints();
		glfwWindowHint(GLFW_DECORATED, mode == 1 ? GLFW_FALSE : GLFW_TRUE);
		// Mode 0 goes fullscreen on the primary monitor; 1 is borderless, and any other value
		// gives a decorated window.
		window = glfwCreateWindow(width, height, game.getName(), mode == 0 ? glfwGetPrimaryMonitor() : NULL, NULL);
		if(window == NULL) {
			glfwTerminate();
			throw new IllegalStateException("The window could not be opened");
		}
		if(mode != 0) {
			GLFWVidMode vid = glfwGetVideoMode(glfwGetPrimaryMonitor());
			// Centred on the primary monitor: a 1920 by 1080 monitor and an 800 by 600 window give
			// 560, 240.
			glfwSetWindowPos(window, (vid.width() - width) / 2, (vid.height() - height) / 2);
		}
		// The context has to be current before createCapabilities, which reads it.
		glfwMakeContextCurrent(window);
		GL.createCapabilities();
		glfwShowWindow(window);
		AudioEngine audio = new AL10AudioEngine();
		try {
			sys = new com.fendano.core.system.System(window);
			gl = new GLContext();
			input = new Input(new Rectangle(0, 0, width, height), new Dimension(width, height));
			input.createBind("GUI Activate", "gui_activate", Input.OS_MOUSE, "m1");
			g = new com.fendano.core.graphics.Graphics11();
			g.create();
			glfwSetFramebufferSizeCallback(window, (win, w, h) -> resize(w, h));
			audio.create();
			// Drawn before game.init, so the window shows text while the game loads its resources.
			loading();
			game.init(input);
			game.postInit();
			game.openGLInit();
			loop(game, audio);
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			try {
				game.close();
				audio.destroy();
			}catch(Exception e) {
				e.printStackTrace();
			}
			glfwDestroyWindow(window);
			glfwTerminate();
		}
	}

	/**
	 * Shows loadString while the game loads.
	 */
	private static void loading() throws Exception {
		GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
		g.setFont(defaultFont(), 30);
		g.setColor(java.awt.Color.WHITE);
		g.drawString(loadString, width / 2, height / 2, Graphics.ALIGN_CENTER, Graphics.ALIGN_CENTER);
		glfwSwapBuffers(window);
	}

	/**
	 * The font the engine writes its own text in.
	 */
	private static CoreFont defaultFont() throws Exception {
		CoreFont font = CoreFont.list.get("Tahoma");
		return font != null ? font : CoreFont.list.load("Tahoma");
	}

	private static void loop(CoreGame game, AudioEngine audio) throws Exception {
		running = true;
		long last = java.lang.System.nanoTime(), second = last;
		int frames = 0, fps = 0;
		while(running && !glfwWindowShouldClose(window)) {
			long now = java.lang.System.nanoTime();
			// One unit is a sixtieth of a second: a 33 ms frame gives a delta of about 2.
			float delta = (now - last) / (1e9f / 60);
			last = now;
			glfwPollEvents();
			// A step of the game that throws is reported and the loop goes on with the next frame.
			try {
				input.tick();
				// Read again before each use, since the game or another thread may change the
				// screen in between.
				Screen s = screen;
				game.tick(input, audio, delta, s);
				// game.tick may have switched screens, so the new one gets this tick.
				s = screen;
				if(s != null) s.tick(input, audio, delta, 0, 0, width, height);
				for(Window w : windows) {
					Rectangle2D.Float r = w.place(0, 0, width, height);
					w.tick(input, audio, delta, r.x, r.y, r.width, r.height);
				}
				glCalls = 0;
				GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
				game.render(g, input);
				s = screen;
				if(s != null) s.render(g, input, 0, 0, width, height);
				for(Window w : windows) {
					Rectangle2D.Float r = w.place(0, 0, width, height);
					w.render(g, input, r.x, r.y, r.width, r.height);
				}
				if(showFPS) {
					g.setFont(defaultFont(), 22);
					g.setColor(java.awt.Color.WHITE);
					g.drawString("FPS: " + fps, 10, 10);
					g.drawString("GL calls: " + glCalls, 10, 35);
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
			// Kept outside the try, so a frame that threw is still presented.
			glfwSwapBuffers(window);
			frames++;
			if(now - second >= 1000000000L) {
				fps = frames;
				frames = 0;
				second = now;
			}
			if(targetFPS > 0) {
				// The frame's budget less the time already spent, in whole milliseconds: at 60 FPS
				// a 5 ms frame sleeps 11 ms.
				long wait = (now + 1000000000L / targetFPS - java.lang.System.nanoTime()) / 1000000L;
				if(wait > 0) Thread.sleep(wait);
			}
		}
	}

	/**
	 * The layout follows the window: the games draw against its new size.
	 */
	private static void resize(int w, int h) {
		// A minimised window reports a size of zero; the last size is kept so nothing divides by a
		// zero height.
		if(w <= 0 || h <= 0) return;
		width = w;
		height = h;
		GL11.glViewport(0, 0, w, h);
		g.setRenderingScale(w, h);
		input.setDrawBounds(new Rectangle(0, 0, w, h));
		input.setInternalRenderingResolution(new Dimension(w, h));
	}

	/**
	 * May be called from any thread; the old screen is told it is left, then the new one entered.
	 */
	public static void setScreen(Screen next) {
		// The old screen is told it is left before the new one is entered. The loop goes on using
		// the old one until the field changes.
		Screen old = screen;
		if(old != null) old.onExit();
		if(next != null) next.onEnter();
		screen = next;
	}

	/**
	 * Shows the window and blocks until it is closed, so it must not be called from the loop's own
	 * thread. Activating any of the window's components closes it.
	 */
	public static void showAndWait(Window w) {
		w.setCloseOnActivate(true);
		if(!windows.contains(w)) windows.add(w);
		// Returns once the window is removed, the loop stops or this thread is interrupted.
		while(windows.contains(w) && running) {
			try {
				Thread.sleep(16);
			}catch(InterruptedException e) {
				return;
			}
		}
	}

	public static void exit() {
		running = false;
	}

	public static Rectangle getViewBounds() {
		return new Rectangle(0, 0, width, height);
	}
}
