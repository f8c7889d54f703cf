/*
 * Holds one level's platforms, bananas and melons; tick advances either play or the platform
 * editor, and render draws the matching view. In play, the melon player fires melons at the cursor
 * and loses health while bananas attack, and bananas come either from a random spawner in single
 * player or from the banana player's aimed shots. With a session, melon hits are mirrored to the
 * peer through "rb" packets, bananas and melons arrive as "b" and "m" packets, and "end" carries
 * the final score. load and save keep only platforms, as a UTF header, a double, a count and three
 * floats per platform.
 */
package com.fendano.ld32;

import com.fendano.core.Core;
import com.fendano.core.Graphics;
import com.fendano.core.audio.AudioEngine;
import com.fendano.core.input.Input;
import com.fendano.core.resource.LoadableResource;
import com.fendano.ld32.banana.Banana;
import com.fendano.ld32.mp.InPacket;
import com.fendano.ld32.mp.OutPacket;
import com.fendano.ld32.screen.MPLobbyScreen;
import com.fendano.ld32.screen.MainMenu;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Random;

import org.lwjgl.opengl.GL11;

public class Level extends LoadableResource {
	
	private ArrayList<Banana> bananas = new ArrayList<Banana>();
	private ArrayList<Melon> melons = new ArrayList<Melon>();
	private ArrayList<Platform> platforms = new ArrayList<Platform>();
	private Random r = new Random();
	/**
	 * Timers count in delta units. cannonTime starts equal to cannonDelay, so the first shot
	 * becomes ready after one tick of delta.
	 */
	private float cannonDelay = 150;
	private float cannonTime = cannonDelay;
	private float kills;
	/**
	 * Zero means not started; the first tick sets it.
	 */
	private long startTime = 0;
	private float playerMaxHealth = 100;
	private float playerHealth = playerMaxHealth;
	private float bananaDelay = 400;
	private float bananaTime = bananaDelay;
	private boolean editing = false;
	private Platform place;
	private boolean platDelete;
	/**
	 * X position from which the banana player's aimed bananas launch, starting at the screen
	 * centre.
	 */
	private int bananaX = Core.width / 2;
	
	public Level(File path) throws Exception {
		super(path);
	}

	public Level(File path, boolean edit) throws Exception {
		super(path);
		this.editing = edit;
	}

	public Level() throws Exception {
		
	}

	public Level(ArrayList<Platform> platforms) throws Exception {
		this.platforms = platforms;
	}
	
	public void render(Graphics g) {
		// Unbinding the texture makes the following shapes draw untextured.
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
		for(int i = 0; i < platforms.size(); i++) {
			platforms.get(i).render(g);
		}
		
		if(!editing) {
			for(int i = 0; i < bananas.size(); i++) {
				bananas.get(i).render(g);
			}
			for(int i = 0; i < melons.size(); i++) {
				melons.get(i).render(g);
			}
		
			g.setFont("Tahoma", 22);
			g.setColor(Color.WHITE);
			
			if(LD32.isMelon()) {
				// The reticles match the hit sizes used in tick: a 64×64 square for a melon and
				// 32×64 for a banana.
				g.drawRect(Core.input.getX() - 32, Core.input.getY() - 32, 64, 64);
			}else {
				g.drawRect(Core.input.getX() - 16, Core.input.getY() - 32, 32, 64);
				g.drawLine(bananaX, 0, Core.input.getX(), Core.input.getY());
			}
			
			if(LD32.isMelon()) {
				drawBar(g, 10, Core.showFPS ? 70 : 10, 200, cannonTime, cannonDelay, "Melon (LMB)");
			}else {
				drawBar(g, 10, Core.showFPS ? 70 : 10, 200, bananaTime, bananaDelay, "Banana (LMB)");
			}
			
			if(LD32.isMelon()) {
				drawBar(g, 10, Core.showFPS ? 100 : 45, 200, playerHealth, playerMaxHealth, "Health");
			}
			
			g.drawString((int) kills + " kills, " + (System.currentTimeMillis() - startTime) / 1000 + "s", 10, (Core.showFPS ? 100 : 45) + (LD32.isMelon() ? 30 : 0), new Color(0, 0, 0, 100));
		}else {
			if(place != null) {
				place.render(g);
			}
		}
	}
	
