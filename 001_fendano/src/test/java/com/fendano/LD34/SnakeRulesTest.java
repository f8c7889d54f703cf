/*
 * Checks the snake's rules without a visible game: a hidden 64x64 GLFW window gives the GL context
 * that levels, textures and batch renderers need, and Core's statics are set by hand. Input is fed
 * by a fake keyboard whose two keys read the held array, so move can press left or right around
 * two player ticks. Each test gets a fresh level1 with every cell but the walls blanked, then
 * places its own apples or walls.
 */
package com.fendano.LD34;

import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.glfw.GLFW.*;

import com.fendano.LD34.entity.EntityPlayer;
import com.fendano.LD34.entity.SpikeBlock;
import com.fendano.LD34.entity.WallBlock;
import com.fendano.core.Core;
import com.fendano.core.config.INIFile;
import com.fendano.core.graphics.GLBatchRender;
import com.fendano.core.input.Component;
import com.fendano.core.input.Controller;
import com.fendano.core.input.Input;
import com.fendano.core.opengl.GLContext;
import com.fendano.core.resource.ResourceLoadingUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL;

/**
 * The snake's rules, stepped move by move on a level of the game with left and right held by the
 * test, and the score list the score screen keeps.
 */
class SnakeRulesTest {
	static Input in;
	/**
	 * Polled by the fake keys: index 0 is left, 1 is right, and 1 means down.
	 */
	static final float[] held = new float[2];
	Level level;
	EntityPlayer player;

	/**
	 * Two keys the test holds down, bound as the game binds Z and X.
	 */
	static class Keys implements Controller {
		Component[] comps = {key("left", 0), key("right", 1)};

		static Component key(String name, int i) {
			return new Component() {
				public boolean isRelative() { return false; }
				public boolean isAnalog() { return false; }
				public float getDeadZone() { return 0; }
				public float getPollData() { return held[i]; }
				public String getName() { return name; }
			};
		}

		public Type getType() { return Type.KEYBOARD; }
		public Component[] getComponents() { return comps; }
		public boolean poll() { return true; }
		public String getName() { return "Test keys"; }
	}

	@BeforeAll
	static void platform() throws Exception {
		assertTrue(glfwInit());
		glfwWindowHint(GLFW_VISIBLE, GLFW_FALSE);
		long window = glfwCreateWindow(64, 64, "rules", 0, 0);
		// The context must be current on this thread before GL.createCapabilities and any GL call
		// below.
		glfwMakeContextCurrent(window);
		GL.createCapabilities();
		Core.sys = new com.fendano.core.system.System(window);
		Core.gl = new GLContext();
		Core.width = 1280;
		Core.height = 800;
		LD34.levels = new INIFile(new File("res/levels.ini"));
		in = new Input(new Rectangle(0, 0, 1280, 800), new Dimension(1280, 800));
		Keys keys = new Keys();
		in.createBind("Left", "left", keys, "left");
		in.createBind("Right", "right", keys, "right");
	}

	@BeforeEach
	void level() {
		level = new Level("level1", false, false);
		LD34.level = level;
		player = level.getPlayer();
		// Only walls are left, so the level's own apples and spikes cannot change the moves
		// counted.
		clearBoard();
	}

	void clearBoard() {
		for(int x = 0; x < level.getWidth(); x++)
			for(int y = 0; y < level.getHeight(); y++)
				if(!(level.getBlock(x, y) instanceof WallBlock)) level.setBlock(x, y, new BlankBlock(x, y, level));
	}

	/**
	 * One move of the snake; key 0 or 1 is pressed as it starts, -1 for none.
	 */
	void move(int key) {
		// The key is down for the first tick only and up for the second, so the bind sees one
		// press; every test counts the two 100-unit ticks as one move.
		if(key >= 0) held[key] = 1;
		in.tick();
		player.tick(in, null, 100);
		held[0] = held[1] = 0;
		in.tick();
		player.tick(in, null, 100);
	}

	int count(Class<?> type) {
		int n = 0;
		for(int x = 0; x < level.getWidth(); x++)
			for(int y = 0; y < level.getHeight(); y++)
				if(type.isInstance(level.getBlock(x, y))) n++;
		return n;
	}

	@Test
	void movesOneCellAMoveAndWrapsAtBothEdges() {
		assertEquals(new Point(7, 5), new Point(player.getX(), player.getY()));
		for(int i = 0; i < 6; i++) move(-1);
		// On 16 rows, going up from y 5, six moves pass 4, 3, 2, 1, 0 and wrap to 15; after the
		// left turn, seven moves take x from 6 through 0 to 15.
		assertEquals(new Point(7, 15), new Point(player.getX(), player.getY()));
		move(0);
		for(int i = 0; i < 7; i++) move(-1);
		assertEquals(new Point(15, 15), new Point(player.getX(), player.getY()), "left from upwards, then over the left edge");
		move(0);
		assertEquals(new Point(15, 14), new Point(player.getX(), player.getY()), "left from sideways goes up");
		assertEquals(2, level.getScore());
	}

