/*
 * Plays the game end to end through a real launcher and window, pressing keys and clicking with
 * the Driver's Robot while reading the game's static state. The tests run in their @Order and
 * share one game: each starts on the screen the one before left, so a test run alone or out of
 * order fails. The setup resets the launcher's saved choices and seeds the score file of level2,
 * which later tests check. The last test ends this game and starts a second process.
 */
package com.fendano.LD34;

import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.glfw.GLFW.*;

import com.fendano.LD34.launcher.Launcher;
import com.fendano.core.Core;
import com.fendano.core.Driver;

import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * QM Snake from its launcher to quitting, played with Z and X.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class QMSnakeTest {
	/**
	 * Z and X are the game's two controls; seen reads Z as the left bind and any other key as
	 * right.
	 */
	static final int Z = KeyEvent.VK_Z, X = KeyEvent.VK_X;
	static final File SCORES = new File("scores", "level2.txt");
	static Driver d;

	@BeforeAll
	static void start() throws Exception {
		d = new Driver();
		// Cleared so the launcher shows its defaults, as the first test expects.
		Preferences.userNodeForPackage(Launcher.class).clear();
		new File("scores").mkdir();
		// One earlier score of 7, above this run's 2, so that ranking shows on the score screen.
		Files.writeString(SCORES.toPath(), "7\n");
		LD34.main(new String[0]);
	}

	/**
	 * Depth-first search for the first component of the type; with text given, only a JButton with
	 * exactly that label matches.
	 */
	static <T> T find(Container c, Class<T> type, String text) {
		for(java.awt.Component comp : c.getComponents()) {
			if(type.isInstance(comp) && (text == null || (comp instanceof JButton && ((JButton) comp).getText().equals(text)))) return type.cast(comp);
			if(comp instanceof Container) {
				T t = find((Container) comp, type, text);
				if(t != null) return t;
			}
		}
		return null;
	}

	/**
	 * Holds the keys until the game has seen them all down, then lets them go until it has seen
	 * them all up: the game reads keys once a frame, and a slow frame swallows a short press.
	 */
	static void press(int... keys) {
		for(int k : keys) d.robot.keyPress(k);
		Driver.waitFor("the keys down", 10000, () -> seen(keys, true));
		for(int k : keys) d.robot.keyRelease(k);
		Driver.waitFor("the keys up", 10000, () -> seen(keys, false));
	}

	static boolean seen(int[] keys, boolean down) {
		for(int k : keys) if(Core.input.isDown(k == Z ? "left" : "right") != down) return false;
		return true;
	}

	/**
	 * Plays from a pause until the snake turns right into one of the level's pillars.
	 */
	static void playIntoAPillar() {
		// The first press only ends the pause: waiting for two cells up shows play has begun
		// without a turn, and the second press is the turn.
		Point start = new Point(LD34.level.getPlayer().getX(), LD34.level.getPlayer().getY());
		press(X);
		Driver.waitFor("the first move", 3000, () -> LD34.level.getPlayer().getY() == start.y - 2);
		assertEquals(start.x, LD34.level.getPlayer().getX(), "the press that starts play does not turn");
		press(X);
		Driver.waitFor("the score screen", 10000, () -> Driver.screen() instanceof ScoreScreen);
	}

	@Test
	@Order(1)
	void launcherStartsTheGameInTheChosenModeAndRemembersIt() throws Exception {
		Driver.waitFor("the launcher", 10000, () -> Frame.getFrames().length > 0 && Frame.getFrames()[0].isShowing());
		Launcher launcher = (Launcher) Frame.getFrames()[0];
		JComboBox<?> mode = find(launcher, JComboBox.class, null);
		assertEquals(1, mode.getSelectedIndex(), "Borderless by default");
		// Index 0 is windowed, as the GLFW_DECORATED check below confirms.
		SwingUtilities.invokeAndWait(() -> mode.setSelectedIndex(0));
		JButton play = find(launcher, JButton.class, "Play");
		Point p = play.getLocationOnScreen();
		// A click can come before the new window takes input; Play closes the launcher.
		Driver.waitFor("the launcher to take Play", 10000, () -> {
			if(launcher.isShowing()) d.click(p.x + 20, p.y + 10);
			return !launcher.isShowing();
		});
		Driver.waitFor("the level select", 20000, () -> Driver.screen() instanceof LevelSelectScreen);
		assertEquals(1280, Core.width);
		assertEquals(800, Core.height);
		assertEquals(GLFW_TRUE, glfwGetWindowAttrib(Driver.window(), GLFW_DECORATED), "windowed");
		Preferences prefs = Preferences.userNodeForPackage(Launcher.class);
		assertEquals(0, prefs.getInt("wm", -1));
		assertEquals("1280x800", prefs.get("res", null));
	}

	@Test
	@Order(2)
	void levelSelectWrapsBothWaysAndStartsTheChosenLevelPaused() {
		d.move(640, 400);
		// X twice and Z once move the choice; Z and X together start the chosen level.
		press(X);
		press(X);
		press(Z);
		press(Z, X);
		Driver.waitFor("play", 10000, () -> Driver.screen() == null);
		assertEquals("Pillars", LD34.level.getName());
		assertTrue(LD34.paused);
	}

	@Test
	@Order(3)
	void playWaitsForAKeyThenMovesTurnsAndEndsOnAPillar() {
		// No apple on the way, so that the run's score is the snake's first length.
		for(int x = 0; x < LD34.level.getWidth(); x++)
			for(int y = 0; y < LD34.level.getHeight(); y++)
				if(LD34.level.getBlock(x, y) instanceof AppleBlock) LD34.level.setBlock(x, y, new BlankBlock(x, y, LD34.level));
		Point start = new Point(LD34.level.getPlayer().getX(), LD34.level.getPlayer().getY());
		// A second with no key down: the paused snake must not have moved.
		Driver.sleep(1000);
		assertEquals(start, new Point(LD34.level.getPlayer().getX(), LD34.level.getPlayer().getY()), "paused");
		playIntoAPillar();
		assertEquals(0, LD34.level.getPlayer().points.size(), "shrunk away");
	}

	@Test
	@Order(4)
	void scoreScreenRanksTheRunAndRetries() throws Exception {
		// The run ended at the snake's first length of 2, saved under the seeded 7.
		assertEquals(java.util.List.of("7", "2"), Files.readAllLines(SCORES.toPath()));
		Driver.sleep(2000);
		// Two seconds lets the screen draw; more than 20 yellow pixels in that area mark this
		// run's entry.
		assertTrue(d.count(40, 90, 200, 80, Color.YELLOW, 30) > 20, "this run's score in yellow");
		Level played = LD34.level;
		press(X);
		// A retry builds a new Level object, so identity, not the name, shows it happened.
		Driver.waitFor("the retried level", 5000, () -> LD34.level != played && Driver.screen() == null);
		assertEquals("level2", LD34.level.getININame());
		assertTrue(LD34.paused);
	}

	@Test
	@Order(5)
	void resizingRefitsTheMap() throws Exception {
		// Set straight through GLFW; the wait lasts until the engine's Core.width and height
		// follow.
		glfwSetWindowSize(Driver.window(), 1000, 700);
		Driver.waitFor("the new size", 5000, () -> Core.width == 1000 && Core.height == 700);
		Driver.sleep(500);
		// 16 cells of (700 - 90) / 16 = 38 pixels and a border, centred on 500: the left edge is at 188.
		assertEquals(new Color(50, 100, 200), d.robot.getPixelColor(190, 370));
		glfwSetWindowSize(Driver.window(), 1280, 800);
		Driver.waitFor("the old size", 5000, () -> Core.width == 1280);
	}

	@Test
	@Order(6)
	void menuGoesBackToTheLevelSelect() {
		playIntoAPillar();
		press(Z);
		Driver.waitFor("the level select", 5000, () -> Driver.screen() instanceof LevelSelectScreen);
		assertEquals("level1", LD34.level.getININame(), "the first level behind the menu");
	}

	@Test
	@Order(7)
	void zAndXTogetherQuitFromTheScoreScreen() {
		// From the level select, Z and X together start play, as in the second test.
		press(Z, X);
		Driver.waitFor("play", 10000, () -> Driver.screen() == null);
		playIntoAPillar();
		press(Z, X);
		// Every pixel of the 1280x800 capture black means the game's window is gone.
		Driver.waitFor("the window to close", 10000, () -> d.count(0, 0, 1280, 800, Color.BLACK, 0) == 1280 * 800);
	}

	@Test
	@Order(8)
	void theNextLauncherRemembersTheChoiceAndExitQuits() throws Exception {
		// A game that a failed test left running holds the event thread until it ends.
		Core.exit();
		Launcher[] next = new Launcher[1];
		// Launcher is a Swing frame, so it is built and disposed on the event thread; a new one
		// reads the saved mode back.
		SwingUtilities.invokeAndWait(() -> next[0] = new Launcher());
		assertEquals(0, find(next[0], JComboBox.class, null).getSelectedIndex(), "Windowed, as chosen before");
		SwingUtilities.invokeAndWait(next[0]::dispose);

		// A second JVM runs the game's main, so the quit ends that process, whose exit value can
		// be checked, and not this one.
		Process p = Driver.spawn(new File("target", "launcher.log"), LD34.class.getName());
		Driver.waitFor("the launcher", 20000, () -> d.count(440, 250, 400, 300, new Color(238, 238, 238), 10) > 1000);
		d.click(780, 527);
		// An exit value of 0 within ten seconds shows the click ended the program normally.
		assertTrue(p.waitFor(10, java.util.concurrent.TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());
	}
}
