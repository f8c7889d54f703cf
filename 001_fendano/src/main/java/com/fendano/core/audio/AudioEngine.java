/*
 * Declares sound playback controls for single Sounds and, in the overloads without a Sound, global
 * ones, which AL10AudioEngine applies to the listener; create and destroy bracket the engine's
 * use.
 */
package com.fendano.core.audio;

public interface AudioEngine
{
	public void play(Sound s);
	public void pause(Sound s);
	public void stop(Sound s);
	public void loop(Sound s);
	public void setPos(Sound s, float x, float y, float z);
	public void setPos(float x, float y, float z);
	public void setVel(Sound s, float x, float y, float z);
	public void setVel(float x, float y, float z);
	public void setVolume(Sound s, float v);
	public void setVolume(float v);
	public void create() throws Exception;
	public void destroy() throws Exception;
}
