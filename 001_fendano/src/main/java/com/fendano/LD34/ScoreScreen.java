/*
 * Keeps a per-level score table in a text file under a scores folder and shows it with a Game Over
 * title and three buttons. The constructor merges the stored scores with the new one, sorts them
 * highest first and writes them back. renderS draws that list. tickS grows the boxes and watches
 * the left and right inputs for a choice. It then collapses the boxes and acts on the choice once
 * the table box reports hidden.
 */
package com.fendano.LD34;

import com.fendano.core.Core;
import com.fendano.core.Graphics;
import com.fendano.core.audio.AudioEngine;
import com.fendano.core.gui.Component;
import com.fendano.core.input.Input;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Formatter;
import java.util.Scanner;

public class ScoreScreen extends BaseScreen {
	
	private ArrayList<Integer> scores = new ArrayList<Integer>(100);
	
	/**
	 * Boxed with new Integer so this reference differs from every parsed entry; renderS compares
	 * by reference, so only this run's entry turns yellow even when an older score is equal.
	 */
	private Integer score;
	
	private ClipBox title;
	private ClipBox box;
	
	/**
	 * Window size at the last tick; a change makes tickS resize both boxes.
	 */
	private int lWidth = Core.width;
	private int lHeight = Core.height;
	
	public ScoreScreen(BaseScreen parent, Level level) {
		super(parent);
		score = new Integer(level.getScore());
		if(!new File("scores").exists()) new File("scores").mkdir();
		try {
			int count = 0;
			// At most 98 stored lines are read, so with the new score the file holds at most 99. A
			// missing file leaves the list empty, and a bad line stops reading but keeps what was
			// read.
			Scanner s = new Scanner(new File("scores", level.getININame() + ".txt"));
			while(s.hasNextLine() && ++count <= 98) scores.add(Integer.parseInt(s.nextLine()));
			s.close();
		} catch(Exception e) {}
		scores.add(score);
		// Descending order puts the best at index 0, which renderS uses for BEST and for the gaps;
		// the whole list then overwrites the file.
		scores.sort(new Comparator<Integer>() {
			@Override
			public int compare(Integer o1, Integer o2) {
				return o1 > o2 ? -1 : o1 < o2 ? 1 : 0;
			}});
		try {
			Formatter f = new Formatter(new File("scores", level.getININame() + ".txt"));
			for(Integer s : scores) f.format("%s%n", s);
			f.close();
		} catch(Exception e) {}
		box = new ClipBox(Core.width - 100, Core.height - 240);
	}

	@Override
	public void onActivate(Component comp, String id) {
		
	}

	@Override
	public void onEnter() {
		
	}

	@Override
	public void onExit() {
		
	}

	@Override
	protected void renderS(Graphics g, Input in, float x, float y, float width, float height) {
		box.render(g, width / 2, height / 2 - 20);
		g.setColor(Color.WHITE);
		g.setFont("Arial:26", Graphics.TEXT_LOAD_HEIGHT);
		for(int i = 0; i < scores.size(); i++) {
			g.setColor(Color.WHITE);
			if(scores.get(i) == score) g.setColor(Color.YELLOW);
			g.drawString("" + scores.get(i), 9 + box.getXOff(), 9 + i * 30);
			g.setTextAlign(Graphics.ALIGN_RIGHT, Graphics.ALIGN_TOP);
			// Every entry equal to the best is BEST; another shows the gap to the best, e.g. best
			// 120 and entry 95 prints "-25".
			if(scores.get(0).equals(scores.get(i))) g.drawString("BEST", Core.width - 100 + box.getXOff() - 9, 9 + i * 30);
			else g.drawString("-" + (scores.get(0) - scores.get(i)), Core.width - 100 + box.getXOff() - 9, 9 + i * 30);
			g.setTextAlign(Graphics.ALIGN_LEFT, Graphics.ALIGN_TOP);
			// Rows are 30 pixels apart; drawing stops after the first row whose top is past the
			// window height.
			if(9 + i * 30 > Core.height) break;
		}
		g.resetClip();
		drawButtons(g, "Menu", "Quit", "Retry");
		g.resetClip();
		if(title != null) title.render(g, Core.width / 2, 45);
		g.setColor(Color.WHITE);
		g.setFont("Arial:60", Graphics.TEXT_LOAD_HEIGHT);
		g.setTextAlign(Graphics.ALIGN_CENTER, Graphics.ALIGN_CENTER);
		if(title != null) g.drawString("Game Over", (Core.width - 200) / 2 + title.getXOff(), 35);
		g.setTextAlign(Graphics.ALIGN_LEFT, Graphics.ALIGN_TOP);
		g.resetClip();
	}
	
	private float lastLeft;
	private float lastRight;
	
	private boolean retry;
	private boolean menu;
	private boolean quit;

	@Override
	protected void tickS(Input in, AudioEngine ae, float delta,
			float x, float y, float width, float height) {
		if(lWidth != Core.width || lHeight != Core.height) {
			if(title != null) title.setBounds(Core.width - 100, 70);
			lWidth = Core.width;
			lHeight = Core.height;
			if(box != null) box.setBounds(Core.width - 100, Core.height - 240);
		}
		if(title == null) title = new ClipBox(Core.width - 100, 70);
		box.tick(delta);
		title.tick(delta);
		tickButtons(delta);
		// Holding both quits. Otherwise releasing one side picks menu for left or retry for right,
		// where releasing means its axis was above 0.5 last tick and is below 0.5 now.
		if(in.isDown("left") && in.isDown("right")) {
			quit = true;
			box.setExpanding(false);
			title.setExpanding(false);
			hideButtons();
		} else if(in.getAxis("left") < 0.5 & lastLeft > 0.5) {
			menu = true;
			retry = false;
			box.setExpanding(false);
			title.setExpanding(false);
			hideButtons();
		} else if(in.getAxis("right") < 0.5 & lastRight > 0.5) {
			menu = false;
			retry = true;
			box.setExpanding(false);
			title.setExpanding(false);
			hideButtons();
		}
		// The choice takes effect only once the table box reports hidden, so the collapse plays
		// first.
		if(box.hidden()) {
			if(quit) Core.exit();
			if(retry) {
				LD34.setToLevel(new Level(LD34.level.getININame(), false, false));
				Core.setScreen(null);
			} else if(menu) {
				LD34.setToBG();
				Core.setScreen(new LevelSelectScreen(null));
			}
		}
		// Stored after the checks so the next tick compares against this one.
		lastLeft = in.getAxis("left");
		lastRight = in.getAxis("right");
	}
	
}
