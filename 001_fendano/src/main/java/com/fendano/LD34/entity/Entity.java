package com.fendano.LD34.entity;

import com.fendano.LD34.Level;
import com.fendano.core.Graphics;
import com.fendano.core.audio.AudioEngine;
import com.fendano.core.input.Input;

/**
 * Base for anything that lives in a level: tick updates state, render and draw3D draw it,
 * drawControl adds optional interface controls.
 */
public abstract class Entity {

    /**
     * The level this entity lives in, used by subclasses for size, blocks and score.
     */
    protected Level level;

    /**
     * The x and y arguments are not stored here; subclasses that need a position keep their own
     * copy.
     */
    public Entity(int x, int y, Level level) {
        this.level = level;
    }

    /**
     * This method ticks. It updates the entity's state.
     * <p>
     * No drawing is done here. Instead use
     * {@link Entity#render(Graphics, Input, float, float, float)} where
     * the {@link Graphics} is the actual {@link Graphics} to render to.
     * </p>
     * 
     * @param i - The input engine for this tick.
     * @param ae - The audio engine to play to.
     * @param delta - the time between the last tick and the current tick.
     */
    public abstract void tick(Input i, AudioEngine ae, float delta);

    /**
     * This renders the object using the given values. This is where rendering
     * actually should be done, instead of in the
     * {@link Entity#tick(Input, AudioEngine, float)}
     * 
     * @param g - the graphics instance to render to.
     * @param i - The input for this frame.
     * @param scale - the number of pixels per block.
     */
    public abstract void render(Graphics g, Input i, float scale,
                                float xo, float yo);

    /**
     * This draws a 3D version of this entity. Basically the same thing as
     * {@link Entity#render(Graphics, Input, float, float, float)} but in 3D.
     */
    public abstract void draw3D();

    /**
     * This draws controls on the userInterface that relate to this entity.
     * 
     * @param g - the graphics instance for drawing.
     */
    public void drawControl(Graphics g) {

    }
}
