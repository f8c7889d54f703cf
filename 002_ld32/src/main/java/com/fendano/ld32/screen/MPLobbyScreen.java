/*
 * Runs the multiplayer lobby. Each tick it starts one connection attempt, leaves for the main menu
 * if the link closes, and applies banana, start and rateMult packets once connecting is done.
 * Starting a level loads it, sends its file name and platforms in a start packet and enters play;
 * a peer that receives that packet rebuilds the level from the same fields in the same order. Role
 * changes set the local flag and send its opposite, so the two sides hold different roles.
 */
package com.fendano.ld32.screen;

import com.fendano.core.Core;
import com.fendano.core.Graphics;
import com.fendano.core.audio.AudioEngine;
import com.fendano.core.gui.Component;
import com.fendano.core.gui.Screen;
import com.fendano.core.input.Input;
import com.fendano.ld32.LD32;
import com.fendano.ld32.Level;
import com.fendano.ld32.Platform;
import com.fendano.ld32.mp.InPacket;
import com.fendano.ld32.mp.Multiplayer;
import com.fendano.ld32.mp.OutPacket;

import java.awt.Color;
import java.io.File;
import java.io.IOException;

public class MPLobbyScreen extends BaseScreen {

	private boolean conAttempting = false;
	private ScoreLevelSelect levels;
	
	public MPLobbyScreen(Screen parent) {
		this(parent, -1, -1);
	}
	
	public MPLobbyScreen(Screen parent, int time, int kills){
		super(parent);
		setTitle("Lobby");
		setButtons(new String[]{"Start","Change Role","Show Score", parent == null ? "Exit" : "Back"});
		// Passing -1 for both kills and time makes the panel hide the score and show the level
		// list at once.
		addComponent(levels = new ScoreLevelSelect("levels", 300, 100, -400, -160,kills,time));
	}
	
	@Override
	public void onActivate(Component comp, String id) {
		// The id levels comes from activating an entry in the level list, so it starts the game
		// the same way as the Start button. Nothing happens until connecting is done and a level
		// is selected.
		if(id.equals("b0") || id.equals("levels")){
			try {
				if(LD32.mp.isDoneConnecting() && levels.getSelected() != null)
					start(new Level(levels.getSelected()));
			} catch (Exception e) {
				LD32.showException(e, "Error opening level");
				e.printStackTrace();
			}
		}
		if(id.equals("b1")){
			setRole(!LD32.banana);
		}
		if(id.equals("b2")){
			levels.showScore();
		}
		if(id.equals("b3")){
			try {
				LD32.mp.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(parent == null)
				Core.exit();
			else
				Core.setScreen(parent);
		}
	}
	
	private void start(Level level) {
		try {
			level.load();
			// Packet layout: the file name as UTF, the platform count as an int, then x, y and
			// width as floats for each platform. The start branch of tickS reads them back in this
			// order.
			OutPacket start = new OutPacket("start");
			start.out.writeUTF(level.getPath().getName());
			start.out.writeInt(level.getPlatforms().size());
			for(int i = 0; i < level.getPlatforms().size(); i++){
				start.out.writeFloat(level.getPlatforms().get(i).getX());
				start.out.writeFloat(level.getPlatforms().get(i).getY());
				start.out.writeFloat(level.getPlatforms().get(i).getWidth());
			}
			LD32.mp.send(start);
			LD32.level = level;
			Core.setScreen(null);
		} catch (final Exception e) {
			e.printStackTrace();
			// On a thread of its own, since the message waits for the user while this loop runs on.
			new Thread(new Runnable(){
				@Override
				public void run() {
					LD32.showException(e, "Error opening level");
				}
			}).start();
		}
	}

	/**
	 * Resolves a received level name inside the levels directory, throwing if the canonical path
	 * is the directory itself or lies outside it; for example, ../x resolves above levels and is
	 * rejected.
	 */
	private static File levelFile(String name) throws IOException {
		File base = new File("levels").getCanonicalFile();
		File file = new File(base, name).getCanonicalFile();
		if(file.equals(base) || !file.toPath().startsWith(base.toPath()))
			throw new IOException("Invalid level name: " + name);
		return new File("levels/" + name);
	}

	private void setRole(boolean banana){
		LD32.banana = banana;
		if(LD32.mp.isConnected() && LD32.mp.isDoneConnecting()){
			OutPacket bananaB = new OutPacket("banana");
			try {
				// The peer stores this value as its own role, so it ends up with the role this
				// side did not pick.
				bananaB.out.writeBoolean(!LD32.banana);
			} catch (IOException e) {
				e.printStackTrace();
			}
			LD32.mp.send(bananaB);
		}
	}
	
	@Override
	protected void tickS(Input in, AudioEngine ae, float delta, float x,
			float y, float width, float height) {
		super.tickS(in, ae, delta, x, y, width, height);
		// A failed connection attempt clears LD32.mp on its own thread, so this tick keeps the one
		// it started with.
		Multiplayer mp = LD32.mp;
		if(mp == null) return;
		// conAttempting is set before the thread starts and is not cleared, so only one connection
		// attempt is started for the life of this screen.
		if(!mp.isConnected() && !conAttempting){
			conAttempting = true;
			new Thread(new Runnable(){
				@Override
				public void run() {
					try {
						LD32.mp.connect(LD32.ip, LD32.port);
						LD32.rateMult = 1f;
					} catch (Exception e) {
						e.printStackTrace();
						Core.setScreen(new MainMenu());
						LD32.mp = null;
						if(!e.toString().contains("socket closed"))
							LD32.showException(e, "Error Connecting");
					}
				}
			}).start();
		}
		if(mp.isClosed()){
			Core.setScreen(new MainMenu());
			LD32.mp = null;
			return;
		}
		
		try{
			if(mp.isDoneConnecting() && mp.hasPacket("banana")){
				InPacket banana = mp.get("banana");
				LD32.banana = banana.in.readBoolean();
			}
			if(mp.isDoneConnecting() && mp.hasPacket("start")){
				InPacket start = mp.get("start");
				Level tmp = new Level(levelFile(start.in.readUTF()));
				int platCount = start.in.readInt();
				for(int i = 0; i < platCount; i++){
					tmp.getPlatforms().add(new Platform(start.in.readFloat(),start.in.readFloat(),start.in.readFloat()));
				}
				LD32.level = tmp;
				Core.setScreen(null);
			}
			if(mp.isDoneConnecting() && mp.hasPacket("rateMult")){
				InPacket rateMult = mp.get("rateMult");
				LD32.rateMult = rateMult.in.readFloat();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	@Override
	protected void renderS(Graphics g, Input in, float x, float y, float width,
			float height) {
		super.renderS(g, in, x, y, width, height);
		Multiplayer mp = LD32.mp;
		g.setTextAlign(Graphics.ALIGN_RIGHT, Graphics.ALIGN_BOTTOM);
		if(mp != null) g.drawString(mp.getStatus(), Core.width, Core.height, new Color(0,0,0,100));
		g.setTextAlign(Graphics.ALIGN_RIGHT, Graphics.ALIGN_TOP);
		g.drawString("Role: " + (LD32.isBanana() ? "Dropping Bananas" : "Throwing Watermelons") , Core.width, 30, new Color(0,0,0,100));
		g.setTextAlign(Graphics.ALIGN_LEFT, Graphics.ALIGN_TOP);
	}

}
