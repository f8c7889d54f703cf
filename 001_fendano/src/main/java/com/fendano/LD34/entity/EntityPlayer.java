/*
 * Drives a snake on the level grid: tick turns it from two inputs, steps it one cell whenever the
 * accumulated delta passes the move delay, wraps it around the level edges, eats apples and
 * detects crashes. render and draw3D draw the same cell list in 2D and 3D. The body lives in
 * points, ordered from tail at index 0 to head at the end. Both draw methods choose tail, head,
 * straight or corner pieces by comparing each cell with its neighbours. After a crash the snake
 * stops adding cells but keeps losing its tail each step, and once it is empty LD34.ded() is
 * called.
 */
package com.fendano.LD34.entity;

import com.fendano.LD34.AppleBlock;
import com.fendano.LD34.BlankBlock;
import com.fendano.LD34.LD34;
import com.fendano.LD34.Level;
import com.fendano.LD34.Util3D;
import com.fendano.core.Core;
import com.fendano.core.Graphics;
import com.fendano.core.audio.AudioEngine;
import com.fendano.core.geom.Matrix4;
import com.fendano.core.graphics.GLBatchRender;
import com.fendano.core.input.Input;
import com.fendano.core.resource.Image;

import java.awt.Color;
import java.awt.Point;
import java.util.ArrayList;

public class EntityPlayer extends Entity {

    /**
     * Ordered tail first, head last; tick appends at the end and removes index 0, and both draw
     * methods depend on that order.
     */
    public ArrayList<Point> points = new ArrayList<Point>();

    /**
     * moveTimer accumulates delta each tick until it exceeds moveDelay, then one cell step happens
     * and it resets to 0.
     */
    private float moveDelay = 20.0f, moveTimer = 0;
    private int dir;

    public static final int UP = 0;
    public static final int LEFT = 1;
    public static final int DOWN = 2;
    public static final int RIGHT = 3;
    private int x, y;
    /**
     * Cells of growth still owed from the last apple; while it is at least 1, a step keeps the
     * tail instead of removing it.
     */
    private int add = 0;
    /**
     * Never cleared in this class: once set, no new cells are added, the head is hidden and the
     * score stops updating.
     */
    private boolean crashed;

    /**
     * Shared by every player and built by draw3D while LD34.loaded3d is false.
     */
    private static GLBatchRender line;
    private static GLBatchRender head;
    private static GLBatchRender tail;
    private static GLBatchRender corner;
    private static GLBatchRender cornerH;
    private static GLBatchRender cornerV;
    private static GLBatchRender cornerHV;

    public EntityPlayer(int x, int y, Level level) {
        super(x, y, level);
        // The tail goes one cell below the head, so the starting body points UP, matching dir.
        points.add(new Point(x, y + 1));
        points.add(new Point(x, y));
        this.x = x;
        this.y = y;
        dir = UP;
    }

    public void setMove(float move) {
        moveDelay = move;
        // Starting the timer at the delay means the next tick still only adds delta, since the
        // check needs moveTimer to be strictly greater; the step comes on the tick after.
        moveTimer = moveDelay;
    }

    @Override
    public void render(Graphics g, Input in, float size, float xOff,
            float yOff) {
        for (int i = 0; i < points.size(); i++) {
            g.setColor(Color.WHITE);
            if (i != 0 && i != points.size() - 1) {
                Point next = points.get(i + 1);
                Point s = points.get(i);
                Point prev = points.get(i - 1);
                // 0 means the neighbour shares this column (a vertical link) and 1 means a
                // horizontal link; equal values for both neighbours mean a straight piece,
                // different values a corner.
                int nextD = next.x == s.x ? 0 : 1, prevD =
                        prev.x == s.x ? 0 : 1;

                if (nextD == prevD) {
                    g.drawImage(Image.list.get("snakeLine.png"), size
                            * points.get(i).x + xOff, size * points.get(i).y
                            + yOff, size, size, next.x > s.x ? 90
                            : next.x < s.x ? 270 : next.y > s.y ? 180 : 0);
                } else {
                    // The corner flips horizontally when either neighbour lies to the right and
                    // vertically when either lies above (smaller y).
                    flippedImage(g, Image.list.get("snakeCorner.png"), size
                            * points.get(i).x + xOff, size * points.get(i).y
                            + yOff, size, 0,
                            next.x > s.x || prev.x > s.x, next.y < s.y
                                    || prev.y < s.y);
                }

            } else if (i == 0 && points.size() > 1) {
                Point next = points.get(i + 1);
                Point s = points.get(i);
                // Tail rotation follows the direction toward the next cell: 270 when it is to the
                // right, 90 to the left, 0 below and 180 above.
                g.drawImage(
                        Image.list.get("tail.png"),
                        size * points.get(i).x + xOff,
                        size * points.get(i).y + yOff,
                        size,
                        size,
                        next.x > s.x ? 270 : next.x < s.x ? 90 : next.y > s.y ? 0
                                : 180);
            } else {
                // Also reached when only one point is left, so a lone cell is drawn as a head.
                if (!crashed) {
                    g.drawImage(Image.list.get("head.png"), size
                            * points.get(i).x + xOff, size * points.get(i).y
                            + yOff, size, size, dir == UP ? 0
                            : dir == LEFT ? 270 : dir == DOWN ? 180 : 90);
                }
            }

        }
    }

