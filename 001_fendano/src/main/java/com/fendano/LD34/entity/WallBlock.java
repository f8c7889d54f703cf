package com.fendano.LD34.entity;

import com.fendano.LD34.Level;
import com.fendano.LD34.Util3D;
import com.fendano.LD34.block.Block;
import com.fendano.core.Graphics;
import com.fendano.core.audio.AudioEngine;
import com.fendano.core.graphics.GLBatchRender;
import com.fendano.core.resource.Image;

/**
 * Solid block drawn only through the static world geometry, never per frame in 3D.
 */
public class WallBlock extends Block {

    protected static GLBatchRender wallMdl;

    public WallBlock(int x, int y, Level level) {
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
        g.drawImage(Image.list.get("Wall.png"), x, y, scale, scale);
    }

    /**
     * This renders the block in 3D. Walls are drawn as static geometry, so
     * nothing is drawn here.
     */
    @Override
    public void render3D() {

    }

    /**
     * This returns the number of static vertices this block will draw to the
     * world.
     * 
     * @return the number of vertices
     */
    @Override
    public int getStaticVertexCount() {
        // Level sizes its static mesh from this count, which must cover the top drawStatic writes
        // and the side faces Level adds around a wall.
        return 10 * 4;
    }

    /**
     * This is used to render the static parts of the world, such as walls.
     * 
     * @param swr - the Static World Render object to write to.
     */
    @Override
    public void drawStatic(GLBatchRender swr) {
        // Drawn at height 0.3 with z as the negated block y, unlike the per-frame models, which go
        // through Util3D.transform.
        Util3D.tex2D(swr, Image.list.get("Wall.png"), x, 0.3f, -y, 1, false,
                true);
    }
}
