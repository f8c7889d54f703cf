/*
 * Holds one playing field. The constructor reads a level image into a column-major grid of blocks,
 * where red channel 0 gives a wall and anything else a blank tile. It then reads the level's
 * settings from LD34.levels, adds the player unless the level is a selection preview, and places
 * the first apple. render draws the 3D view in play mode, using a vertex batch built on first use
 * plus per-block and per-entity draws. It then draws the 2D map inside a ClipBox unless the level
 * is a background. Other screens wait on that box's collapse through hidden, and in play mode
 * tick2D turns it into the score screen.
 */
package com.fendano.LD34;

import com.fendano.LD34.block.Block;
import com.fendano.LD34.entity.Entity;
import com.fendano.LD34.entity.EntityPlayer;
import com.fendano.LD34.entity.WallBlock;
import com.fendano.core.Core;
import com.fendano.core.Graphics;
import com.fendano.core.audio.AudioEngine;
import com.fendano.core.geom.Matrix4;
import com.fendano.core.graphics.GLBatchRender;
import com.fendano.core.input.Input;
import com.fendano.core.resource.Image;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import org.lwjgl.opengl.GL11;

public class Level {

    /**
     * Ticked and drawn by index; an entity added during tick is reached in the same pass, since
     * the size is re-read each step.
     */
    public List<Entity> entities = new ArrayList<>();
    /**
     * Indexed [x][y]: width is the outer length and height the inner one.
     */
    public Block[][] data;
    public GLBatchRender swr;
    private int rx;
    private int ry;
    private Matrix4 transform = Matrix4.blankProjection();
    private Matrix4 rot = Matrix4.blankProjection();
    private Matrix4 trans = Matrix4.blankProjection();
    /**
     * Created on the first 2D render, so hidden() returns false until then.
     */
    private ClipBox box;
    private int eatAmt;
    private int spikeMin = 0;
    private int spikeMax = 0;
    private boolean dead = false;
    private boolean select;
    private boolean background;
    private String name;
    private String iniName;
    private EntityPlayer player;

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	private int score = 0;

    public Level(String lName, boolean select, boolean background) {
        this.select = select;
        this.background = background;
        iniName = lName;
        BufferedImage iData;
        // If the image cannot be read, the trace is printed and data is left unset.
        try {
            iData = ImageIO.read(new File("res/levels", lName + ".png"));
            data = new Block[iData.getWidth()][iData.getHeight()];
            for(int x = 0; x < data.length; x++) {
                for(int y = 0; y < data[0].length; y++) {
                    Color c = new Color(iData.getRGB(x, y));
                    switch(c.getRed()) {
                        case 0:
                            data[x][y] = new WallBlock(x, y, this);
                            break;
                        default:
                            data[x][y] = new BlankBlock(x, y, this);
                    }
                }
            }
        } catch(IOException ex) {
            ex.printStackTrace();
        }
        // Defaults when the level's section lacks a key: eat 3, spike 1-3, name the file name, pos
        // 7,5, move 20.
        eatAmt = Integer.parseInt(LD34.levels.get(lName, "eat", "3"));
        // The spike value must be two integers joined by a dash; 1-3 gives spikeMin 1 and spikeMax
        // 3.
        String[] spikeS = LD34.levels.get(lName, "spike", "1-3").split("-");
        spikeMin = Integer.parseInt(spikeS[0]);
        spikeMax = Integer.parseInt(spikeS[1]);
        name = LD34.levels.get(lName, "name", lName);
        String[] spawnSplt = LD34.levels.get(lName, "pos", "7,5").split(",");
        // The spawn is written x,y with optional spaces around each number; previews get no
        // player, so player stays null.
        if(!select) entities.add(player = new EntityPlayer(Integer.parseInt(spawnSplt[0].trim()), Integer.parseInt(spawnSplt[1].trim()), this));
        if(player != null) player.setMove(Float.parseFloat(LD34.levels.get(lName, "move", "20")));
        // Placed last so the player already exists, letting AppleBlock keep spikes out of the
        // player's row and column.
        spawnApple();
    }
    
    public String getName() {
        return name;
    }
    
    public void hide2D() {
        if(box != null) box.setExpanding(false);
    }
    
    public int getEatAmt() {
        return eatAmt;
    }

