/*
 * Lists level files and lets the user open one for editing, create one by name, delete one, or go
 * back to the parent screen. Each activation runs on a new thread. Opening or creating a level
 * stores it in LD32.level before Core.setScreen(null) clears the screen.
 */
package com.fendano.ld32;

import com.fendano.core.Core;
import com.fendano.core.gui.Component;
import com.fendano.core.gui.Screen;
import com.fendano.ld32.screen.BaseScreen;
import com.fendano.ld32.screen.ScoreLevelSelect;

import java.io.File;

public class LevelEditSelect extends BaseScreen {

	private ScoreLevelSelect levels;

	public LevelEditSelect(Screen parent) {
		super(parent);

		addComponent(this.levels = new ScoreLevelSelect("levels", 300, 100, -400, -160, -1, -1));

		this.setTitle("Level Editor");
		this.setButtons(new String[] { "Edit Level", "New Level", "Delete Level", "Back" });
	}

	@Override
	public void onActivate(Component comp, final String id) {
		new Thread(new Runnable() {
			public void run() {
				if (id.equals("b0") || id.equals("levels")) {
					File sel = levels.getSelected();
					if (sel != null) {
						try {
							// The true flag is the one the play screen passes as false. The level
							// is fully loaded before it goes into LD32.level, so a failed load
							// keeps the previous level and this screen.
							Level tmp = new Level(sel, true);
							tmp.load();
							LD32.level = tmp;
							Core.setScreen(null);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				if (id.equals("b1")) {
					String name = LD32.getText("Enter level name: ", "New Level", null);
					if (name != null) {
						try {
							// A new level gets only its file path under levels/ and is not loaded.
							// The name is used exactly as typed.
							LD32.level = new Level(new File("levels/" + name), true);
							Core.setScreen(null);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				if (id.equals("b2")) {
					File sel = levels.getSelected();
					if (sel != null) {
						sel.delete();
					}
					// The list is refreshed whether or not a file was selected.
					levels.refresh();
				}
				if (id.equals("b3")) {
					Core.setScreen(parent);
				}
			}
		}).start();
	}
}
