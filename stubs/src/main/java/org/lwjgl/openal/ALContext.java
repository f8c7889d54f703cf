/*
 * Stand-in for LWJGL 2's org.lwjgl.openal.ALContext, which cannot share a class path with LWJGL 3.
 * It holds only the members the engine calls and opens the default OpenAL device and a current
 * context on it through LWJGL 3's ALC10, ALC and AL.
 */
package org.lwjgl.openal;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public class ALContext {

	private final ALDevice device;
	private final long context;

	private ALContext(ALDevice device, long context) {
		this.device = device;
		this.context = context;
	}

	public static ALContext create() {
		long handle = ALC10.alcOpenDevice((ByteBuffer) null);
		if(handle == 0) {
			throw new IllegalStateException("No OpenAL device could be opened.");
		}
		ALCCapabilities caps = ALC.createCapabilities(handle);
		long context = ALC10.alcCreateContext(handle, (IntBuffer) null);
		if(context == 0 || !ALC10.alcMakeContextCurrent(context)) {
			ALC10.alcCloseDevice(handle);
			throw new IllegalStateException("No OpenAL context could be made current.");
		}
		AL.createCapabilities(caps);
		return new ALContext(new ALDevice(handle), context);
	}

	public ALDevice getDevice() {
		return device;
	}

	public void destroy() {
		ALC10.alcMakeContextCurrent(0);
		ALC10.alcDestroyContext(context);
	}

	public static class ALDevice {
		private final long handle;

		private ALDevice(long handle) {
			this.handle = handle;
		}

		public void destroy() {
			ALC10.alcCloseDevice(handle);
		}
	}
}