    public void render(Graphics g, Input in) {
        if(!select) {
            // The static batch is built only on the first 3D render and then reused. It holds the
            // dirt floor, each block's drawStatic output and the wall sides below, and is added to
            // Util3D.renderers.
            if(swr == null) {
                int size = 8;
                for(int x = 0; x < data.length; x++) {
                    for(int y = 0; y < data[0].length; y++) {
                        size += data[x][y].getStaticVertexCount();
                    }
                }
                swr = new GLBatchRender(size, LD34.proj(), Core.gl, -1);
                swr.setClearOnPaint(false);
                swr.setColor(Color.WHITE);
                Util3D.renderers.add(swr);
                Util3D.tex2D(swr, Image.list.get("dirt.png"), 0, 0, -data.length + 1, data.length, false, false);
                for(int x = 0; x < data.length; x++) {
                    for(int y = 0; y < data[0].length; y++) {
                        data[x][y].drawStatic(swr);
                    }
                }
                for(int x = 0; x < data.length; x++) {
                    for(int y = 0; y < data[0].length; y++) {
                        // A wall cell emits a side quad only where its neighbour is off the grid
                        // or not a wall, so walls touching walls show no inner faces. Cell (x, y)
                        // spans x to x+1 and z from -y to -y+1, and is one unit high. Each quad is
                        // two triangles, through vertex indices 3,2,1 and 3,1,0.
                        if(data[x][y] instanceof WallBlock) {
                            swr.bindTexture(Image.list.get("sideWall.png").getId());
                            // Face at z = -y, shared with the cell at y+1.
                            if(y <= data[0].length - 2 && data[x][y + 1] instanceof WallBlock) {
                            } else {
                                 swr.vertex(x, 0, -y, 0, 0);
                                 swr.vertex(x + 1, 0, -y, 1, 0);
                                 swr.vertex(x + 1, 1, -y, 1, 1);
                                 swr.vertex(x, 1, -y, 0, 1);
                                 swr.indiceEnd(3);
                                 swr.indiceEnd(2);
                                 swr.indiceEnd(1);
                                 swr.indiceEnd(3);
                                 swr.indiceEnd(1);
                                 swr.indiceEnd(0);
                            }
                            // Face at z = -y+1, shared with the cell at y-1.
                            if(y >= 1 && data[x][y - 1] instanceof WallBlock) {
                            } else {
                                 swr.vertex(x + 1, 0, -y + 1, 0, 0);
                                 swr.vertex(x, 0, -y + 1, 1, 0);
                                 swr.vertex(x, 1, -y + 1, 1, 1);
                                 swr.vertex(x + 1, 1, -y + 1, 0, 1);
                                 swr.indiceEnd(3);
                                 swr.indiceEnd(2);
                                 swr.indiceEnd(1);
                                 swr.indiceEnd(3);
                                 swr.indiceEnd(1);
                                 swr.indiceEnd(0);
                            }
                            // Face at x, shared with the cell at x-1.
                            if(x >= 1 && data[x - 1][y] instanceof WallBlock) {
                            } else {
                                 swr.vertex(x, 0, -y + 1, 0, 0);
                                 swr.vertex(x, 0, -y, 1, 0);
                                 swr.vertex(x, 1, -y, 1, 1);
                                 swr.vertex(x, 1, -y + 1, 0, 1);
                                 swr.indiceEnd(3);
                                 swr.indiceEnd(2);
                                 swr.indiceEnd(1);
                                 swr.indiceEnd(3);
                                 swr.indiceEnd(1);
                                 swr.indiceEnd(0);
                            }
                            // Face at x+1, shared with the cell at x+1.
                            if(x <= data.length - 2 && data[x + 1][y] instanceof WallBlock) {
                            } else {
                                 swr.vertex(x + 1, 0, -y, 0, 0);
                                 swr.vertex(x + 1, 0, -y + 1, 1, 0);
                                 swr.vertex(x + 1, 1, -y + 1, 1, 1);
                                 swr.vertex(x + 1, 1, -y, 0, 1);
                                 swr.indiceEnd(3);
                                 swr.indiceEnd(2);
                                 swr.indiceEnd(1);
                                 swr.indiceEnd(3);
                                 swr.indiceEnd(1);
                                 swr.indiceEnd(0);
                            }
                        }
                    }
                }
                swr.finish();
            }
            GL11.glEnable(GL11.GL_CULL_FACE);
            GL11.glEnable(GL11.GL_DEPTH_TEST);
            GL11.glEnable(GL11.GL_ALPHA_TEST);
            GL11.glAlphaFunc(GL11.GL_GREATER, 0.5f);
            // Rebuilt each frame; a 16 by 12 grid translates by (-8, -8.2, 14), since the width
            // and height terms use integer division.
            transform.clear();
            transform = transform.mul(trans = Matrix4.translate(-(data.length / 2), -5.2f - data[0].length / 4, data[0].length + data[0].length / 5));
            for(int x = 0; x < data.length; x++) {
                for(int y = 0; y < data[0].length; y++) {
                    // Blocks and entities draw after trans is updated but before rot is
                    // recomputed, so getRot returns the previous frame's rotation, or the blank
                    // matrix on the first frame.
                    data[x][y].render3D();
                }
            }
            for(int i = 0; i < entities.size(); i++) {
                entities.get(i).draw3D();
            }
            // The angle grows with height: 12 rows give 30 + 1 = 31.
            transform = transform.mul(rot = Matrix4.rotation(30 + data[0].length / 8, 0, 0));
            // The static batch is drawn with the combined translation and rotation.
            swr.setForcedTransform(transform);
            swr.flush();
            GL11.glDisable(GL11.GL_DEPTH_TEST);
            GL11.glDisable(GL11.GL_CULL_FACE);
        }
        if(!background) {
            // Fits the rows into the screen height less 90 pixels in play or 260 in a preview: a
            // 690-pixel screen with 12 rows gives 600 / 12 = 50 in play.
            float size = (Core.height - (select ? 260 : 90)) / data[0].length;
            // The 16 extra pixels make an 8-pixel margin on each side, which the offsets of 8
            // below match.
            if(box == null) box = new ClipBox(size * data.length + 16, size * data[0].length + 16);
            float xOff = box.getXOff() + 8;
            float yOff = 8;
            // Centred on screen, 20 pixels lower in play and 20 higher in a preview.
            box.render(g, Core.width / 2, Core.height / 2 + (select ? -20 : 20));
            g.setColor(Color.WHITE);
            for(int x = 0; x < data.length; x++) {
                for(int y = 0; y < data[0].length; y++) {
                    data[x][y].render(g, x * size + xOff, y * size + yOff, size);
                }
            }
            for(int i = 0; i < entities.size(); i++) {
                entities.get(i).render(g, in, size, xOff, yOff);
            }
            g.resetClip();
            // Control hints are drawn only in play, and stop once the box has collapsed.
            if(!select) for(int i = 0; i < entities.size(); i++) {
                if(!hidden()) entities.get(i).drawControl(g);
            }
        }
    }