    @Override
    public void drawControl(Graphics g) {
        g.setColor(Color.WHITE);
        // The buttons sit side by side while moving vertically, where the two inputs choose LEFT
        // or RIGHT, and stacked while moving horizontally, where they choose UP or DOWN. The
        // 5-pixel gaps come from 69 = 64 + 5 and 79 = 10 + 64 + 5.
        if (dir == UP || dir == DOWN) {
            g.drawImage(Image.list.get("X.png"), Core.width - 69, 10, 64, 64);
            g.drawImage(Image.list.get("Z.png"), Core.width - 138, 10, 64, 64);
        } else {
            g.drawImage(Image.list.get("X.png"), Core.width - 69, 79, 64, 64);
            g.drawImage(Image.list.get("Z.png"), Core.width - 69, 10, 64, 64);
        }
    }

    private void flippedImage(Graphics g, Image img, float x, float y,
            float size, float rot, boolean flippedH, boolean flippedV) {
        // Mirroring is done by passing a source region that starts at the far edge with a negative
        // width or height.
        if (flippedH && flippedV) {
            g.drawImage(img, x, y, size, size, img.getWidth(),
                    img.getHeight(), -img.getWidth(), -img.getHeight(), rot);
        } else if (flippedH) {
            g.drawImage(img, x, y, size, size, img.getWidth(), 0, -img
                    .getWidth(), img.getHeight(), rot);
        } else if (flippedV) {
            g.drawImage(img, x, y, size, size, 0, img.getHeight(), img
                    .getWidth(), -img.getHeight(), rot);
        } else {
            g.drawImage(img, x, y, size, size, rot);
        }
    }

    @Override
    public void tick(Input in, AudioEngine ae, float delta) {
        if (points.size() == 0) {
            return;
        }
        // Turns are absolute, not relative to the heading: "left" gives LEFT when moving
        // vertically and UP otherwise, and "right" gives RIGHT or DOWN, so a single press can
        // never reverse the snake.
        if (in.isPressed("left")) {
            if (dir == UP || dir == DOWN) {
                dir = LEFT;
            } else {
                dir = UP;
            }
        }

        if (in.isPressed("right")) {

            if (dir == UP || dir == DOWN) {
                dir = RIGHT;
            } else {
                dir = DOWN;
            }
        }
        if (moveTimer > moveDelay) {
            moveTimer = 0;
            x += dir == LEFT ? -1 : dir == RIGHT ? 1 : 0;
            y += dir == UP ? -1 : dir == DOWN ? 1 : 0;

            // wrap around the level edges
            if (x < 0) {
                // Adding the width to a negative coordinate wraps it: with width 20, x = -1
                // becomes 19.
                x = level.getWidth() + x;
            }

            if (y < 0) {
                y = level.getHeight() + y;
            }
            if (x >= level.getWidth()) {
                x -= level.getWidth();
            }
            if (y >= level.getHeight()) {
                y -= level.getHeight();
            }
            // Point equality compares coordinates, and the check runs before the tail is removed,
            // so the current tail cell counts as occupied.
            if (points.contains(mkPoint(x, y))) {
                crashed = true;
            }
            if (!crashed) {
                points.add(mkPoint(x, y));
            }

            if (level.getBlock(x, y) instanceof AppleBlock) {
                // Growth starts on this same step: with an eat amount of 3, the add check below
                // keeps the tail now and on the next two steps, making the snake three cells
                // longer.
                add = level.getEatAmt();
                ((AppleBlock) level.getBlock(x, y)).removeSpikes();
                level.setBlock(x, y, new BlankBlock(x, y, level));
                level.spawnApple();
            }

            // Runs after an apple is replaced by a BlankBlock, so eating never counts as hitting a
            // solid block.
            if (level.getBlock(x, y).isSolid()) {
                crashed = true;
            }

            if (add < 1) {
                // After a crash nothing is appended, so this shrinks the snake by one cell per
                // step until it is empty.
                points.remove(0);
            } else {
                add--;
            }
        } else {
            moveTimer += delta;
        }

        // Checked every tick, including those that only advance the timer.
        if (points.size() == 0 && crashed) {
            LD34.ded();
        }

        if (!crashed) {
            level.setScore(points.size());
        }
    }

