/*
 * Each field copies the same-named constant from LWJGL's GL11, GL15 or GL20 class. Code holding
 * Core.gl can then name every constant the batch renderer uses through a single instance.
 */
package com.fendano.core.opengl;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;

/**
 * The OpenGL constants the batch renderer draws with.
 */
public class GLContext {
	public final int GL_TRIANGLES = GL11.GL_TRIANGLES;
	public final int GL_QUADS = GL11.GL_QUADS;
	public final int GL_LINES = GL11.GL_LINES;
	public final int GL_LINE_LOOP = GL11.GL_LINE_LOOP;
	public final int GL_ARRAY_BUFFER = GL15.GL_ARRAY_BUFFER;
	public final int GL_ELEMENT_ARRAY_BUFFER = GL15.GL_ELEMENT_ARRAY_BUFFER;
	public final int GL_DYNAMIC_DRAW = GL15.GL_DYNAMIC_DRAW;
	public final int GL_VERTEX_SHADER = GL20.GL_VERTEX_SHADER;
	public final int GL_FRAGMENT_SHADER = GL20.GL_FRAGMENT_SHADER;
	public final int GL_FLOAT = GL11.GL_FLOAT;
	public final int GL_BYTE = GL11.GL_BYTE;
	public final int GL_UNSIGNED_INT = GL11.GL_UNSIGNED_INT;
	public final int GL_TEXTURE_2D = GL11.GL_TEXTURE_2D;
}
