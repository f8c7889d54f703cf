/*
 * Panel that shows either a game-over score or the list of level files from the levels directory.
 * It starts in score mode with a blue background. hideScore adds the list and clears the
 * background, and showScore removes the list and restores the blue. A click while the panel is
 * highlighted in score mode switches to the list, and getSelected reports the chosen file.
 */
package com.fendano.ld32.screen;

import com.fendano.core.Graphics;
import com.fendano.core.audio.AudioEngine;
import com.fendano.core.gui.Component;
import com.fendano.core.gui.Container;
import com.fendano.core.gui.FormButton;
import com.fendano.core.gui.List;
import com.fendano.core.input.Input;

import java.awt.Color;
import java.io.File;

public class ScoreLevelSelect extends Container {

	protected int kills;
	protected int time;
	protected FormButton ok;
	protected List<File> levels;
	protected boolean showScore = true;
	
	public ScoreLevelSelect(String id, float x, float y, float width,
			float height, int kills, int time) {
		super(id, x, y, width, height);
		this.kills = kills;
		this.time = time;
		setBackground(Color.BLUE);
		levels = new List<File>("levels",1,1,-1,-1,new List.AbstractItemManager<File>(){
			@Override
			public String getText(File item, int index) {
				return item.getName();
			}});
		levels.setData(new File("levels").listFiles());
		// Both values at -1 mean there is no finished game to report, so the list is shown at
		// once.
		if(kills == -1 && time == -1)
			hideScore();
	}
	
	public void hideScore(){
		setBackground(new Color(0,0,0,0));
		addComponent(levels);
		showScore = false;
	}
	
	public void showScore(){
		setBackground(Color.BLUE);
		getComponents().remove(levels);
		showScore = true;
	}
	
	@Override
	protected void renderI(Graphics g, Input in, float x, float y, float width,
			float height) {
		super.renderI(g, in, x, y, width, height);
		if(showScore){
			g.setTextAlign(Graphics.ALIGN_CENTER, Graphics.ALIGN_TOP);
			g.setColor(Color.WHITE);
			g.setFont("Tahoma", 35);
			g.drawString("Game Over", x + width / 2, y + 10);
			g.setFont("Tahoma", 25);
			g.drawString("Time: " + time + " seconds", x + width / 2, y + 50);
			g.drawString("Kills: " + kills, x + width / 2, y + 80);
			if(highlighted){
				g.setTextAlign(Graphics.ALIGN_CENTER, Graphics.ALIGN_BOTTOM);
				g.drawString("Click to dismiss.", x + width / 2, y + height);
			}
			// Alignment is reset to left and top so later drawing is not centred.
			g.setTextAlign(Graphics.ALIGN_LEFT, Graphics.ALIGN_TOP);
		}
	}
	
	@Override
	public void tickI(Input in, AudioEngine ae, float delta, float x, float y,
			float width, float height) {
		super.tickI(in, ae, delta, x, y, width, height);
		if(highlighted && in.isPressed("gui_activate") && showScore)
			hideScore();
	}
	
	@Override
	public void onActivate(Component comp, String id) {
		super.onActivate(comp, id);
	}

	public File getSelected() {
		// The lobby checks this result for null before starting a game.
		return levels.getSelectedItem();
	}
	
	/**
	 * Re-reads the levels directory, so files added since construction appear in the list.
	 */
	public void refresh(){
		levels.setData(new File("levels").listFiles());
	}
	
}
