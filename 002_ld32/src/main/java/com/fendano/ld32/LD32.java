/*
 * Entry point and game callbacks for the engine: main may create a host or client session before
 * Core.loadGame starts the engine, which then calls init, tick, render and close on this object.
 * Static fields hold the state shared with Level: the current level, the multiplayer session, and
 * the role flag banana. tick advances the level, toggles the pause screen and tears down the
 * session on an error or a "dc" packet. The blocking dialog helpers loop on Core.showAndWait until
 * a button other than Paste or Copy closes the window.
 */
package com.fendano.ld32;

import com.fendano.core.Core;
import com.fendano.core.CoreFont;
import com.fendano.core.CoreGame;
import com.fendano.core.Graphics;
import com.fendano.core.Graphics3D;
import com.fendano.core.audio.AudioEngine;
import com.fendano.core.gui.FormButton;
import com.fendano.core.gui.Screen;
import com.fendano.core.gui.TextField;
import com.fendano.core.gui.Window;
import com.fendano.core.input.Input;
import com.fendano.core.resource.Image;
import com.fendano.ld32.mp.ClientMultiplayer;
import com.fendano.ld32.mp.HostMultiplayer;
import com.fendano.ld32.mp.Multiplayer;
import com.fendano.ld32.screen.MPLobbyScreen;
import com.fendano.ld32.screen.MainMenu;
import com.fendano.ld32.screen.PauseScreen;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.net.InetAddress;

public class LD32 implements CoreGame {
	
	/**
	 * Current level, or null when nothing is being played; tick and render skip it then.
	 */
	public static Level level;
	/**
	 * Null in single player; tick clears it once the session reports closed.
	 */
	public static Multiplayer mp;
	public static String ip;
	public static int port = 6667;
	public static long size;
	/**
	 * True for the player who launches bananas, false for the melon cannon; Level reads it through
	 * isBanana and isMelon.
	 */
	public static boolean banana;
	/**
	 * Added to the melon cannon delay in Level.tick to give the banana delay.
	 */
	public static float rateMult = 1.0f;

	@Override
	public void init(Input in) throws Exception {
		if(!new File("levels").exists()) {
			new File("levels").mkdir();
		}
		// If main already created a session, the main menu is skipped here and the lobby is opened
		// once bindings and the font are loaded.
		if(mp == null) {
			Core.setScreen(new MainMenu());
		}
		
		Image.list.load("banana.png");
		Image.list.load("melon.png");
		
		//Set the input bindings
		in.createBind("Fire Cannon", "cannon_fire", Input.OS_MOUSE, "m1");
		in.createBind("Move Banana", "move_banana", Input.OS_MOUSE, "m2");
		in.createBind("Resize Platform", "platform_resize", Input.OS_MOUSE, "mwheel");
		in.createBind("Resize Platform (Up)", "platform_resize_up", Input.OS_KEYBOARD, "w");
		in.createBind("Resize Platform (Down)", "platform_resize_down", Input.OS_KEYBOARD, "s");
		// "m1" is bound to both cannon_fire and platform_place; Level.tick reads only one of the
		// two depending on edit mode.
		in.createBind("Place Platform", "platform_place", Input.OS_MOUSE, "m1");
		in.createBind("Toggle Edit Mode", "edit_mode", Input.OS_KEYBOARD, "e");
		in.createBind("Save Level", "save_level", Input.OS_KEYBOARD, "l");
		in.createBind("Pause", "pause", Input.OS_KEYBOARD, "escape");
		
		//Load the font 'Tahoma' into memory
		CoreFont.list.load("Tahoma");
		
		Core.loadString = "Waiting For Client...";
		if(mp != null) {
			Core.setScreen(new MPLobbyScreen(null));
		}
	}

	@Override
	public void postInit() throws Exception {
	}

	@Override
	public void openGLInit() throws Exception {
		//Set the clear colour to cyan
		Core.g.setClearColor(Color.CYAN);
	}

