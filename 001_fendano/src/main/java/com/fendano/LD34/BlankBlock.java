/*
 * An empty grid tile that is not solid and has no tick, 2D, 3D or static drawing; Level fills
 * non-wall pixels with it, and apples and spikes are only placed on tiles that hold one.
 */
package com.fendano.LD34;

import com.fendano.LD34.block.Block;
import com.fendano.core.Graphics;
import com.fendano.core.audio.AudioEngine;
import com.fendano.core.graphics.GLBatchRender;

public class BlankBlock extends Block {

    public BlankBlock(int x, int y, Level level) {
        super(x, y, level);
    }

    @Override
    public boolean isSolid() {
        return false;
    }

    @Override
    public void tick(AudioEngine ae, float delta) {
    }

    @Override
    public void render(Graphics g, float x, float y, float size) {
    }

    @Override
    public void render3D() {
    }

    @Override
    public int getStaticVertexCount() {
        return 0;
    }

    @Override
    public void drawStatic(GLBatchRender swr) {
    }

}
