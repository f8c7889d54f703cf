/*
 * Draws and animates a bottom bar of three labelled hint panels for screens built on it.
 * tickButtons lazily creates three ClipBoxes and advances their animation. drawButtons draws each
 * box with its label clipped inside, plus the Z, X and plus key icons, and hideButtons makes all
 * three collapse. tickButtons must run before hideButtons, which assumes the boxes exist.
 */
package com.fendano.LD34;

import com.fendano.core.Core;
import com.fendano.core.Graphics;
import com.fendano.core.gui.Screen;
import com.fendano.core.resource.Image;

import java.awt.Color;

public abstract class BaseScreen extends Screen {
    
    private ClipBox left;
    private ClipBox right;
    private ClipBox center;

    public BaseScreen(Screen parent) {
        super(parent);
    }
    
    public void drawButtons(Graphics g, String left, String mid, String right) {
        g.setTextAlign(Graphics.ALIGN_CENTER, Graphics.ALIGN_CENTER);
        // Before the first tickButtons the boxes are null, so only the key icons get drawn.
        if(this.left != null) this.left.render(g, 150, Core.height - 95);
        g.setColor(Color.WHITE);
        g.setFont("Arial:26", Graphics.TEXT_LOAD_HEIGHT);
        // The label shifts by the box's offset: with width 200 and drawn width 100 the offset is
        // -50, so x becomes 50.
        if(this.left != null) g.drawString(left, 100 + this.left.getXOff(), 15);
        // ClipBox.render leaves a clip set, so it is reset before the next panel.
        g.resetClip();
        if(this.right != null) this.right.render(g, Core.width - 150, Core.height - 95);
        g.setColor(Color.WHITE);
        if(this.right != null) g.drawString(right, 100 + this.right.getXOff(), 15);
        g.resetClip();
        // A null middle label hides the centre panel and the plus icon; the side panels are drawn
        // either way.
        if(mid != null) if(center != null) center.render(g, Core.width / 2, Core.height - 95);
        g.setColor(Color.WHITE);
        if(mid != null) if(center != null) g.drawString(mid, 100 + center.getXOff(), 15);
        g.resetClip();
        g.drawImage(Image.list.get("Z.png"), 118, Core.height - 74, 64, 64);
        g.drawImage(Image.list.get("X.png"), Core.width - 182, Core.height - 74, 64, 64);
        if(mid != null) g.drawImage(Image.list.get("plus.png"), Core.width / 2 - 32, Core.height - 74, 64, 64);
        g.setTextAlign(Graphics.ALIGN_LEFT, Graphics.ALIGN_TOP);
    }
    
    public void tickButtons(float delta) {
        if(center == null) {
            center = new ClipBox(200, 30);
            left = new ClipBox(200, 30);
            right = new ClipBox(200, 30);
        }
        left.tick(delta);
        right.tick(delta);
        center.tick(delta);
    }
    
    public void hideButtons() {
        left.setExpanding(false);
        right.setExpanding(false);
        center.setExpanding(false);
    }
}