	@Override
	public void tick(Input in, AudioEngine ae, float delta, Screen activeScreen) throws Exception {
		// The level gets input only while no screen is open, so clicks on the pause menu do not
		// fire.
		if(level != null) {
			//Tick the level
			level.tick(in, ae, delta, activeScreen == null);
			
			//Check for the pause key being pressed
			if(in.isPressed("pause")) {
				//If a screen is already active, the user opened the menu so close it
				if(activeScreen != null) {
					Core.setScreen(null);
				}else {
					//Show the pause pop-up window
					Core.setScreen(new PauseScreen(level));
				}
			}
		}
		// The dialog runs on its own thread because showMessage loops on Core.showAndWait until it
		// is dismissed; failures of forceClose are ignored so the return to the menu still
		// happens.
		if(mp != null && mp.getError() != null) {
			final Exception error = mp.getError();
			Core.setScreen(new MainMenu());
			level = null;
			try { mp.forceClose(); }catch(Exception e) {}
			new Thread(new Runnable(){
				@Override
				public void run() {
					mp = null;
					showException(error, "Communication Error");
				}
			}).start();
		}
		// A "dc" packet from the peer ends the game the same way as an error, with a plain message
		// instead of a stack trace.
		if(mp != null && mp.hasPacket("dc")) {
			Core.setScreen(new MainMenu());
			level = null;
			try { mp.forceClose(); }catch(Exception e) {}
			new Thread(new Runnable(){
				@Override
				public void run() {
					mp = null;
					showMessage("The other user disconnected.", "Game Closed");
				}
			}).start();
		}
		// A session that closed without an error or "dc" packet is simply dropped.
		if(mp != null && mp.isClosed()) {
			mp = null;
		}
	}

	@Override
	public void render(Graphics g, Input in) throws Exception {
		if(level != null) {
			level.render(g);
		}
		
		//Render the connection role and ping in the top right corner
		g.setColor(Color.WHITE);
		g.setFont("Tahoma", 22.0f);
		// Right alignment puts the text's end at Core.width, the right edge; alignment is reset to
		// left and top afterwards for later drawing.
		g.setTextAlign(Graphics.ALIGN_RIGHT, Graphics.ALIGN_TOP);
		if(mp != null && mp.isConnected()) {
			g.drawString((mp.isHost() ? "HOST " : "CLIENT ") + mp.getPing() + "ms", Core.width, 0, new Color(0, 0, 0, 100));
		}
		g.setTextAlign(Graphics.ALIGN_LEFT, Graphics.ALIGN_TOP);
	}

	/**
	 * Nothing is drawn in 3D; there is no Graphics3D implementation.
	 */
	@Override
	public void render(Graphics3D g, Input in) throws Exception {
	}

	@Override
	public void close() throws Exception {
		Core.windows.clear();
		if(mp != null) {
			mp.close();
		}
	}
	
	public static boolean isMelon() {
		return !banana;
	}
	
	public static boolean isBanana() {
		return banana;
	}
	
	/**
	 * Overrides the getName method of CoreGame
	 */
	public String getName() {
		return "Melon Thrower";
	}
	
