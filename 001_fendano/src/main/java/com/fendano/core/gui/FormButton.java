package com.fendano.core.gui;

import com.fendano.core.Graphics;
import com.fendano.core.input.Input;

import java.awt.Color;

public class FormButton extends Button {

	public FormButton(String str, String name, float x, float y, float width,
			float height) {
		super(str, name, x, y, width, height);
	}
	
	/**
	 * Overrides render itself, not renderI, so this draws a filled, outlined box instead of the
	 * gradient plate.
	 */
	@Override
	public void render(Graphics g, Input in, float x, float y, float width,
			float height) {
		g.setColor(Color.BLUE);
		if(highlighted){
			g.setColor(Color.CYAN);
		}
		g.fillRect(x, y, width, height);
		g.setColor(Color.WHITE);
		g.drawRect(x, y, width, height);
		
		g.setColor(Color.WHITE);
		if(highlighted){
			g.setColor(Color.BLACK);
		}
		
		// center the label in the button, then restore the default alignment
		g.setTextAlign(Graphics.ALIGN_CENTER, Graphics.ALIGN_CENTER);
		g.setFont("Tahoma", height - 4);
		// Centred both ways, this point is the label's center.
		g.drawString(text, x + width/2, y + height/2);
		g.setTextAlign(Graphics.ALIGN_LEFT, Graphics.ALIGN_TOP);
	}
	

}
