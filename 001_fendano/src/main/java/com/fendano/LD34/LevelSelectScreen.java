/*
 * Lets the player browse levels before playing. Level names come from the groups of LD34.levels,
 * and one preview Level is shown with its title and button bar. tickS turns input into either a
 * change of level or a start of play. Each request first collapses the preview and title. Only
 * once the preview's box reports hidden does the screen load the next preview and reopen the
 * title, or, after a play request, set LD34.level to a full Level, set LD34.paused and clear the
 * screen.
 */
package com.fendano.LD34;

import com.fendano.core.Core;
import com.fendano.core.Graphics;
import com.fendano.core.audio.AudioEngine;
import com.fendano.core.gui.Component;
import com.fendano.core.gui.Screen;
import com.fendano.core.input.Input;

import java.awt.Color;

public class LevelSelectScreen extends BaseScreen {

    private String[] levels;
    private Level level;
    /**
     * Static, so the chosen index survives leaving and re-entering this screen.
     */
    private static int levelNum;
    private float lastLeft;
    private float lastRight;
    private boolean play;
    private ClipBox title;
    private int lWidth = Core.width;
    private int lHeight = Core.height;

    public LevelSelectScreen(Screen parent) {
        super(parent);
        levels = new String[LD34.levels.getGroups().size()];
        for(int i = 0; i < levels.length; i++) {
            levels[i] = LD34.levels.getGroups().get(i).getName();
        }
        level = new Level(levels[levelNum], true, false);
    }

    @Override
    public void onActivate(Component comp, String id) {
    }

    @Override
    public void onEnter() {
    }

    @Override
    public void onExit() {
    }

    @Override
    protected void renderS(Graphics g, Input in, float x, float y, float width, float height) {
        level.render(g, in);
        drawButtons(g, "<--", "Play", "-->");
        if(title != null) title.render(g, Core.width / 2, 45);
        g.setColor(Color.WHITE);
        g.setFont("Arial:60", Graphics.TEXT_LOAD_HEIGHT);
        g.setTextAlign(Graphics.ALIGN_CENTER, Graphics.ALIGN_CENTER);
        // The title text adds the title box's offset, so it moves with the box's opening
        // animation.
        if(title != null) g.drawString(level.getName(), (Core.width - 200) / 2 + title.getXOff(), 35);
        g.setTextAlign(Graphics.ALIGN_LEFT, Graphics.ALIGN_TOP);
        g.resetClip();
    }

    @Override
    protected void tickS(Input in, AudioEngine ae, float delta, float x, float y, float width, float height) {
        // On a window resize, the title and preview boxes are resized to the new screen size.
        if(lWidth != Core.width || lHeight != Core.height) {
            if(title != null) title.setBounds(Core.width - 200, 70);
            lWidth = Core.width;
            lHeight = Core.height;
            level.onResize(lWidth, lHeight);
        }
        // The title box is made on the first tick, so renderS skips it until then.
        if(title == null) title = new ClipBox(Core.width - 200, 70);
        title.tick(delta);
        level.tick2D(in, ae, delta);
        tickButtons(delta);
        // Holding both directions starts play. A single direction acts on release, when its axis
        // falls from above 0.5 last tick to below 0.5 now, so one press moves one level rather
        // than one per tick. Indices wrap, so going left from 0 reaches the last level.
        if(in.isDown("left") && in.isDown("right")) {
            play = true;
            level.hide2D();
            title.setExpanding(false);
            hideButtons();
        } else if(in.getAxis("left") < 0.5 & lastLeft > 0.5) {
            // Once play is requested, level changes are ignored.
            if(!play) {
                levelNum--;
                if(levelNum < 0) levelNum = levels.length - 1;
                level.hide2D();
                title.setExpanding(false);
            }
        } else if(in.getAxis("right") < 0.5 & lastRight > 0.5) {
            if(!play) {
                levelNum++;
                if(levelNum > levels.length - 1) levelNum = 0;
                level.hide2D();
                title.setExpanding(false);
            }
        }
        lastLeft = in.getAxis("left");
        lastRight = in.getAxis("right");
        if(level.hidden()) {
            if(play) {
                LD34.level = new Level(levels[levelNum], false, false);
                LD34.paused = true;
                Core.setScreen(null);
            } else {
                // A fresh Level has no box until it is rendered, so hidden() is false on the next
                // tick and the preview is not reloaded again.
                level = new Level(levels[levelNum], true, false);
                title.setExpanding(true);
            }
        }
    }
}
