/*
 * A non-solid grid tile shown as an apple that places its spikes on the level when it is built.
 * The constructor calls spawnSpike once per requested spike, and each call writes a SpikeBlock
 * into the level grid and keeps it in the spikes array. removeSpikes later turns those same tiles
 * back into BlankBlocks. The apple adds nothing to the level's static 3D batch and draws itself
 * through one model shared by all apples.
 */
package com.fendano.LD34;

import com.fendano.LD34.block.Block;
import com.fendano.LD34.entity.SpikeBlock;
import com.fendano.core.Graphics;
import com.fendano.core.audio.AudioEngine;
import com.fendano.core.graphics.GLBatchRender;
import com.fendano.core.resource.Image;

import java.util.Random;

public class AppleBlock extends Block {
    
    /**
     * Spikes this apple placed; removeSpikes overwrites their tiles but leaves this array
     * unchanged.
     */
    private SpikeBlock[] spikes;
    
    /**
     * Shared by every AppleBlock; each apple points it at its own position before flushing it in
     * render3D.
     */
    protected static GLBatchRender appleMdl;

    public AppleBlock(int x, int y, Level level, int spikeCount) {
        super(x, y, level);
        // level is already set by super, which spawnSpike needs for the grid and the player
        // lookup.
        spikes = new SpikeBlock[spikeCount];
        for(int i = 0; i < spikeCount; i++) {
            spikes[i] = spawnSpike();
        }
    }

    @Override
    public boolean isSolid() {
        return false;
    }

    public void removeSpikes() {
        for(int i = 0; i < spikes.length; i++) {
            level.setBlock(spikes[i].getX(), spikes[i].getY(), new BlankBlock(spikes[i].getX(), spikes[i].getY(), level));
        }
    }

    @Override
    public void tick(AudioEngine ae, float delta) {
    }

    @Override
    public void render(Graphics g, float x, float y, float size) {
        g.drawImage(Image.list.get("Apple.png"), x, y, size, size);
    }
    
    /**
     * Retries random tiles until one is blank, is not this apple's own tile and shares neither row
     * nor column with the player, so a spike never lands directly in line with them.
     */
    protected SpikeBlock spawnSpike() {
        Random r = new Random();
        int x;
        int y;
        do {
            x = r.nextInt(level.getWidth());
            y = r.nextInt(level.getHeight());
        } while(!(level.getBlock(x, y) instanceof BlankBlock) || (x == this.x && y == this.y) || (level.getPlayer() != null && (x == level.getPlayer().getX() || y == level.getPlayer().getY())));
        SpikeBlock s = new SpikeBlock(x, y, level);
        level.setBlock(x, y, s);
        return s;
    }

    @Override
    public void render3D() {
        // The model is rebuilt whenever LD34.loaded3d is false; after that each apple only sets
        // its own transform and flushes, so one batch serves every apple in a frame.
        if(!LD34.loaded3d) appleMdl = Util3D.initObject("Apple.png", 1, false, true);
        appleMdl.setForcedTransform(Util3D.transform(0, x, y, level));
        appleMdl.flush();
    }

    @Override
    public int getStaticVertexCount() {
        // Returning 0 keeps the apple out of the static batch that Level sizes from these counts,
        // since it draws itself in render3D.
        return 0;
    }

    @Override
    public void drawStatic(GLBatchRender swr) {
    }
}
