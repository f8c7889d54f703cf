/*
 * Pause menu for a running level, offering to resume, save the level, or leave it for the lobby or
 * the level select.
 */
package com.fendano.ld32.screen;

import com.fendano.core.Core;
import com.fendano.core.gui.Component;
import com.fendano.ld32.LD32;
import com.fendano.ld32.Level;
import com.fendano.ld32.LevelEditSelect;
import com.fendano.ld32.LevelPlaySelect;
import com.fendano.ld32.mp.OutPacket;

import java.io.IOException;

public class PauseScreen extends BaseScreen {

	private Level level;
	
	public PauseScreen(Level level) {
		super(null);
		setTitle("Paused");
		// The third button reads Lobby when a multiplayer session exists and Level Select
		// otherwise, matching the two paths taken in onActivate.
		setButtons(new String[]{"Resume","Save Level",LD32.mp == null ? "Level Select" : "Lobby"});
		this.level = level;
	}

	@Override
	public void onActivate(Component comp, String id) {
		if(id.equals("b0")){//resume
			Core.setScreen(null);
		}
		
		if(id.equals("b1")){//save level
			try {
				level.save();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if(id.equals("b2")){//level select or lobby
			if(LD32.mp != null){
				LD32.level = null;
				Core.setScreen(new MPLobbyScreen(null,-1,-1));
				// The end packet carries -1 for both ints, the same pair this side passes to its
				// own new lobby.
				OutPacket end = new OutPacket("end");
				try {
					end.out.writeInt(-1);
					end.out.writeInt(-1);
				} catch (IOException e) {
					e.printStackTrace();
				}
				LD32.mp.send(end);
			}else{
				LD32.level = null;
				// Returns to the selection screen that matches how the level was opened, with a
				// fresh main menu as its parent.
				if(level.isEditing())
					Core.setScreen(new LevelEditSelect(new MainMenu()));
				else
					Core.setScreen(new LevelPlaySelect(new MainMenu()));
			}
		}
	}
	
}