	/**
	 * Blocks until the window closes: Ok returns the field text, Cancel or any other button
	 * returns null, and Paste loads the clipboard string into the field and shows the window
	 * again.
	 */
	public static String getText(final String message, final String title, final String initialValue) {
		// A negative width and height make the field follow the window size: 20 narrower and 85
		// shorter than the window.
		final TextField f = new FTextField(initialValue != null ? initialValue : "", "text", 10, 40, -20, -85);
		Window w = new Window(200, 110, title) {
			private boolean resized;
			
			protected void renderI(Graphics g, Input in, float x, float y, float width, float height) {
				super.renderI(g, in, x, y, width, height);
				g.setFont("Tahoma", 20.0f);
				g.setColor(Color.WHITE);
				g.drawString(message, x + 10, y + 10);
				// Width 200 is the starting value, so on the first render the window widens to the
				// message width plus 10 (at least 400) and is centred; with Core.width 1280 and a
				// 520 px message, width becomes 530 and x becomes 375.
				if(this.width == 200 && !resized) {
					resized = true;
					this.width = g.stringWidth(message) + 10;
					if(this.width < 400) {
						this.width = 400;
					}
					this.x = Core.width / 2 - this.width / 2;
				}
			}
		};

		w.addComponent(f);
		w.addComponent(new FormButton("Ok", "ok", -160, -35, 50, 25));
		w.addComponent(new FormButton("Cancel", "cancel", -100, -35, 90, 25));
		w.addComponent(new FormButton("Paste", "paste", 10, -35, 70, 25));
		
		while(true) {
			Core.showAndWait(w);
			if(w.getLastActivatedId().equals("paste")) {
				try {
					f.setText((String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
				}catch(Exception e) {
					e.printStackTrace();
				}
			}else {
				if(w.getLastActivatedId().equals("ok")) {
					return f.getText();
				}
				return null;
			}
		}
	}
	
	/**
	 * Blocks until Ok closes the window; Copy puts the whole message on the clipboard and shows
	 * the window again.
	 */
	public static void showMessage(final String message, final String title) {
		final String[] lines = message.split("\n");
		Window w = new Window(200, 110, title) {
			private boolean resized;
			
			protected void renderI(Graphics g, Input in, float x, float y, float width, float height) {
				super.renderI(g, in, x, y, width, height);
				g.setClip(x, y, width, height);
				g.setFont("Tahoma", 20.0f);
				g.setColor(Color.WHITE);
				for(int i = 0; i < lines.length; i++) {
					g.drawString(lines[i], 10, 10 + i * 23);
				}
				g.resetClip();
				// The first render sizes the window to the widest line plus 10 (at least 400) and
				// 23 px per line plus 50; three lines give a height of 119, and the window is then
				// centred on screen.
				if(this.width == 200 && !resized) {
					this.width = 0;
					resized = true;
					for(int i = 0; i < lines.length; i++) {
						if(g.stringWidth(lines[i]) + 10 > this.width) {
							this.width = g.stringWidth(lines[i]) + 10;
						}
					}
					this.height = lines.length * 23 + 50;
					if(this.width < 400) {
						this.width = 400;
					}
					this.x = Core.width / 2 - this.width / 2;
					this.y = Core.height / 2 - this.height / 2;
				}
			}
		};

		w.addComponent(new FormButton("Ok", "ok", -60, -35, 50, 25));
		w.addComponent(new FormButton("Copy", "copy", 10, -35, 70, 25));
		
		while(true) {
			Core.showAndWait(w);
			if(w.getLastActivatedId().equals("copy")) {
				try {
					Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
						new StringSelection(message),
					    new ClipboardOwner() {
					        public void lostOwnership(Clipboard clip, Transferable trans) {}
					    }
					);
				}catch(Exception e) {
					e.printStackTrace();
				}
			}else {
				return;
			}
		}
	}
	
	public static void showException(Exception e, String title) {
		// One "   at" line is added per stack frame, with newlines only between lines, so the
		// split in showMessage yields no empty last line.
		String message = e.toString() + "\n";
		StackTraceElement[] elements = e.getStackTrace();
		for(int i = 0; i < elements.length; i++) {
			message += "   at " + elements[i].toString();
			if(i < elements.length - 1) {
				message += "\n";
			}
		}
		showMessage(message, title);
	}
	
	/**
	 * A session is created before Core.loadGame so that init finds mp set and opens the lobby; a
	 * first argument other than -host or -client is ignored.
	 */
	public static void main(String[] args) throws Exception {
		Core.targetFPS = 60;
		Core.showFPS = true;
		
		if(args.length > 0) {
			if(args[0].equals("-host")) {
				connect(null);
			}else if(args[0].equals("-client")) {
				// Without a second argument the client connects to this machine's own address.
				String ip = InetAddress.getLocalHost().getHostAddress();
				if(args.length > 1) {
					ip = args[1];
				}
				
				System.out.println("Connecting to: " + ip);
				connect(ip);
			}
		}
		
		Core.loadGame(args, 1280, 720, new LD32());
	}
	
	/**
	 * A null ip makes this process the host; any other value makes it a client.
	 */
	public static void connect(String ip) throws Exception {
		LD32.ip = ip;
		
		if(ip == null) {
			mp = new HostMultiplayer();
		}else {
			mp = new ClientMultiplayer();
		}
	}
	
}
