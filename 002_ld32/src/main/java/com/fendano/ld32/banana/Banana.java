/*
 * A banana is launched from x at an angle and moves along x and y each tick. It bounces off the
 * side edges and stops on the bottom edge, then moves along z until it attacks at bananaDist.
 * Platforms from the level cancel its vertical movement. The angled constructor also sends a "b"
 * spawn packet when multiplayer is active and this side plays the banana.
 */
package com.fendano.ld32.banana;

import com.fendano.core.Core;
import com.fendano.core.Graphics;
import com.fendano.core.audio.AudioEngine;
import com.fendano.core.input.Input;
import com.fendano.core.resource.Image;
import com.fendano.ld32.LD32;
import com.fendano.ld32.Level;
import com.fendano.ld32.Platform;
import com.fendano.ld32.mp.OutPacket;

import java.awt.Color;
import java.io.IOException;

public class Banana {

	public static final float SPEED = 1.9f;
	public float x = Core.width / 2;
	public float y;
	public float z;

	private float xMove;
	private float yMove;

	private static float bananaDist = 500;
	private static float bananaZSpeed = 7;

	private Level level;

	public Banana(float x, float xMove, float yMove, int moveTime, Level level) {
		this.x = x;
		this.xMove = xMove;
		this.yMove = yMove;
		this.level = level;
	}

	/**
	 * Turns the angle into a unit direction. An input of 0 gives xMove 0 and yMove 1. An input of
	 * 45 gives both about 0.707. An input of 100 becomes -10, so yMove is about 0.17 and xMove
	 * about -0.98.
	 */
	public Banana(float x, float angle, Level level) {
		this.x = x;
		this.level = level;
		angle += 90;
		angle = 180 - angle;

		this.yMove = (float) Math.sin(Math.toRadians(Math.abs(angle)));
		if (angle > 0) {
			this.xMove = (float) Math.cos(Math.toRadians(Math.abs(angle)));
		} else {
			this.xMove = -(float) Math.cos(Math.toRadians(Math.abs(angle)));
		}

		if (LD32.mp != null && LD32.isBanana()) {
			OutPacket spawn = new OutPacket("b");
			try {
				spawn.out.writeFloat(x);
				spawn.out.writeFloat(xMove);
				spawn.out.writeFloat(yMove);
				spawn.out.writeLong(System.currentTimeMillis());
			} catch (IOException e) {
				e.printStackTrace();
			}
			LD32.mp.send(spawn);
		}
	}

	public void render(Graphics g) {
		g.setColor(Color.YELLOW);
		if (isAttacking()) {
			g.setColor(Color.RED);
		}
		g.drawImage(Image.list.get("banana.png"), x, y, 32 + (8 * (z / bananaDist)), 64 + (8 * (z / bananaDist)));
	}

	public void tick(Input in, AudioEngine ae, float delta) {
		y += yMove * SPEED * delta;
		x += xMove * SPEED * delta;

		// Once the image's bottom edge passes Core.height, the banana is pinned there, stops
		// moving sideways and moves along z. The height term grows with z, so the pin tracks the
		// growing image.
		if (y + 64 + (8 * (z / bananaDist)) > Core.height) {
			y = (Core.height - (64 + (8 * (z / bananaDist))));
			xMove = 0;
			if (z < bananaDist)
				z += bananaZSpeed * delta;
		}

		if (x < 0 || x + 32 > Core.width) {
			xMove = -xMove;
		}

		for (Platform plat : level.getPlatforms()) {
			if (((x > (plat.getX() - plat.getWidth() / 2) && x < plat.getX() + plat.getWidth() / 2) || (x + 32 > (plat.getX() - plat.getWidth() / 2) && x + 32 < plat.getX() + plat.getWidth() / 2)) && (y + 64 > plat.getY() && y + 64 < plat.getY() + 16)) {
				// standing on a platform: undo this tick's vertical movement
				y -= yMove * SPEED * delta;
			}
		}

		if (x < 0) {
			x = 0;
		}
		if (x + 32 > Core.width) {
			x = (Core.width - 32);
		}
	}

	public boolean isAttacking() {
		if (z >= bananaDist) {
			return true;
		}
		return false;
	}
}
