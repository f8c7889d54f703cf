/*
 * Shows an about page with five buttons. The first four open web pages in the desktop browser, and
 * the last returns to the parent screen. Button presses arrive in onActivate as ids b0 to b4, in
 * the order given to setButtons. renderS draws a blue panel of credit text over the base title.
 */
package com.fendano.ld32.screen;

import com.fendano.core.Core;
import com.fendano.core.Graphics;
import com.fendano.core.gui.Component;
import com.fendano.core.gui.Screen;
import com.fendano.core.input.Input;
import com.fendano.ld32.LD32;

import java.awt.Color;
import java.awt.Desktop;
import java.net.URI;

public class AboutScreen extends BaseScreen{

	public AboutScreen(Screen parent) {
		super(parent);
		setTitle("About");
		setButtons(new String[]{"LD48 Website","LD48 Entry Page","CORE Website","LWJGL Website","Back"});
	}
	
	@Override
	public void onActivate(Component comp, String id) {
		// Each activation starts a new thread for the browse call, so a slow browser launch or its
		// error dialog does not stall the caller. For b4 the thread finds no matching link and
		// simply ends.
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					if(id.equals("b0")){
						Desktop.getDesktop().browse(new URI("http://www.ludumdare.com/compo/"));
					}
					if(id.equals("b1")){
						Desktop.getDesktop().browse(new URI("https://entry.example/ld32"));
					}
					if(id.equals("b2")){
						Desktop.getDesktop().browse(new URI("https://code.example/core-java-game-engine/src"));
					}
					if(id.equals("b3")){
						Desktop.getDesktop().browse(new URI("http://legacy.lwjgl.org/"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					LD32.showException(e, "Error opening link");
				}
			}
		}).start();
		
		if(id.equals("b4"))
			Core.setScreen(parent);
	}
	
	@Override
	protected void renderS(Graphics g, Input in, float x, float y, float width, float height) {
		super.renderS(g, in, x, y, width, height);
		
		g.setColor(Color.BLUE);
		g.fillRect(300, 100, width - 400, height - 160);
		g.setColor(Color.WHITE);
		g.setFont("Tahoma", 20);
		g.drawString("Melon Thrower is a game made by Melonsmith in 48 hours for LD48.", x + 300, y + 100);
		g.drawString("This game uses the CORE Engine which uses LWJGL, JInput, openGL, and openAL.", x + 300, y + 122);
		g.drawString("Sitting in the sky with watermelons - Melonsmith 2015", x + 300, y + 180);
	}
	
	
	
}