	@Test
	void anAppleGrowsTheSnakeByEatAndComesBackElsewhereWithSpikes() {
		// Straight above the start, so the first move eats it; on a blank board the 2 spikes
		// counted next are this apple's.
		level.setBlock(7, 4, new AppleBlock(7, 4, level, 2));
		assertEquals(2, count(SpikeBlock.class));
		move(-1);
		assertFalse(level.getBlock(7, 4) instanceof AppleBlock);
		assertEquals(1, count(AppleBlock.class));
		int spikes = count(SpikeBlock.class);
		assertTrue(spikes >= 1 && spikes <= 3, "the eaten apple's spikes go, the new one's 1-3 come: " + spikes);
		// Clearing takes away the new apple and its spikes, so the three moves neither eat nor
		// crash while the growth is added.
		clearBoard();
		for(int i = 0; i < 3; i++) move(-1);
		assertEquals(2 + level.getEatAmt(), player.points.size());
		assertEquals(player.points.size(), level.getScore());
	}

	@Test
	void aWallEndsTheRunAndTheSnakeShrinksAwayWithItsScoreKept() {
		level.setBlock(7, 3, new WallBlock(7, 3, level));
		move(-1);
		move(-1);
		assertEquals(2, player.points.size());
		move(-1);
		assertEquals(1, player.points.size(), "no new head after the crash");
		// Each move after the crash drops one tail cell, from 2 to 1 to 0.
		move(-1);
		assertEquals(0, player.points.size());
		assertEquals(2, level.getScore());
	}

	@Test
	void runningIntoItsOwnBodyEndsTheRun() {
		level.setBlock(7, 4, new AppleBlock(7, 4, level, 0));
		move(-1);
		clearBoard();
		for(int i = 0; i < 3; i++) move(-1);
		move(1);
		move(1);
		// Eating at (7, 4) and three moves up put the head at (7, 1); right gives (8, 1), right
		// again (8, 2), so the body is (8, 2), (8, 1), (7, 1), (7, 2), (7, 3) and a turn toward x
		// 7 meets (7, 2).
		assertEquals(new Point(8, 2), new Point(player.getX(), player.getY()), "right, then right again turns down");
		assertEquals(5, player.points.size());
		move(0);
		assertEquals(4, player.points.size(), "the head ran into the body");
		assertEquals(5, level.getScore());
	}

	@Test
	void aModelHasWallsOnlyAlongTheOutlineOfItsPixels() throws Exception {
		// An L of three opaque pixels beside a clear one has eight outer edges.
		BufferedImage map = new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB);
		map.setRGB(0, 0, Color.RED.getRGB());
		map.setRGB(1, 0, Color.RED.getRGB());
		map.setRGB(0, 1, Color.RED.getRGB());
		assertEquals(67, Util3D.sizeof(map), "six for the top and each wall, and a quarter more");
		GLBatchRender swr = new GLBatchRender(Util3D.sizeof(map), LD34.proj(), Core.gl, -1);
		Util3D.blitTex(swr, ResourceLoadingUtils.loadTexture(map), map, 0, 0, 0, 0.5f, 1, false, true);
		// One four-vertex top plus four for each of the L's eight edges: 4 + 32 = 36.
		assertEquals(4 + 8 * 4, swr.getVeticeCount());
	}

	@Test
	void theScoreScreenMergesTheRunIntoTheSavedScoresBestFirst() throws Exception {
		File file = new File("scores", "level1.txt");
		new File("scores").mkdir();
		// Three distinct scores and 120 ones, more than are kept, so both the order and the cut
		// are checked.
		StringBuilder many = new StringBuilder("5\n9\n7\n");
		for(int i = 0; i < 120; i++) many.append("1\n");
		Files.writeString(file.toPath(), many);
		level.setScore(8);
		// Building the screen alone writes the merged file, with 8 between 9 and 7.
		new ScoreScreen(null, level);
		java.util.List<String> lines = Files.readAllLines(file.toPath());
		assertEquals(java.util.List.of("9", "8", "7", "5", "1"), lines.subList(0, 5));
		assertEquals(99, lines.size(), "98 saved scores are read back, and this run's");
		// Deleted so a later run reads only what it writes.
		file.delete();
	}
}
