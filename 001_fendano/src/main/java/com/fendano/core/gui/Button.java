/*
 * Draws a text button whose backing strip is wider when highlighted, and reports activation when
 * highlighted and the "gui_activate" bind has just been pressed. The tick and overlay hooks are
 * left empty, so all behaviour sits in rendering and the activation check.
 */
package com.fendano.core.gui;

import com.fendano.core.Graphics;
import com.fendano.core.audio.AudioEngine;
import com.fendano.core.graphics.Graphics11;
import com.fendano.core.input.Input;

import java.awt.Color;

public class Button extends Component  {
	protected String text = "Button";
	public Button(String str,String name, float x, float y, float width,
			float height) {
		super(name, x, y, width, height);
		text=str;
	}
	

	@Override
	public void renderI(Graphics g, Input in, float x, float y, float width,
			float height) {
		g.setColor(Color.BLUE);

		g.setColor(Color.WHITE);
		// The highlighted strip is width-40 wide and the plain one width-80, so highlighting
		// visibly lengthens the bar. Both fills pass four colours with alpha 255, 0, 0, 255.
		if(highlighted){
			g.setColor(200, 200, 200);
			g.fill(Graphics11.RECT, x,y, width-40f, height, 0, new Color[]{new Color(140,140,140,255),new Color(140,140,140,0),new Color(140,140,140,0),new Color(140,140,140,255)});
			g.setColor(Color.YELLOW);
		}else{
			g.fill(Graphics11.RECT, x,y, width-80f, height, 0, new Color[]{new Color(100,100,100,255),new Color(100,100,100,0),new Color(100,100,100,0),new Color(100,100,100,255)});
			g.setColor(Color.WHITE);
		}
		// The font size follows the button height, for example height 24 gives a 20-point font.
		g.setFont("Tahoma", height-4);
		g.drawString(text, x+5, y);
	}


	@Override
	protected void tickI(Input in, AudioEngine ae, float delta, float x, float y,
			float width, float height) {
	}


	@Override
	public boolean isActivated(Input in) {
		// The check is true only on the tick where the bind rises from 0 to a positive value. An
		// undefined bind makes isPressed log an error and return false.
		if(highlighted && in.isPressed("gui_activate")){
			return true;
		}
		return false;
	}


	@Override
	protected void renderOverlayI(Graphics g, Input in, float x, float y,
			float width, float height) {
	}
	
}
