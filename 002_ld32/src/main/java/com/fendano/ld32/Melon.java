/*
 * A melon sits at a fixed x and y and moves along z each tick until it reaches bananaDist,
 * shrinking on screen as it goes. When multiplayer is active and this side plays the melon,
 * creating one sends an "m" packet with its position and a timestamp.
 */
package com.fendano.ld32;

import com.fendano.core.Graphics;
import com.fendano.core.resource.Image;
import com.fendano.ld32.mp.OutPacket;

import java.awt.Color;
import java.io.IOException;

public class Melon {
	public static float bananaDist = 500;
	public static float melonRate = 15;

	private float x;
	private float y;
	private float z;

	private Level level;

	public Melon(float x, float y, Level level) {
		this.level = level;
		this.x = x;
		this.y = y;

		if (LD32.mp != null && LD32.isMelon()) {
			OutPacket spawn = new OutPacket("m");
			try {
				spawn.out.writeFloat(x);
				spawn.out.writeFloat(y);
				spawn.out.writeLong(System.currentTimeMillis());
			} catch (IOException e) {
				e.printStackTrace();
			}
			LD32.mp.send(spawn);
		}
	}

	public void tick(float delta) {
		z += melonRate * delta;
	}

	public void render(Graphics g) {
		// Width falls in a straight line from 76 at z 0 to 52 when z equals bananaDist. At z 250
		// it is 64.
		float melonWidth = 76 - (24 * (z / bananaDist));
		g.setColor(Color.WHITE);
		g.drawImage(Image.list.get("melon.png"), x - (melonWidth / 2), y - (melonWidth / 2), melonWidth, melonWidth);
	}

	public boolean isAtBanana() {
		if (z >= bananaDist) {
			return true;
		}
		return false;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getZ() {
		return z;
	}

	public void setZ(float z) {
		this.z = z;
	}
}
