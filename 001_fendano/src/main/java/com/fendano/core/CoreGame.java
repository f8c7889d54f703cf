/*
 * Declares the hooks a game supplies to the engine: three setup steps, a tick given input, the
 * audio engine, a delta and the screen, separate render passes for Graphics and Graphics3D, a
 * close step and a name.
 */
package com.fendano.core;

import com.fendano.core.audio.AudioEngine;
import com.fendano.core.gui.Screen;
import com.fendano.core.input.Input;

public interface CoreGame
{
	public void init(Input in) throws Exception;
	public void postInit() throws Exception;
	public void openGLInit() throws Exception;
	public void tick(Input in, AudioEngine e, float delta, Screen screen) throws Exception;
	public void render(Graphics g, Input in) throws Exception;
	public void render(Graphics3D g, Input in) throws Exception;
	public void close() throws Exception;
	public String getName();
}
