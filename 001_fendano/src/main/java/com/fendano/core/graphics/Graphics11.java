/*
 * Draws rectangles, lines, ellipses, polygons, textured images and bitmap-font text with OpenGL
 * 1.1 immediate mode. create sets up alpha blending and a top-left-origin orthographic projection
 * and has to run before any drawing. Drawing calls add the clip origin (clipX, clipY) to their
 * coordinates, so after setClip positions are relative to the clip rectangle while the scissor
 * test does the cutting. Text is laid out glyph by glyph from the CoreFont image through
 * drawImage, and Core.glCalls counts the primitives and state changes issued.
 */
package com.fendano.core.graphics;

import com.fendano.core.Core;
import com.fendano.core.geom.Vector2;
import com.fendano.core.resource.Image;

import java.awt.Color;

import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;

/**
 * Using OpenGL 1.1 to draw graphics
 */
public class Graphics11 extends BasicGraphics {

	/** A unit rectangle shape for the fill and draw methods */
	public static final Vector2[] RECT = {new Vector2(0, 0), new Vector2(1, 0), new Vector2(1, 1), new Vector2(0, 1)};

	private Color color = Color.WHITE;
	/**
	 * clip fields hold the origin and size from setClip or resetClip; rot is the sum of every
	 * rotate angle, in degrees.
	 */
	private float clipX, clipY, clipW, clipH, rot;

	@Override
	public void fillRect(float x, float y, float width, float height) {
		// Offsets by the clip origin so callers draw relative to the clip rectangle.
		x += clipX;
		y += clipY;
		if(!checkBounds(x, y, width, height)){
			return;
		}
		GL11.glBegin(GL11.GL_QUADS);
		GL11.glVertex2f(x, y);
		GL11.glVertex2f(x + width, y);
		GL11.glVertex2f(x + width, y + height);
		GL11.glVertex2f(x, y + height);
		GL11.glEnd();
		Core.glCalls++;
	}

	@Override
	public void drawRect(float x, float y, float width, float height) {
		x += clipX;
		y += clipY;
		if(!checkBounds(x, y, width, height)){
			return;
		}
		GL11.glBegin(GL11.GL_LINE_LOOP);
		GL11.glVertex2f(x, y);
		GL11.glVertex2f(x + width, y);
		GL11.glVertex2f(x + width, y + height);
		GL11.glVertex2f(x, y + height);
		GL11.glEnd();
		Core.glCalls++;
	}

	@Override
	public void drawLine(float x, float y, float x2, float y2) {
		x += clipX;
		y += clipY;
		x2 += clipX;
		y2 += clipY;
		if(!checkBounds(x, y, Math.abs(x2 - x), Math.abs(y2 - y))){
			return;
		}
		GL11.glBegin(GL11.GL_LINES);
		GL11.glVertex2f(x, y);
		GL11.glVertex2f(x2, y2);
		GL11.glEnd();
		Core.glCalls++;
	}

	/**
	 * Culling check for an area; currently every area is drawn
	 */
	private boolean checkBounds(float x, float y, float width, float height){
		return true;
	}

	@Override
	public void drawImage(Image image, float x, float y, float width, float height) {
		if(image == null){return;}
		drawImage(image, x, y, width, height, 0, 0, image.getWidth(), image.getHeight());
	}

	@Override
	public void drawImage(Image image, float x, float y, float width, float height, float imgX, float imgY,
			float imgWidth, float imgHeight) {
		x += clipX;
		y += clipY;
		if(!checkBounds(x, y, width, height)){
			return;
		}
		if(image != null)
			image.bind();
		GL11.glPushMatrix();
		// Vertices are given relative to (x, y) under a pushed translation, so the modelview
		// matrix is unchanged after the pop.
		GL11.glTranslatef(x, y, 0);

		GL11.glBegin(GL11.GL_QUADS);
		if(image != null)
			GL11.glTexCoord2f(imgX / image.getRealWidth(), imgY / image.getRealHeight());
		GL11.glVertex2f(0, 0);
		if(image != null)
			GL11.glTexCoord2f((imgX + imgWidth) / image.getRealWidth(), imgY / image.getRealHeight());
		GL11.glVertex2f(0 + width, 0);
		if(image != null)
			GL11.glTexCoord2f((imgX + imgWidth) / image.getRealWidth(), (imgY + imgHeight) / image.getRealHeight());
		GL11.glVertex2f(0 + width, 0 + height);
		if(image != null)
			GL11.glTexCoord2f(imgX / image.getRealWidth(), (imgY + imgHeight) / image.getRealHeight());
		GL11.glVertex2f(0, 0 + height);
		GL11.glEnd();
		GL11.glPopMatrix();
		// Binds texture 0 so later primitives do not sample this image.
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
		Core.glCalls+=3;
	}