	/**
	 * Clamps val to 0..max and fills width/max×val, with colour going from red to green; for val
	 * 25, max 100 and width 200, the fill is 50 px and the colour is (191, 63, 0).
	 */
	public void drawBar(Graphics g, float x, float y, float width, float val, float max, String text) {
		if(val > max) {
			val = max;
		}
		if(val < 0) {
			val = 0;
		}
		
		g.setColor(Color.BLACK, 100);
		g.fillRect(x, y, width, 25);
		g.setColor(new Color((int) (255 - (255f / max) * val), (int) ((254f / max) * val), 0));
		g.fillRect(x, y, (width / max) * val, 25);
		g.setColor(Color.WHITE);
		g.drawRect(x, y, width, 25);
		g.setTextAlign(Graphics.ALIGN_CENTER, Graphics.ALIGN_CENTER);
		g.drawString(text, x + width / 2, y + 12);
		g.setTextAlign(Graphics.ALIGN_LEFT, Graphics.ALIGN_TOP);
	}
	
	public void tick(Input in, AudioEngine ae, float delta, boolean doInput) throws Exception {
		//If the start time is not set then set it
		if(startTime == 0) {
			startTime = System.currentTimeMillis();
		}
		
		if(!editing) {
			for(int i = 0; i < bananas.size(); i++) {
				bananas.get(i).tick(in, ae, delta);
				if(bananas.get(i).isAttacking()) {
					// Each attacking banana drains 0.05 health per delta unit, so two bananas over
					// 100 delta remove 10 health.
					playerHealth -= 0.05 * delta;
				}
			}
			for(int i = 0; i < melons.size(); i++) {
				melons.get(i).tick(delta);
				if(melons.get(i).isAtBanana()) {
					// Only the melon side tests hits, using a 64×64 box at the melon position
					// against each banana's 32×64 box.
					if(LD32.isMelon()) {
						Rectangle m = new Rectangle((int) melons.get(i).getX(), (int) melons.get(i).getY(), 64, 64);
						for(int j = 0; j < bananas.size(); j++) {
							if(m.intersects(bananas.get(j).x, bananas.get(j).y, 32, 64)) {
								bananas.remove(j);
								if(LD32.mp != null) {
									OutPacket rb = new OutPacket("rb");
									// The index sent is the banana's position before removal, so
									// both peers must keep their banana lists in the same order
									// for the peer's removal to match.
									rb.out.writeInt(j);
									LD32.mp.send(rb);
								}
								kills++;
								// Each kill shortens the cannon delay by about 1%; 150 becomes
								// about 148.5.
								cannonDelay /= 1.01f;
								// Stepping j back keeps the loop from skipping the banana that
								// moved into the removed slot.
								j--;
							}
						}
					}
					
					melons.remove(i);
					i--;
				}
			}
			if(!LD32.isMelon()) {
				// The banana side handles at most one "rb" packet per tick, removes it from the
				// incoming packets, and mirrors the kill count and the cannon delay so that its
				// banana delay stays in step.
				if(LD32.mp.hasPacket("rb")) {
					InPacket rb = LD32.mp.get("rb");
					LD32.mp.getInPackets().remove(rb);
					kills++;
					cannonDelay /= 1.01f;
					int index = rb.in.readInt();
					if(index >= 0 && index < bananas.size()) {
						bananas.remove(index);
					}
				}
			}
			
			if(bananaTime > bananaDelay && (LD32.mp == null || LD32.isBanana())) {
				if(LD32.mp == null && !LD32.isBanana()) {
					// A random x within the screen width minus 64, and a value in -90..89 in the
					// same argument slot that takes an angle in the aimed launch below.
					bananas.add(new Banana(r.nextInt(Core.width - 64), r.nextInt(180) - 90, this));
					bananaTime = 0;
				}else {
					if(in.isDown("cannon_fire") && doInput) {
						// Launch angle from bananaX at the top edge to the cursor; a cursor
						// straight below, at (bananaX, 200), gives atan2 90 and so passes 0.
						double rot = Math.toDegrees(Math.atan2(in.getY(), in.getX() - bananaX));
						bananas.add(new Banana(bananaX, 90 - (float) rot, this));
						bananaTime = 0;
					}
				}
			}else {
				bananaTime += delta;
			}
			if(LD32.mp != null && !LD32.isBanana() && LD32.mp.hasPacket("b")) {
				InPacket bs = LD32.mp.get("b");
				// The long is a send time in milliseconds, converted to the packet's age before it
				// is passed to the banana.
				bananas.add(new Banana(bs.in.readFloat(), bs.in.readFloat(), bs.in.readFloat(), (int) (System.currentTimeMillis() - bs.in.readLong()), this));
			}
			if(LD32.mp != null && !LD32.isMelon() && LD32.mp.hasPacket("m")) {
				InPacket ms = LD32.mp.get("m");
				melons.add(new Melon(ms.in.readFloat(), ms.in.readFloat(), this));
			}
			if(cannonTime > cannonDelay) {
				if(in.isPressed("cannon_fire") && doInput && LD32.isMelon()) {
					melons.add(new Melon(in.getX(), in.getY(), this));
					cannonTime = 0;
				}
			}else {
				cannonTime += delta;
			}
			if(LD32.isBanana() && in.isPressed("move_banana") && doInput) {
				bananaX = in.getX();
			}
			// The banana rate follows the melon cannon: a cannon delay of 150 and a rateMult of 1
			// give 151. The clamp keeps a negative rateMult from making bananas faster than the
			// cannon.
			this.bananaDelay = cannonDelay + LD32.rateMult;
			if(bananaDelay < cannonDelay) {
				bananaDelay = cannonDelay;
			}
			// The game ends only once health drops below zero, not when it reaches zero exactly.
			if(LD32.isMelon() && playerHealth < 0) {
				LD32.level = null;
				if(LD32.mp != null) {
					Core.setScreen(new MPLobbyScreen(new MainMenu(), (int) (System.currentTimeMillis() - startTime) / 1000, (int) kills));
					
					// The peer receives the same seconds and kills through "end", and the branch
					// below opens its own lobby screen from them.
					OutPacket end = new OutPacket("end");
					end.out.writeInt((int) (System.currentTimeMillis() - startTime) / 1000);
					end.out.writeInt((int) kills);
					LD32.mp.send(end);
				}else {
					Core.setScreen(new LevelPlaySelect(new MainMenu(), (int) (System.currentTimeMillis() - startTime) / 1000, (int) kills));
				}
			}
			if(LD32.mp != null && LD32.mp.hasPacket("end")) {
				InPacket end = LD32.mp.get("end");
				Core.setScreen(new MPLobbyScreen(new MainMenu(), end.in.readInt(), end.in.readInt()));
				LD32.level = null;
			}
		}else {
			// The first edit tick only creates the preview platform at (0, 0) with width 60;
			// following ticks move it to the cursor and resize it.
			if(this.place == null) {
				place = new Platform(0, 0, 60);
				place.setColor(Color.GRAY.darker().darker());
			}else {
				place.setX(in.getX());
				place.setY(in.getY());
				if(doInput) {
					place.setWidth(place.getWidth() + (in.getAxis("platform_resize") * delta * 2));
				}
				if(in.isDown("platform_resize_up") && doInput) {
					place.setWidth(place.getWidth() + delta * 5);
				}
				if(in.isDown("platform_resize_down") && doInput) {
					place.setWidth(place.getWidth() - delta * 5);
				}
			}
			this.platDelete = false;
			place.setAlpha(255);
			for(int i = 0; i < platforms.size(); i++) {
				Platform plat = platforms.get(i);
				// The cursor hovers a platform when it is within half the platform's width of its
				// x and within 16 px below its y. A hovered platform turns red and hides the
				// preview, and a click then deletes it instead of placing a new one.
				if(place.getX() > plat.getX() - plat.getWidth() / 2 && place.getX() < plat.getX() + plat.getWidth() / 2 &&
						place.getY() > plat.getY() && place.getY() < plat.getY() + 16) {
					platDelete = true;
					place.setAlpha(0);
					plat.setColor(Color.RED);
					if(in.isPressed("platform_place") && doInput) {
						platforms.remove(i);
						i--;
					}
				}else {
					plat.setColor(Color.GRAY);
				}
			}
			if(in.isPressed("platform_place") && doInput && !platDelete) {
				platforms.add(place.clone());
			}
		}
		
		// The edit toggle runs in both modes and ignores doInput.
		if(in.isPressed("edit_mode")) {
			this.editing = !editing;
		}
		if(in.isPressed("save_level") && editing) {
			try {
				this.save();
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	public ArrayList<Platform> getPlatforms() {
		return platforms;
	}

	public ArrayList<Banana> getBananas() {
		return bananas;
	}
	
	@Override
	public void load() throws Exception {
		// A missing or null path leaves the current platforms in place. The header string and the
		// double are read but not checked.
		if(path != null && path.exists()) {
			DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)));
			try {
				//Skip the file type and version header
				in.readUTF();
				in.readDouble();
				int platLength = in.readInt();
				
				// The list is cleared only after the header is read, so it is replaced rather than
				// appended to.
				platforms.clear();
				for(int i = 0; i < platLength; i++) {
					platforms.add(new Platform(in.readFloat(), in.readFloat(), in.readFloat()));
				}
			}finally {
				in.close();
			}
		}
	}
	
	@Override
	public void save() throws Exception {
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path)));
		out.writeUTF("TPBL_LD32_SAVE");
		out.writeDouble(1);
		out.writeInt(platforms.size());
		
		for(int i = 0; i < platforms.size(); i++) {
			out.writeFloat(platforms.get(i).getX());
			out.writeFloat(platforms.get(i).getY());
			out.writeFloat(platforms.get(i).getWidth());
		}
		
		out.close();
	}
	
	@Override
	public void destroy() throws Exception {
		
	}
	
	public boolean isEditing() {
		return editing;
	}
	
}
