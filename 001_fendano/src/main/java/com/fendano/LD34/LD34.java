package com.fendano.LD34;

import com.fendano.LD34.launcher.Launcher;
import com.fendano.core.Core;
import com.fendano.core.CoreFont;
import com.fendano.core.CoreGame;
import com.fendano.core.Graphics;
import com.fendano.core.Graphics3D;
import com.fendano.core.audio.AudioEngine;
import com.fendano.core.config.INIFile;
import com.fendano.core.geom.Matrix4;
import com.fendano.core.graphics.GLBatchRender;
import com.fendano.core.gui.Screen;
import com.fendano.core.input.Input;
import com.fendano.core.resource.Image;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;

import javax.imageio.ImageIO;

/**
 * QM Snake: a snake steered with two keys over a grid seen in 3D, with its map drawn on top.
 */
public class LD34 implements CoreGame {

    /**
     * The groups of res/levels.ini, in file order; the first group is the level shown behind the
     * menu.
     */
    public static INIFile levels;
    /**
     * The level being played, or the one shown behind the menu.
     */
    public static Level level;
    /**
     * While true the level is not ticked, only its map; every level set through setToLevel starts
     * paused.
     */
    public static boolean paused;
    /**
     * Each texture's pixels by its file name, for the models Util3D builds from them.
     */
    public static HashMap<String, BufferedImage> maps = new HashMap<String, BufferedImage>();
    /**
     * Set once a 3D frame has built the models that blocks and players share.
     */
    public static boolean loaded3d;

    /**
     * The window size seen last, so tick can tell when it changed and refit every renderer's
     * projection.
     */
    private int lWidth;
    private int lHeight;

    public static void main(String[] args) {
        new Launcher();
    }

    /**
     * The projection every renderer of the game draws with, fitted to the window.
     */
    public static Matrix4 proj() {
        // The cast keeps the aspect fractional: an 800 by 600 window gives 1.333, where integer
        // division would give 1.
        return Matrix4.perspective(70, (float) Core.width / Core.height, 0.1f, 1000);
    }

    /**
     * The crashed snake has shrunk away: hiding the map lets the level open the score screen.
     */
    public static void ded() {
        level.hide2D();
    }

    /**
     * Plays newLevel from a pause, letting go of the level it replaces.
     */
    public static void setToLevel(Level newLevel) {
        if(level != null) {
            // Taken out of Util3D.renderers before the level is destroyed, so a later resize no
            // longer reaches its renderer.
            Util3D.renderers.remove(level.swr);
            level.destroy();
        }
        level = newLevel;
        paused = true;
    }

    /**
     * Shows the first level behind the menu.
     */
    public static void setToBG() {
        // An empty res/levels.ini fails here, since the first group is read by index.
        setToLevel(new Level(levels.getGroups().get(0).getName(), false, true));
    }

    @Override
    public void init(Input in) throws Exception {
        in.createBind("Left", "left", Input.OS_KEYBOARD, "Z");
        in.createBind("Right", "right", Input.OS_KEYBOARD, "X");
        CoreFont.list.load("Arial:26");
        CoreFont.list.load("Arial:60");
        // Every file in res/textures is loaded twice under the same name, as a texture and as
        // pixels in maps. A missing directory makes listFiles return null.
        for(File f : new File("res/textures").listFiles()) {
            Image.list.load(f.getName());
            maps.put(f.getName(), ImageIO.read(f));
        }
        levels = new INIFile(new File("res/levels.ini"));
        // The level is set before the menu opens, so the menu has something behind it from its
        // first frame.
        setToBG();
        Core.setScreen(new LevelSelectScreen(null));
    }

    @Override
    public void postInit() throws Exception {
    }

    @Override
    public void openGLInit() throws Exception {
        // Recording the size here keeps the first tick from being taken for a resize.
        lWidth = Core.width;
        lHeight = Core.height;
    }

    /**
     * Play waits, paused, for a press of left or right; that press does not turn the snake.
     */
    @Override
    public void tick(Input in, AudioEngine e, float delta, Screen screen) throws Exception {
        if(lWidth != Core.width || lHeight != Core.height) {
            lWidth = Core.width;
            lHeight = Core.height;
            for(GLBatchRender r : Util3D.renderers) {
                // proj() already reads the new Core.width and Core.height.
                r.setPerspective(proj());
            }
            if(level != null) level.onResize(lWidth, lHeight);
        }
        if(level == null) return;
        if(!paused) {
            level.tick(in, e, delta);
        }else if(screen == null && (in.isPressed("left") || in.isPressed("right"))) {
            paused = false;
        }
        // The map keeps ticking while paused.
        level.tick2D(in, e, delta);
    }

    @Override
    public void render(Graphics g, Input in) throws Exception {
        if(level != null) {
            level.render(g, in);
            loaded3d = true;
        }
    }

    /**
     * Nothing is drawn through Graphics3D; there is no implementation of it.
     */
    @Override
    public void render(Graphics3D g, Input in) throws Exception {
    }

    @Override
    public void close() throws Exception {
        if(level != null) level.destroy();
    }

    @Override
    public String getName() {
        return "QM Snake";
    }
}
