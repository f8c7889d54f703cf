package com.fendano.LD34.entity;

import com.fendano.LD34.Level;
import com.fendano.LD34.Util3D;
import com.fendano.LD34.block.Block;
import com.fendano.core.Graphics;
import com.fendano.core.audio.AudioEngine;
import com.fendano.core.graphics.GLBatchRender;
import com.fendano.core.resource.Image;

/**
 * Solid block that ends the run on contact; it draws itself each frame instead of adding static
 * geometry.
 */
public class SpikeBlock extends Block {

    protected static GLBatchRender spikeMdl;

    public SpikeBlock(int x, int y, Level level) {
        super(x, y, level);
    }

    @Override
    public boolean isSolid() {
        return true;
    }

    @Override
    public void tick(AudioEngine ae, float delta) {

    }

    @Override
    public void render(Graphics g, float x, float y, float scale) {
        g.drawImage(Image.list.get("Spike.png"), x, y, scale, scale);
    }

    /**
     * This renders the block in 3D. The spike model is created on first use
     * and drawn at this block's position.
     */
    @Override
    public void render3D() {
        // The model is static, so it is built once and then shared by every spike block.
        if (spikeMdl == null) {
            // Built with only the vertical flip set, unlike the wall texture.
            spikeMdl = Util3D.initObject("Spike.png", 1.0f, false, true);
        }
        // Block y is passed as the 3D z position, the same way the player's cells are placed.
        spikeMdl.setForcedTransform(Util3D.transform(0, x, y, level));
        spikeMdl.flush();
    }

    /**
     * This returns the number of static vertices this block will draw to the
     * world.
     * 
     * @return the number of vertices
     */
    @Override
    public int getStaticVertexCount() {
        // Nothing is drawn as static geometry; render3D draws spikes every frame instead.
        return 0;
    }

    /**
     * This is used to render the static parts of the world, such as walls.
     * 
     * @param swr - the Static World Render object to write to.
     */
    @Override
    public void drawStatic(GLBatchRender swr) {

    }

}
