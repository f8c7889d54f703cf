/*
 * Runs the host in this JVM and a second LD32 process as the client. The tests run in @Order
 * sequence and share d, the spawned client and the live game. start writes a playable level, duel,
 * and an empty file, broken, into levels, then hands this Driver to MelonThrowerTest's helpers.
 * The tests host and play duel to its end, leave the lobby so the client logs its closed
 * connection, and finally join with no host to check the copied error.
 */
package com.fendano.ld32;

import static org.junit.jupiter.api.Assertions.*;

import com.fendano.core.Core;
import com.fendano.core.Driver;
import com.fendano.core.gui.Window;
import com.fendano.ld32.screen.MPLobbyScreen;
import com.fendano.ld32.screen.MainMenu;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Two copies of Melon Thrower on this machine: this one creates the lobby from its menu, a
 * second process joins it with -client; then a failed join.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MultiplayerTest {
	/**
	 * The spawned client's output goes here; the second test reads it to see the client close.
	 */
	static final File CLIENT_LOG = new File("target", "client.log");
	static Driver d;
	static Process client;

	static void press(int i, int n) {
		MelonThrowerTest.press(i, n);
	}

	/**
	 * The middle of the lobby's row for a level.
	 */
	static int row(String name) {
		// Rows are 25 pixels apart from 112 in the order levels lists its files. Example: a level
		// listed second gives 137.
		return 112 + 25 * java.util.Arrays.asList(new File("levels").listFiles()).indexOf(new File("levels", name));
	}

	@BeforeAll
	static void start() throws Exception {
		d = new Driver();
		MelonThrowerTest.d = d;
		Level level = new Level(new File("levels", "duel"), false);
		// The folder is made before save so the file has somewhere to go; if it already exists
		// mkdir just returns false.
		new File("levels").mkdir();
		level.getPlatforms().add(new Platform(640, 500, 300));
		level.save();
		// An empty file stands in the list as a level that fails to load.
		Files.write(new File("levels", "broken").toPath(), new byte[0]);
		Driver.start(() -> LD32.main(Driver.SIZE));
		MelonThrowerTest.screen(MainMenu.class);
		d.move(640, 300);
	}

	@AfterAll
	static void stop() {
		// Ends the client when an earlier failure skipped the second test's destroy.
		if(client != null) client.destroy();
	}

	@Test
	@Order(1)
	void aJoiningCopyMeetsTheLobbyAndBothPlayTheLevelTheHostStarts() throws Exception {
		press(2, 6);
		Driver.waitFor("the address window", 5000, () -> Core.windows.size() == 1);
		Driver.sleep(300);
		MelonThrowerTest.windowButton(Core.windows.get(0), -160);
		MelonThrowerTest.screen(MPLobbyScreen.class);
		Driver.waitFor("the host to listen", 5000, () -> LD32.mp != null && LD32.mp.getStatus().startsWith("Waiting"));
		// The top-right corner 1080 to 1280 by 25 shows the role and ping only after a connection.
		assertEquals(0, d.count(1080, 0, 200, 25, Color.WHITE, 40), "no role shown before a connection");

		// The lobby listens on this machine's address, the one the client takes by default.
		String here = InetAddress.getLocalHost().getHostAddress();
		// The client joins at this machine's address and runs in a 320 × 200 window so it stays
		// small beside the host's.
		client = Driver.spawn(CLIENT_LOG, LD32.class.getName(), "-client", here, "-w", "320", "-h", "200");
		Driver.waitFor("the client", 30000, () -> LD32.mp.isDoneConnecting());
		assertTrue(LD32.mp.isHost());
		assertFalse(LD32.banana, "the host throws melons first");
		Driver.sleep(500);
		assertTrue(d.count(1080, 0, 200, 25, Color.WHITE, 40) > 20, "HOST and the ping in the corner");

		// The lobby's second button swaps roles, which makes this side the banana side.
		press(1, 4);
		Driver.waitFor("the role change", 5000, () -> LD32.banana);
		// A level that cannot be read shows its error and leaves the lobby open.
		d.click(350, row("broken"));
		press(0, 4);
		Driver.waitFor("the error window", 5000, () -> Core.windows.size() == 1);
		Driver.sleep(300);
		MelonThrowerTest.windowButton(Core.windows.get(0), -60);
		Driver.waitFor("the window to close", 5000, () -> Core.windows.isEmpty());
		assertTrue(Driver.screen() instanceof MPLobbyScreen);
		// Taken before broken is deleted, because the deletion would shift duel's row.
		int duel = row("duel");
		new File("levels", "broken").delete();
		d.click(350, duel);
		press(0, 4);
		Driver.waitFor("play", 5000, () -> LD32.level != null && Driver.screen() == null);
		assertEquals(1, LD32.level.getPlatforms().size());

		// The banana side drops bananas while the button is down, until the melon side loses.
		d.move(200, 700);
		// Holds the left button so bananas keep dropping; the release in finally runs even when
		// the wait times out, so the button is never left down.
		d.robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		try {
			Driver.waitFor("the end of the game", 90000, () -> Driver.screen() instanceof MPLobbyScreen);
		}finally {
			d.robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		}
		assertNull(LD32.level);
		d.shot("lobby-score");
	}

	@Test
	@Order(2)
	void backTellsTheOtherSide() throws Exception {
		press(3, 4);
		MelonThrowerTest.screen(MainMenu.class);
		Driver.waitFor("the client to close", 15000, () -> {
			try {
				// The client logs "Connect closed" once it learns the host left the lobby; until
				// the log exists, the read fails and counts as not yet.
				return Files.readString(CLIENT_LOG.toPath()).contains("Connect closed");
			}catch(Exception e) {
				return false;
			}
		});
		Driver.sleep(1000);
		d.shot("client-disconnected");
		client.destroy();
		client.waitFor();
	}

	@Test
	@Order(3)
	void aFailedJoinShowsTheErrorAndCopiesIt() throws Exception {
		// Joining waits for the host side from the first test to finish closing.
		Driver.waitFor("the host's connection to end", 15000, () -> LD32.mp == null || !LD32.mp.isConnected());
		press(3, 6);
		Driver.waitFor("the address window", 5000, () -> Core.windows.size() == 1);
		Driver.sleep(300);
		MelonThrowerTest.windowButton(Core.windows.get(0), -160);
		Driver.waitFor("the error window", 15000, () -> Core.windows.size() == 1 && Driver.screen() instanceof MainMenu);
		Driver.sleep(500);
		Window error = Core.windows.get(0);
		d.shot("join-error");
		// The button 10 pixels from the error window's left copies the message and leaves the
		// window open.
		MelonThrowerTest.windowButton(error, 10);
		Driver.waitFor("the error again", 5000, () -> Core.windows.size() == 1);
		// The clipboard then holds the error text, which includes the exception's name.
		String copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		assertTrue(copied.contains("Exception"), copied);
		Driver.sleep(300);
		MelonThrowerTest.windowButton(Core.windows.get(0), -60);
		Driver.waitFor("the window to close", 5000, () -> Core.windows.isEmpty());
	}
}
