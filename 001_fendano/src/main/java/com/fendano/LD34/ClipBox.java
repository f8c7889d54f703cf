/*
 * A rectangle that animates open and shut horizontally. tick moves the drawn width dwidth toward
 * width while expanding, and down toward zero otherwise. render paints the blue panel at that
 * width and leaves a clip of the same size set for the caller's content. hidden reports a fully
 * collapsed box.
 */
package com.fendano.LD34;

import com.fendano.core.Graphics;

import java.awt.Color;

public class ClipBox {
    
    private float width;
    private float height;
    private float dwidth = 1;
    private float dheight;
    private boolean expanding = true;

    public ClipBox(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void render(Graphics g, float x, float y) {
        if(!hidden()) {
            float len = 30;
            // Corner brackets are 30 pixels long, shortened to the drawn width when the box is
            // narrower than that.
            if(dwidth < 30) {
                len = dwidth;
            }
            g.setColor(new Color(50, 100, 200, 150));
            g.fillRect(x - dwidth / 2, y - height / 2, dwidth, height);
            g.setColor(new Color(50, 100, 200, 255));
            g.fillRect(x - dwidth / 2, y - height / 2, 4, height);
            g.fillRect(x - dwidth / 2, y - height / 2, len, 4);
            g.fillRect(x - dwidth / 2, y + height / 2 - 4, len, 4);
            g.fillRect(x + dwidth / 2 - 4, y - height / 2, 4, height);
            g.fillRect(x + dwidth / 2 - len, y - height / 2, len, 4);
            g.fillRect(x + dwidth / 2 - len, y + height / 2 - 4, len, 4);
        }
        // The clip is set even when hidden, so callers reset it after drawing their content.
        g.setClip(x - dwidth / 2, y - height / 2, dwidth, height);
    }

    public float getXOff() {
        // Negative while the box is narrower than its full width; callers add it to their
        // content's x position.
        return (dwidth - width) / 2;
    }

    public void setExpanding(boolean expanding) {
        this.expanding = expanding;
    }

    public void tick(float delta) {
        // Each step is a hundredth of the full width per unit of delta, so opening from 1 takes
        // about 100 delta; the last step can overshoot width or drop below zero.
        if(dwidth < width && expanding) dwidth += delta * (width / 100);
        if(dwidth > 0 && !expanding) dwidth -= delta * (width / 100);
    }

    public boolean hidden() {
        if(dwidth <= 0 && !expanding) return true;
        return false;
    }

    public void setBounds(float width, float height) {
        this.height = height;
        this.width = width;
        // A resize while expanding jumps straight to the new width instead of animating to it.
        if(expanding) dwidth = width;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