    public void onResize(int width, int height) {
        // Uses the same size rule as render so the box fits the grid at the new screen height; the
        // width and height arguments are not read.
        float size = (Core.height - (select ? 260 : 90)) / data[0].length;
        if(box != null) box.setBounds(size * data.length + 16, size * data[0].length + 16);
    }

    public Matrix4 getTransform() {
        return transform;
    }

    public Matrix4 getRot() {
        return rot;
    }

    public Matrix4 getTrans() {
        return trans;
    }

    public void spawnApple() {
        Random r = new Random();
        int x;
        int y;
        do {
            x = r.nextInt(data.length);
            y = r.nextInt(data[0].length);
        } while(!(getBlock(x, y) instanceof BlankBlock));
        // The spike count is uniform over spikeMin to spikeMax inclusive: with 1-3, nextInt(3)
        // gives 0 to 2, so 1 to 3 spikes.
        data[x][y] = new AppleBlock(x, y, this, (spikeMin + r.nextInt(spikeMax - spikeMin + 1)));
    }

    public int getWidth() {
        return data.length;
    }

    public int getHeight() {
        return data[0].length;
    }

    public Block getBlock(int x, int y) {
        return data[x][y];
    }

    public void tick(Input in, AudioEngine ae, float delta) {
        for(int i = 0; i < entities.size(); i++) {
            entities.get(i).tick(in, ae, delta);
        }
        rx -= delta;
    }

    public void setBlock(int x, int y, Block block) {
        data[x][y] = block;
    }

    public boolean hidden() {
        if(box == null) return false;
        return box.hidden();
    }

    public void tick2D(Input in, AudioEngine ae, float delta) {
        if(box != null) {
            box.tick(delta);
            // dead makes the switch to ScoreScreen happen once, on the first tick after the box
            // finishes collapsing in play mode.
            if(box.hidden() && !dead && !select) {
                dead = true;
                Core.setScreen(new ScoreScreen(null, this));
            }
        }
    }

    public void destroy() {
        // The batch exists only after a 3D render, so a preview level has none to free.
        if(swr != null) swr.destroy();
    }

    public String getININame() {
        return iniName;
    }

    public EntityPlayer getPlayer() {
        return player;
    }
}
