/*
 * Drives a running LD32 window by clicks, keys and screen pixels through the Driver. The tests run
 * in @Order sequence and share d and the live game. Every test but the last ends on the main menu
 * so the next can press its buttons, and the last closes the window. press and button locate menu
 * buttons by index, screen waits for a screen type, and windowButton finds a button along a
 * window's bottom edge from where the window is placed. MultiplayerTest reuses these helpers.
 */
package com.fendano.ld32;

import static org.junit.jupiter.api.Assertions.*;

import com.fendano.core.Core;
import com.fendano.core.Driver;
import com.fendano.core.gui.Window;
import com.fendano.ld32.banana.Banana;
import com.fendano.ld32.screen.AboutScreen;
import com.fendano.ld32.screen.MainMenu;
import com.fendano.ld32.screen.PauseScreen;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Melon Thrower alone, from its main menu: the editor, a level played to its end, the pause menu,
 * the about screen and the way out.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MelonThrowerTest {
	/**
	 * MultiplayerTest assigns its own Driver here before it calls press or windowButton.
	 */
	static Driver d;

	/**
	 * The middle of the i-th of n buttons in the lower left of every menu.
	 */
	static int button(int i, int n) {
		// Buttons sit 35 pixels apart, with the last row's top 60 above y 800; the 15 moves to the
		// button's middle. For six buttons, i 0 gives 545 and i 5 gives 720.
		return 800 - 60 - (n - i) * 35 + 15;
	}

	static void press(int i, int n) {
		d.click(100, button(i, n));
	}

	static void screen(Class<?> type) {
		// Fails after 5 seconds, naming the expected type, if the current screen is not an
		// instance of it.
		Driver.waitFor(type.getSimpleName(), 5000, () -> type.isInstance(Driver.screen()));
	}

	/**
	 * Clicks the button a window placed at (fromRight, -35), 25 high.
	 */
	static void windowButton(Window w, int fromRight) {
		// The window's own placement over the full Core size gives its rectangle. A negative
		// offset counts from the right edge and any other from the left; the click lands 10 pixels
		// into the button and 12 below the top of its 35-pixel strip. Example: a right edge at 900
		// and -160 click x 750.
		Rectangle2D.Float r = w.place(0, 0, Core.width, Core.height);
		d.click((int) (fromRight < 0 ? r.x + r.width + fromRight : r.x + fromRight) + 10, (int) (r.y + r.height - 35 + 12));
	}

	@BeforeAll
	static void start() throws Exception {
		d = new Driver();
		// Empties levels so the list rows below hold only what these tests create; a missing
		// folder yields no files instead of null.
		for(File f : new File("levels").listFiles() == null ? new File[0] : new File("levels").listFiles()) f.delete();
		Driver.start(() -> LD32.main(Driver.SIZE));
		screen(MainMenu.class);
		d.move(640, 300);
	}

	@Test
	@Order(1)
	void menuButtonsOpenTheirScreensAndBackReturns() {
		MainMenu menu = (MainMenu) Driver.screen();
		// The play list offers three buttons with back as the third; the edit list offers four
		// with back as the fourth.
		press(0, 6);
		screen(LevelPlaySelect.class);
		press(2, 3);
		Driver.waitFor("the menu", 5000, () -> Driver.screen() == menu);
		press(1, 6);
		screen(LevelEditSelect.class);
		press(3, 4);
		Driver.waitFor("the menu", 5000, () -> Driver.screen() == menu);
	}

	@Test
	@Order(2)
	void editorMakesPlacesResizesDeletesSavesAndReopensALevel() throws Exception {
		press(1, 6);
		screen(LevelEditSelect.class);
		press(1, 4);
		Driver.waitFor("the name window", 5000, () -> Core.windows.size() == 1);
		Window w = Core.windows.get(0);
		// The name window appears before it takes input, so the test waits briefly before typing
		// into it.
		Driver.sleep(300);
		d.move(640, 397);
		d.type(KeyEvent.VK_T, KeyEvent.VK_O, KeyEvent.VK_W, KeyEvent.VK_N);
		windowButton(w, -160);
		Driver.waitFor("the new level", 5000, () -> LD32.level != null && Driver.screen() == null);
		Level level = LD32.level;
		assertTrue(level.isEditing());
		assertEquals("town", level.getPath().getName());
		// An editor click places a platform whose centre x and top y are the click point.
		d.click(400, 300);
		assertEquals(1, level.getPlatforms().size());
		assertEquals(400, level.getPlatforms().get(0).getX());
		assertEquals(300, level.getPlatforms().get(0).getY());
		d.move(800, 500);
		// Holding W for 500 ms before the click makes the next platform wider than 150.
		d.keys(500, KeyEvent.VK_W);
		d.click(800, 500);
		assertTrue(level.getPlatforms().get(1).getWidth() > 150, "W widens the platform");
		// y 305 falls inside the first platform's 16-pixel height below 300, so this click removes
		// it and leaves only the one at 800.
		d.click(400, 305);
		assertEquals(1, level.getPlatforms().size(), "a click on a platform deletes it");
		// L writes the level to levels/town; a fresh Level loaded from that file shows what was
		// saved.
		d.key(KeyEvent.VK_L);
		Level saved = new Level(new File("levels", "town"));
		saved.load();
		assertEquals(1, saved.getPlatforms().size());
		assertEquals(800, saved.getPlatforms().get(0).getX());
		// E switches between editing and playing, so pressing it twice returns to editing.
		d.key(KeyEvent.VK_E);
		assertFalse(level.isEditing());
		d.key(KeyEvent.VK_E);
		assertTrue(level.isEditing());

		d.key(KeyEvent.VK_ESCAPE);
		screen(PauseScreen.class);
		press(2, 3);
		screen(LevelEditSelect.class);
		// y 112 is the first list row, and town is the only level; the fourth button returns to
		// the editor list once the level is open.
		d.click(350, 112);
		press(0, 4);
		Driver.waitFor("the opened level", 5000, () -> LD32.level != null && LD32.level != level && Driver.screen() == null);
		assertTrue(LD32.level.isEditing());
		assertEquals(1, LD32.level.getPlatforms().size());

		d.key(KeyEvent.VK_ESCAPE);
		screen(PauseScreen.class);
		press(2, 3);
		screen(LevelEditSelect.class);
		d.click(350, 112);
		// The third button deletes the selected level's file.
		press(2, 4);
		Driver.waitFor("the deleted file", 5000, () -> !new File("levels", "town").exists());
		press(3, 4);
		screen(MainMenu.class);
	}

	@Test
	@Order(3)
	void aLevelIsPlayedPausedAndLostAndItsScoreShown() throws Exception {
		// Written straight to disk before opening the list, so field is the only, and first, row.
		Level made = new Level(new File("levels", "field"), false);
		made.getPlatforms().add(new Platform(640, 600, 200));
		made.save();

		press(0, 6);
		screen(LevelPlaySelect.class);
		// Two clicks on the first row start the level for play, which the wait below confirms.
		d.click(350, 112);
		d.click(350, 112);
		Driver.waitFor("play", 5000, () -> LD32.level != null && Driver.screen() == null);
		Level level = LD32.level;
		assertFalse(level.isEditing());
		assertEquals(1, level.getPlatforms().size());

		// Escape opens and closes the pause screen, and the first pause button resumes.
		d.key(KeyEvent.VK_ESCAPE);
		screen(PauseScreen.class);
		d.key(KeyEvent.VK_ESCAPE);
		Driver.waitFor("the level again", 5000, () -> Driver.screen() == null);
		d.key(KeyEvent.VK_ESCAPE);
		screen(PauseScreen.class);
		press(0, 3);
		Driver.waitFor("the level again", 5000, () -> Driver.screen() == null);

		// The click just right of and below this banana aims a melon at it; the wait ends once the
		// banana leaves the list.
		Banana target = new Banana(600, 0, 0, 0, level);
		level.getBananas().add(target);
		d.click(616, 32);
		Driver.waitFor("the melon to reach the banana", 5000, () -> !level.getBananas().contains(target));

		// Forty bananas 20 pixels apart across the bottom of the frame end the game, which drops
		// back to the play list with no level.
		for(int i = 0; i < 40; i++) {
			Banana b = new Banana(20 * i, 0, 0, 0, level);
			b.y = 800 - 72;
			b.z = 500;
			level.getBananas().add(b);
		}
		screen(LevelPlaySelect.class);
		assertNull(LD32.level);
		d.move(700, 400);
		Driver.sleep(300);
		// The game-over panel reads blue at this point and the list behind it cyan. A click hides
		// the panel and the list's second button shows it again.
		assertEquals(Color.BLUE, d.robot.getPixelColor(700, 300), "the game over panel");
		d.click(700, 400);
		Driver.waitFor("the list back", 2000, () -> d.robot.getPixelColor(700, 300).equals(Color.CYAN));
		press(1, 3);
		Driver.waitFor("the panel again", 2000, () -> d.robot.getPixelColor(700, 300).equals(Color.BLUE));
		d.shot("melon-score");
		press(2, 3);
		screen(MainMenu.class);
	}

	@Test
	@Order(4)
	void aboutLinksReportAMissingBrowserAndBackReturns() {
		press(4, 6);
		screen(AboutScreen.class);
		for(int i = 0; i < 4; i++) {
			press(i, 5);
			Driver.waitFor("the window for link " + i, 10000, () -> Core.windows.size() == 1);
			Driver.sleep(300);
			Window w = Core.windows.get(0);
			windowButton(w, -60);
			Driver.waitFor("the window to close", 5000, () -> Core.windows.isEmpty());
		}
		press(4, 5);
		screen(MainMenu.class);
	}

	@Test
	@Order(5)
	void theFrameRateShowsAndExitQuits() {
		assertTrue(d.count(10, 10, 150, 50, Color.WHITE, 40) > 30, "the FPS in the corner");
		press(5, 6);
		// The exit button closes the window; every one of the 1280 × 800 pixels then reads black.
		Driver.waitFor("the window to close", 10000, () -> d.count(0, 0, 1280, 800, Color.BLACK, 0) == 1280 * 800);
	}
}
