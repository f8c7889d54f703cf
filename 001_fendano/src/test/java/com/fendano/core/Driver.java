package com.fendano.core;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * Drives a game the way a user does, through the X server: the game's window opens at the size of
 * the screen, so window and screen coordinates are the same.
 */
public class Driver {
	/**
	 * Arguments for a 1280x800 window, the screen size the tests assume.
	 */
	public static final String[] SIZE = {"-w", "1280", "-h", "800"};

	public final Robot robot;

	public Driver() throws Exception {
		robot = new Robot();
	}

	/**
	 * Runs main on a thread of its own, as the game's loop.
	 */
	public static Thread start(ThrowingRunnable main) {
		Thread t = new Thread(() -> {
			try {
				main.run();
			}catch(Exception e) {
				// Printed, not rethrown, so a crashed game shows up as a waitFor timeout.
				e.printStackTrace();
			}
		}, "game");
		// A daemon, so a game loop still running doesn't keep the JVM alive after the tests.
		t.setDaemon(true);
		t.start();
		return t;
	}

	public static void waitFor(String what, long millis, BooleanSupplier done) {
		long end = System.currentTimeMillis() + millis;
		// done is checked before the deadline each round, so a condition met late in the last 20
		// ms still passes.
		while(!done.getAsBoolean()) {
			if(System.currentTimeMillis() > end) fail("Timed out waiting for " + what);
			sleep(20);
		}
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		}catch(InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Starts a main class in a process of its own, on this test's class path, its output in log.
	 */
	public static Process spawn(File log, String mainClass, String... args) throws Exception {
		java.util.List<String> cmd = new java.util.ArrayList<String>(java.util.List.of(
				new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"), mainClass));
		cmd.addAll(java.util.List.of(args));
		// Output and errors go to the one log file.
		return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
	}

	/**
	 * The handle of the engine's window.
	 */
	public static long window() throws Exception {
		return (Long) field("window");
	}

	/**
	 * The screen the engine shows.
	 */
	public static Object screen() {
		try {
			return field("screen");
		}catch(Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Object field(String name) throws Exception {
		// Core's fields are private and read here by reflection; name must be a static field of
		// Core.
		java.lang.reflect.Field f = Core.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	public void move(int x, int y) {
		robot.mouseMove(x, y);
		// Gives the game time to see the cursor before the next action.
		sleep(100);
	}

	/**
	 * Pressed and released over a few frames, as a hand does.
	 */
	public void click(int x, int y, int button) {
		move(x, y);
		robot.mousePress(button);
		sleep(100);
		robot.mouseRelease(button);
		sleep(100);
	}

	public void click(int x, int y) {
		click(x, y, InputEvent.BUTTON1_DOWN_MASK);
	}

	public void drag(int x, int y, int toX, int toY) {
		move(x, y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		sleep(100);
		for(int i = 1; i <= 10; i++) {
			// Ten steps, so the game sees the cursor move between the ends: 400 to 500 goes by
			// tens.
			robot.mouseMove(x + (toX - x) * i / 10, y + (toY - y) * i / 10);
			sleep(30);
		}
		sleep(100);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		sleep(100);
	}

	/**
	 * Holds all the keys together, then lets them go.
	 */
	public void keys(long holdMillis, int... keyCodes) {
		for(int k : keyCodes) robot.keyPress(k);
		sleep(holdMillis);
		for(int k : keyCodes) robot.keyRelease(k);
		sleep(100);
	}

	public void key(int keyCode) {
		keys(100, keyCode);
	}

	public void type(int... keyCodes) {
		for(int k : keyCodes) key(k);
	}

	public BufferedImage capture(int x, int y, int width, int height) {
		return robot.createScreenCapture(new Rectangle(x, y, width, height));
	}

	/**
	 * How many pixels of the area have the colour, give or take tolerance in each channel.
	 */
	public int count(int x, int y, int width, int height, Color color, int tolerance) {
		BufferedImage img = capture(x, y, width, height);
		int n = 0;
		// Alpha is not compared.
		for(int i = 0; i < width; i++) {
			for(int j = 0; j < height; j++) {
				Color c = new Color(img.getRGB(i, j));
				if(Math.abs(c.getRed() - color.getRed()) <= tolerance && Math.abs(c.getGreen() - color.getGreen()) <= tolerance
						&& Math.abs(c.getBlue() - color.getBlue()) <= tolerance) n++;
			}
		}
		return n;
	}

	/**
	 * Keeps a picture of the whole screen under target/, to look at after a run.
	 */
	public void shot(String name) throws Exception {
		ImageIO.write(capture(0, 0, 1280, 800), "png", new File("target", name + ".png"));
	}

	public interface ThrowingRunnable {
		void run() throws Exception;
	}
}
