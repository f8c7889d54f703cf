/*
 * Plays Sounds through OpenAL. Each per-sound call takes the sound's source id and either sets a
 * property on that source or starts, pauses or stops it, and a null Sound is ignored. The
 * overloads without a Sound set the same position, velocity and gain properties on the listener
 * instead. create must run before the other calls, since OpenAL needs a current context, and
 * destroy tears that context down at the end.
 */
package com.fendano.core.audio;

import org.lwjgl.openal.AL10;
import org.lwjgl.openal.ALContext;

public class AL10AudioEngine implements AudioEngine
{
	private ALContext al = null;
	@Override
	public void play(Sound s)
	{
		if(s == null)
		{
			return;
		}
		// Looping is cleared first because loop sets it on the same source, and a later play would
		// otherwise keep repeating.
		AL10.alSourcei(s.getID(), AL10.AL_LOOPING, 0);
		AL10.alSourcePlay(s.getID());
	}
	@Override
	public void pause(Sound s)
	{
		if(s == null)
		{
			return;
		}
		AL10.alSourcePause(s.getID());
	}
	@Override
	public void stop(Sound s)
	{
		if(s == null)
		{
			return;
		}
		AL10.alSourceStop(s.getID());
	}
	@Override
	public void loop(Sound s)
	{
		if(s == null)
		{
			return;
		}
		AL10.alSourcei(s.getID(), AL10.AL_LOOPING, 1);
		AL10.alSourcePlay(s.getID());
	}
	@Override
	public void setPos(Sound s, float x, float y, float z)
	{
		if(s == null)
		{
			return;
		}
		AL10.alSource3f(s.getID(), AL10.AL_POSITION, x, y, z);
	}
	@Override
	public void setPos(float x, float y, float z)
	{
		AL10.alListener3f(AL10.AL_POSITION, x, y, z);
	}
	@Override
	public void setVel(Sound s, float x, float y, float z)
	{
		if(s == null)
		{
			return;
		}
		AL10.alSource3f(s.getID(), AL10.AL_VELOCITY, x, y, z);
	}
	@Override
	public void setVel(float x, float y, float z)
	{
		AL10.alListener3f(AL10.AL_VELOCITY, x, y, z);
	}

	@Override
	public void setVolume(Sound s, float v)
	{
		if(s == null)
		{
			return;
		}
		AL10.alSourcef(s.getID(), AL10.AL_GAIN, v);
	}
	@Override
	public void setVolume(float v)
	{
		AL10.alListenerf(AL10.AL_GAIN, v);
	}
	@Override
	public void create() throws Exception
	{
		al = ALContext.create();
	}

	@Override
	public void destroy() throws Exception
	{
		// The context is destroyed before its device; this fails if create was never called.
		al.destroy();
		al.getDevice().destroy();
	}
}
