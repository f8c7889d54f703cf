/*
 * Helpers that turn pixels and GLSL source into OpenGL objects and hand back their ids: a texture
 * wrapped in an Image, a compiled shader, and a program linked from two shaders. Every call goes
 * through GL11 or GL20, so the calling thread needs a current context. A failed compile or link
 * deletes the half-made object and throws with the driver's log, so the caller never gets a dead
 * id.
 */
package com.fendano.core.resource;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;

public class ResourceLoadingUtils {

	/**
	 * Uploads the image as an RGBA texture, top row first, drawn with nearest filtering.
	 */
	public static Image loadTexture(BufferedImage img) throws IOException {
		int width = img.getWidth(), height = img.getHeight();
		ByteBuffer buf = BufferUtils.createByteBuffer(width * height * 4);
		for(int y = 0; y < height; y++) {
			for(int x = 0; x < width; x++) {
				int argb = img.getRGB(x, y);
				// getRGB packs ARGB into one int; the bytes go out as R, G, B, A, and each cast
				// keeps the low eight bits, so 0x80FF2000 is written FF 20 00 80.
				buf.put((byte) (argb >> 16)).put((byte) (argb >> 8)).put((byte) argb).put((byte) (argb >> 24));
			}
		}
		// Flip moves the position back to zero, so glTexImage2D reads from the first pixel and not
		// from the end.
		buf.flip();
		int id = GL11.glGenTextures();
		if(id == 0) {
			throw new IOException("No texture could be made (is there a current OpenGL context?)");
		}
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
		GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, 1);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
		GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, width, height, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, buf);
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
		// A running byte total over every upload: a 2x2 image adds 16.
		Image.size += width * height * 4;
		return new Image(id, width, height);
	}

	public static int loadShader(String source, int type) {
		int id = GL20.glCreateShader(type);
		GL20.glShaderSource(id, source);
		GL20.glCompileShader(id);
		if(GL20.glGetShaderi(id, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE) {
			String log = GL20.glGetShaderInfoLog(id);
			GL20.glDeleteShader(id);
			throw new IllegalStateException("Shader failed to compile: " + log);
		}
		return id;
	}

	public static int loadProgram(int vertex, int fragment) {
		int id = GL20.glCreateProgram();
		// The shaders stay owned by the caller; nothing here detaches or deletes them.
		GL20.glAttachShader(id, vertex);
		GL20.glAttachShader(id, fragment);
		GL20.glLinkProgram(id);
		if(GL20.glGetProgrami(id, GL20.GL_LINK_STATUS) == GL11.GL_FALSE) {
			String log = GL20.glGetProgramInfoLog(id);
			GL20.glDeleteProgram(id);
			throw new IllegalStateException("Shader program failed to link: " + log);
		}
		return id;
	}
}
