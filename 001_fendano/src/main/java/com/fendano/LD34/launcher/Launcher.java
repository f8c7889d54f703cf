/*
 * Shows a fixed-size Swing window where the player picks a window mode and a screen resolution,
 * both restored from and saved to user preferences. The resolution list comes from the default
 * screen's display modes. Play closes the window, stores the choices and passes them as
 * command-line style arguments to Core.loadGame with a new LD34 instance; Exit closes the window
 * and ends the process.
 */
package com.fendano.LD34.launcher;

import com.fendano.LD34.LD34;
import com.fendano.core.Core;

import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public class Launcher extends JFrame {

	private JComboBox<String> wm, res;

	private Preferences prefs = Preferences.userNodeForPackage(Launcher.class);

	public Launcher() {
		setTitle("QM Snake Launcher");
		setLayout(null);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setResizable(false);

		JPanel pane = new JPanel();
		pane.setLayout(null);
		pane.setPreferredSize(new Dimension(400, 300));

		JLabel header = new JLabel("QM Snake");
		header.setFont(new Font("Arial", Font.PLAIN, 80));
		header.setBounds(10, 10, 380, 80);
		pane.add(header);

		JSeparator sep = new JSeparator(JSeparator.HORIZONTAL);
		sep.setBounds(10, 100, 380, 1);
		pane.add(sep);

		wm = new JComboBox<String>(new String[]{"Windowed", "Borderless", "Fullscreen"});
		wm.setBounds(10, 110, 100, 25);
		pane.add(wm);
		// With no stored value, index 1 selects Borderless.
		wm.setSelectedIndex(prefs.getInt("wm", 1));

		res = new JComboBox<String>();
		DisplayMode[] modes = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDisplayModes();
		ArrayList<String> modesC = new ArrayList<String>(modes.length);

		// Modes that differ only in refresh rate or bit depth share a size, so modesC keeps each
		// "WxH" string once; two 1920x1080 modes at 60 and 144 Hz give one entry.
		for(DisplayMode mode : modes) {
			if(!modesC.contains(mode.getWidth() + "x" + mode.getHeight())) {
				res.addItem(mode.getWidth() + "x" + mode.getHeight());
				modesC.add(mode.getWidth() + "x" + mode.getHeight());
			}
		}

		DisplayMode def = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDisplayMode();
		// If the stored string is not among the items, a non-editable combo box keeps its current
		// selection.
		res.setSelectedItem(prefs.get("res", def.getWidth() + "x" + def.getHeight()));
		res.setBounds(120, 110, 270, 25);

		JSeparator sep1 = new JSeparator(JSeparator.HORIZONTAL);
		sep1.setBounds(10, 255, 380, 1);
		pane.add(sep1);

		JButton play = new JButton("Play");
		play.setBounds(180, 265, 100, 25);
		pane.add(play);

		JButton exit = new JButton("Exit");
		exit.setBounds(290, 265, 100, 25);
		pane.add(exit);

		// Windowed (index 0) is sent as "-wm 2" and Fullscreen (index 2) as "-wm 0".
		play.addActionListener((ActionEvent e) -> {
			dispose();
			// Every item has the form "WxH", so index 0 is the width and index 1 the height.
			String width = res.getSelectedItem().toString().split("x")[0];
			String height = res.getSelectedItem().toString().split("x")[1];

			try {
				prefs.putInt("wm", wm.getSelectedIndex());
				prefs.put("res", res.getSelectedItem().toString());
				prefs.flush();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// the "-wm" value is the combo box index in reverse order
			Core.loadGame(new String[]{"-wm", 2 - wm.getSelectedIndex() + "", "-w", width, "-h", height}, 1280, 720, new LD34());
		});

		exit.addActionListener((ActionEvent e) -> {
			dispose();
			System.exit(0);
		});

		pane.add(res);

		setContentPane(pane);
		// With a null layout, pack sizes the frame from the pane's 400x300 preferred size.
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}

	/**
	 * Builds a label with absolute bounds, as the null layout requires.
	 */
	public JLabel mkLbl(String text, int x, int y, int width, int height) {
		JLabel lbl = new JLabel(text);

		lbl.setBounds(x, y, width, height);

		return lbl;
	}
}