	@Override
	public void setColor(Color color) {
		if(color == null){
			color = Color.WHITE;
		}
		this.color = color;
		Core.glCalls++;
		// Channels are scaled from 0..255 to 0..1, so 255 becomes 1.0 and 128 about 0.502.
		GL11.glColor4f(color.getRed() / 255.0f, color.getGreen() / 255.0f, color.getBlue() / 255.0f, color.getAlpha() / 255.0f);
	}

	@Override
	public void setColor(Color color, int alpha) {
		setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha));
	}

	@Override
	public void setColor(int r, int g, int b) {
		setColor(new Color(r, g, b));
	}

	@Override
	public Color getColor() {
		return color;
	}

	@Override
	public String getName() {
		return "OpenGL 1.1";
	}

	@Override
	public void create() throws Exception {
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		GL11.glLoadIdentity();
		// The projection maps x 0..Core.width left to right and y 0..Core.height top to bottom;
		// switching back to modelview makes later translate and rotate calls move drawing.
		GL11.glMatrixMode(GL11.GL_PROJECTION);
		GL11.glLoadIdentity();
		GL11.glOrtho(0, Core.width, Core.height, 0, -1, 1);
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		GL11.glClearColor(0, 0, 0, 0);
	}

	@Override
	public void destory() {
		// TODO OpenGL 1.1 destory method
	}

	@Override
	public void drawString(String text, float x, float y, Color textBG) {
		// A negative size means the font's own height, and that value is written back to
		// fontHeight.
		if(fontHeight < 0){
			fontHeight = font.getHeight();
		}
		if(fontHAlign == ALIGN_CENTER){
			x -= stringWidth(text) / 2;
		}
		if(fontHAlign == ALIGN_RIGHT){
			x -= stringWidth(text);
		}
		if(fontVAlign == ALIGN_CENTER){
			y -= fontHeight / 2;
		}
		if(fontVAlign == ALIGN_BOTTOM){
			y -= fontHeight;
		}
		int offset = 0;
		// Glyphs scale by requested size over font height; size 24 on a 12 pixel font gives 2, so
		// a 5 pixel glyph advances 13 units with the 3 unit gap.
		float scale = fontHeight / font.getHeight();
		if(textBG != null){
			// The background box is filled in textBG and the previous colour restored, so glyphs
			// keep the caller's colour.
			Color old = getColor();
			setColor(textBG);
			fillRect(x, y, stringWidth(text), fontHeight);
			setColor(old);
		}
		for(int i = 0; i < text.length(); i++){
			for(int j = 0; j < font.getCharlist().length; j++){
				// Each character is matched against every glyph; characters with no glyph add
				// nothing, and each matching glyph is drawn.
				if(font.getCharlist()[j].getLetter() == text.charAt(i)){
					drawImage(font.getImage(), x + offset, y, 
							font.getCharlist()[j].getWidth() * scale, fontHeight, 
							font.getCharlist()[j].getPos(), 0, 
							font.getCharlist()[j].getWidth(), font.getHeight());
					// offset is an int, so the compound assignment truncates the running sum to a
					// whole number each time.
					offset += font.getCharlist()[j].getWidth() * scale + 3;
				}
			}
		}
	}

	@Override
	public void drawString(String text, float x, float y) {
		drawString(text, x, y, null);
	}

	@Override
	public int stringWidth(String text) {
		if(fontHeight < 0){
			fontHeight = font.getHeight();
		}
		int offset = 0;
		float scale = fontHeight / font.getHeight();
		for(int i = 0; i < text.length(); i++){
			for(int j = 0; j < font.getCharlist().length; j++){
				if(font.getCharlist()[j].getLetter() == text.charAt(i)){
					offset += font.getCharlist()[j].getWidth()*scale + 3;
				}
			}
		}
		return offset;
	}

	@Override
	public void setClip(float x, float y, float width, float height) {
		clipX = x;
		clipY = y;
		clipW = width;
		clipH = height;

		// scale from virtual coordinates to display pixels; scissor origin is bottom-left
		GL11.glEnable(GL11.GL_SCISSOR_TEST);
		// Converts virtual units to display pixels and flips y because the scissor box is measured
		// from the bottom; with 600 virtual rows on a 1200 pixel display, y 10 and height 100 give
		// a box from pixel 980 to 1180.
		GL11.glScissor((int)(x*((double)Display.getWidth()/Core.width)), 
				Display.getHeight()-(int)(y*((double)Display.getHeight()/Core.height))-(int)(height*((double)Display.getHeight()/Core.height)), 
				(int)(width*((double)Display.getWidth()/Core.width)),
				(int)(height*((double)Display.getHeight()/Core.height)));
	}

	@Override
	public void resetClip() {
		// Unlike the base version this turns scissoring off and resets the clip origin to 0, 0.
		clipX = 0;
		clipY = 0;
		clipW = Core.width;
		clipH = Core.height;
		GL11.glDisable(GL11.GL_SCISSOR_TEST);
	}

	@Override
	public void rotate(float rot, float x, float y) {
		// Rotates about (x, y) by composing onto the modelview matrix without a push, so it stays
		// in force for later drawing.
		GL11.glTranslatef(x, y, 0);
		GL11.glRotatef(rot, 0, 0, 1);
		GL11.glTranslatef(-x, -y, 0);
		this.rot += rot;
	}

	@Override
	public void fill(Vector2[] shape, float x, float y, float width, float height, float rot, Color[] colors) {
		// Shape points are scaled by width and height and offset by x and y; colors, when given,
		// needs one entry per vertex.
		x += clipX;
		y += clipY;
		Color old = getColor();
		GL11.glBegin(GL11.GL_POLYGON);
		for(int i = 0; i < shape.length; i++){
			if(colors != null)
				setColor(colors[i]);
			GL11.glVertex2f(shape[i].x * width + x, shape[i].y * height + y);
		}
		if(colors != null)
			setColor(old);
		GL11.glEnd();
	}

	@Override
	public void draw(Vector2[] shape, float x, float y, float width, float height, float rot, Color[] colors) {
		// TODO OpenGl 1.1  draw shape outline method
		
	}

	@Override
	public void setClearColor(Color color) {
		Core.glCalls++;
		GL11.glClearColor(color.getRed() / 255.0f, color.getGreen() / 255.0f, color.getBlue() / 255.0f, color.getAlpha() / 255.0f);
	}

	@Override
	public void rotateTo(float rot, float x, float y) {
		// Rotates by the difference from the running total; with rot at 30, rotateTo(90) rotates
		// by 60 and leaves the total at 90.
		rotate(rot - this.rot, x, y);
	}

	@Override
	public float getRotation() {
		return this.rot;
	}

	@Override
	public void drawImage(Image image, float x, float y, float width, float height, float rotation) {
		if(image == null){return;}
		drawImage(image, x, y, width, height, 0, 0, image.getWidth(), image.getHeight(), rotation);
	}

	@Override
	public void drawImage(Image image, float x, float y, float width, float height, float imgX, float imgY,
			float imgWidth, float imgHeight, float rotation) {
		// Turns about the centre of the destination rectangle.
		float cx = x + clipX + width / 2, cy = y + clipY + height / 2;
		// The centre includes the clip origin because the inner drawImage adds it to x and y too;
		// push and pop keep the rotation local.
		GL11.glPushMatrix();
		GL11.glTranslatef(cx, cy, 0);
		GL11.glRotatef(rotation, 0, 0, 1);
		GL11.glTranslatef(-cx, -cy, 0);
		drawImage(image, x, y, width, height, imgX, imgY, imgWidth, imgHeight);
		GL11.glPopMatrix();
	}

	@Override
	public void drawString(String text, float x, float y, int horizontal, int vertical) {
		drawString(text, x, y, horizontal, vertical, null);
	}

	@Override
	public void drawString(String text, float x, float y, int horizontal, int vertical, Color textBG) {
		// Saves the current alignment and restores it afterwards, so later text is unaffected.
		int h = fontHAlign, v = fontVAlign;
		setTextAlign(horizontal, vertical);
		drawString(text, x, y, textBG);
		setTextAlign(h, v);
	}

	@Override
	public void drawCircle(float x, float y, float width, float height) {
		ellipse(GL11.GL_LINE_LOOP, x + clipX, y + clipY, width, height);
	}

	@Override
	public void fillCircle(float x, float y, float width, float height) {
		ellipse(GL11.GL_POLYGON, x + clipX, y + clipY, width, height);
	}

	/**
	 * An ellipse filling the rectangle, as 32 straight segments.
	 */
	private void ellipse(int mode, float x, float y, float width, float height) {
		GL11.glBegin(mode);
		for(int i = 0; i < 32; i++){
			// Step is 2π/32; i 8 gives a of π/2, the bottom middle point since y grows downward.
			double a = Math.PI * 2 * i / 32;
			GL11.glVertex2f(x + width / 2 + (float) Math.cos(a) * width / 2, y + height / 2 + (float) Math.sin(a) * height / 2);
		}
		GL11.glEnd();
		Core.glCalls++;
	}

	@Override
	public void finish() {
		GL11.glFinish();
	}

	@Override
	public void setRenderingScale(int width, int height) {
		GL11.glMatrixMode(GL11.GL_PROJECTION);
		GL11.glLoadIdentity();
		GL11.glOrtho(0, width, height, 0, -1, 1);
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
	}

	/**
	 * The width of the length characters of text that start at index start.
	 */
	@Override
	public int stringWidth(String text, int start, int length) {
		// substring throws if start or start plus length falls outside text.
		return stringWidth(text.substring(start, start + length));
	}

	@Override
	public boolean hasBatchRender() {
		return false;
	}

	@Override
	public GLBatchRender getBatchRender() {
		return null;
	}

}