    private Point mkPoint(int x, int y) {
        return new Point(x, y);
    }

    private void drawLine(float rot, float x, float z) {
        line.setForcedTransform(transform(rot, x, z));
        line.flush();
    }

    private void drawHead(float rot, float x, float z) {
        head.setForcedTransform(transform(rot, x, z));
        head.flush();
    }

    private void drawTail(float rot, float x, float z) {
        tail.setForcedTransform(transform(rot, x, z));
        tail.flush();
    }

    /**
     * The chosen model is the complement of the flags: with neither flag it uses the model built
     * with both flips, and with both flags it uses the unflipped one.
     */
    private void drawCorner(float x, float z, boolean flipX, boolean flipY) {
        Matrix4 t = transform(0, x, z);
        if (!flipX && !flipY) {
            cornerHV.setForcedTransform(t);
            cornerHV.flush();
        } else if (!flipX) {
            cornerH.setForcedTransform(t);
            cornerH.flush();
        } else if (!flipY) {
            cornerV.setForcedTransform(t);
            cornerV.flush();
        } else {
            corner.setForcedTransform(t);
            corner.flush();
        }
    }

    private Matrix4 transform(float rot, float x, float z) {
        return Util3D.transform(rot, x, z, level);
    }

    @Override
    public void draw3D() {
        // This method doesn't set the flag itself, so the models are rebuilt on every call until
        // it is set elsewhere.
        if (!LD34.loaded3d) {
            line = Util3D.initObject("snakeLine.png", 1.0f, false, false);
            head = Util3D.initObject("head.png", 1.0f, false, false);
            tail = Util3D.initObject("tail.png", 1.0f, false, false);
            corner = Util3D.initObject("snakeCorner.png", 1.0f, false, false);

            cornerH = Util3D.initObject("snakeCorner.png", 1.0f, true, false);
            cornerV = Util3D.initObject("snakeCorner.png", 1.0f, false, true);
            cornerHV = Util3D.initObject("snakeCorner.png", 1.0f, true, true);
        }

        for (int i = 0; i < points.size(); i++) {
            if (i != 0 && i != points.size() - 1) {
                Point next = points.get(i + 1);
                Point s = points.get(i);
                Point prev = points.get(i - 1);
                int nextD = next.x == s.x ? 0 : 1, prevD =
                        prev.x == s.x ? 0 : 1;

                if (nextD == prevD) {

                    drawLine(next.x > s.x ? 90
                            : next.x < s.x ? 270 : next.y > s.y ? 180 : 0,
                            points.get(i).x, points.get(i).y);
                } else {
                    drawCorner(points.get(i).x, points.get(i).y, next.x > s.x
                            || prev.x > s.x, next.y < s.y || prev.y < s.y);
                }

            } else if (i == 0 && points.size() > 1) {
                Point next = points.get(i + 1);
                Point s = points.get(i);
                // Tail and head angles here differ from render: the tail uses 90 toward a cell on
                // the right and 180 toward one below, and each head angle is the 2D one plus 180.
                drawTail(next.x > s.x ? 90 : next.x < s.x ? 270
                        : next.y > s.y ? 180 : 0, points.get(i).x,
                        points.get(i).y);
            } else {
                if (!crashed) {
                    drawHead(dir == UP ? 180 : dir == LEFT ? 90 : dir == DOWN
                            ? 0 : 270, points.get(i).x, points.get(i).y);
                }
            }
        }
    }

    public int getX() {
        return x;
    }

    /**
     * Only moves the point the next step starts from; cells already in points stay where they are.
     */
    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

}
