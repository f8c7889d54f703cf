package com.fendano.core.resource;

import java.io.File;

import javax.imageio.ImageIO;

import org.lwjgl.opengl.GL11;

/**
 * An OpenGL texture read from an image file.
 */
public class Image extends LoadableResource {
	public static final ResourceList<Image> list = new ResourceList<>("res/textures", Image.class);
	/**
	 * Bytes of graphics memory taken so far by textures and batch buffers.
	 */
	public static long size;

	private int id, width, height;

	public Image(File path) {
		super(path);
	}

	/**
	 * For a texture already on the graphics card, given by its id and size.
	 */
	Image(int id, int width, int height) {
		this.id = id;
		this.width = width;
		this.height = height;
	}

	@Override
	public void load() throws Exception {
		java.awt.image.BufferedImage img = ImageIO.read(path);
		// ImageIO.read gives null for formats it cannot read; this reports the path instead.
		if(img == null) {
			throw new java.io.IOException("Not an image: " + path);
		}
		Image tex = ResourceLoadingUtils.loadTexture(img);
		// Only the id and size are copied; the other Image carries nothing more.
		id = tex.id;
		width = tex.width;
		height = tex.height;
	}

	public void bind() {
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
	}

	@Override
	public void destroy() {
		// The id is stale afterwards, and binding it draws nothing of this texture.
		GL11.glDeleteTextures(id);
	}

	public int getId() {
		return id;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * The texture is stored at the image's own size, so it is as wide as the image.
	 */
	public int getRealWidth() {
		return width;
	}

	public int getRealHeight() {
		return height;
	}
}
