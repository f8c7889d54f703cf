/*
 * Base for the menu screens: it holds a title, builds a column of buttons whose ids b0, b1 and so
 * on follow array order, and draws the title above them.
 */
package com.fendano.ld32.screen;

import com.fendano.core.Graphics;
import com.fendano.core.audio.AudioEngine;
import com.fendano.core.gui.Button;
import com.fendano.core.gui.Screen;
import com.fendano.core.input.Input;

import java.awt.Color;

public abstract class BaseScreen extends Screen {

	protected float titleHeight;
	protected String title;
	
	public BaseScreen(Screen parent) {
		super(parent);
	}

	public void setTitle(String title){
		this.title = title;
	}
	
	public void setButtons(String[] buttons){
		for (int i = 0; i < buttons.length; i++){
			// Button i sits at -60 - (n - i) * 35, with 35 between buttons; for five buttons the
			// first is at -235, the last at -95, and titleHeight becomes 235.
			addComponent(new Button(buttons[i],"b" + i,10,-60 + (buttons.length - i) * -35,300,30));
		}
		titleHeight = buttons.length * 35 + 60;
	}
	
	@Override
	protected void tickS(Input in, AudioEngine ae, float delta, float x, float y,
			float width, float height) {
	}
	
	@Override
	protected void renderS(Graphics g, Input in, float x, float y, float width,
			float height) {
		g.setColor(Color.WHITE);
		g.setFont("Tahoma", 24);
		g.drawString(title, 10, height - titleHeight - 30, new Color(0, 0, 0, 100));
	}

	@Override
	public void onEnter() {
	}

	@Override
	public void onExit() {
	}
	
}
