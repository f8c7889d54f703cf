package com.fendano.LD34.block;

import com.fendano.LD34.Level;
import com.fendano.core.Graphics;
import com.fendano.core.audio.AudioEngine;
import com.fendano.core.graphics.GLBatchRender;

/**
 * One cell of a level's grid.
 */
public abstract class Block {

    /**
     * Grid coordinates, apart from the pixel position render is given.
     */
    protected int x;
    protected int y;
    /**
     * The level this block belongs to, for subclasses to reach.
     */
    protected Level level;

    public Block(int x, int y, Level level) {
        this.x = x;
        this.y = y;
        this.level = level;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * A solid block ends the run of a snake that moves into it.
     */
    public abstract boolean isSolid();

    public abstract void tick(AudioEngine ae, float delta);

    /**
     * Draws the block on the 2D map, size pixels square at x, y.
     */
    public abstract void render(Graphics g, float x, float y, float size);

    /**
     * Draws what the block shows in 3D each frame.
     */
    public abstract void render3D();

    /**
     * How many vertices drawStatic writes at the most.
     */
    public abstract int getStaticVertexCount();

    /**
     * Writes the parts of the block that never move into the level's static mesh.
     */
    public abstract void drawStatic(GLBatchRender swr);
}
