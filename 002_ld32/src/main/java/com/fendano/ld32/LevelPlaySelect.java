/*
 * Lists levels for play, starts the selected one, shows its score, or returns to the parent
 * screen. The second constructor passes a finished run's kills and time to the list, while the
 * first passes -1 for both.
 */
package com.fendano.ld32;

import com.fendano.core.Core;
import com.fendano.core.gui.Component;
import com.fendano.core.gui.Screen;
import com.fendano.ld32.screen.BaseScreen;
import com.fendano.ld32.screen.ScoreLevelSelect;

import java.io.File;

public class LevelPlaySelect extends BaseScreen {

	private ScoreLevelSelect levels;

	public LevelPlaySelect(Screen parent) {
		super(parent);

		addComponent(this.levels = new ScoreLevelSelect("levels", 300, 100, -400, -160, -1, -1));

		this.setTitle("Level Select");
		this.setButtons(new String[] { "Play Level", "Show Score", "Back" });
	}

	public LevelPlaySelect(Screen parent, int time, int kills) {
		super(parent);

		addComponent(this.levels = new ScoreLevelSelect("levels", 300, 100, -400, -160, kills, time));

		this.setTitle("Level Select");
		this.setButtons(new String[] { "Play Level", "Show Score", "Back" });
	}

	@Override
	public void onActivate(Component comp, final String id) {
		new Thread(new Runnable() {
			public void run() {
				// Activating the list itself acts like b0. LD32.banana is reset to false before
				// the level is built, and LD32.level is set only after load succeeds.
				if (id.equals("b0") || id.equals("levels")) {
					File sel = levels.getSelected();
					if (sel != null) {
						try {
							LD32.banana = false;
							Level tmp = new Level(sel, false);
							tmp.load();
							LD32.level = tmp;
							Core.setScreen(null);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				if (id.equals("b1")) {
					levels.showScore();
				}
				if (id.equals("b2")) {
					Core.setScreen(parent);
				}
			}
		}).start();
	}
}
