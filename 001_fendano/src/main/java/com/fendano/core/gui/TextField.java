/*
 * A text box that draws itself and forwards typing to a TextInput. Keys are taken only while the
 * pointer is over the box, and a caret shows the insertion point during that time.
 */
package com.fendano.core.gui;

import com.fendano.core.Graphics;
import com.fendano.core.audio.AudioEngine;
import com.fendano.core.input.Input;
import com.fendano.core.input.TextInput;

import java.awt.Color;

/**
 * A box of text typed into while the mouse is over it.
 */
public class TextField extends Component {
	private TextInput tin;

	public TextField(String text, String id, float x, float y, float width, float height) {
		super(id, x, y, width, height);
		tin = new TextInput(text);
	}

	public String getText() {
		return tin.getText();
	}

	/**
	 * Returns this so the call can be chained after the constructor.
	 */
	public TextField setText(String text) {
		tin.setText(text);
		return this;
	}

	@Override
	protected void renderI(Graphics g, Input in, float x, float y, float width, float height) {
		g.setColor(highlighted ? Color.WHITE : Color.LIGHT_GRAY);
		g.fillRect(x, y, width, height);
		g.setColor(Color.BLACK);
		g.drawRect(x, y, width, height);
		g.setClip(x, y, width, height);
		// The font size follows the box: a box 30 high gets 26.
		g.setFont("Tahoma", height - 4);
		g.drawString(tin.getText(), 4, 2);
		if(highlighted) {
			// The caret's offset is the width of the text before the caret position, plus the same
			// 4-pixel margin the text is drawn with.
			float caret = 4 + g.stringWidth(tin.getText(), 0, tin.getCaretPos());
			g.fillRect(caret, 2, 2, height - 4);
		}
		g.resetClip();
	}

	@Override
	protected void renderOverlayI(Graphics g, Input in, float x, float y, float width, float height) {
	}

	@Override
	protected void tickI(Input in, AudioEngine ae, float delta, float x, float y, float width, float height) {
		// Enabling before the tick means typing stops in the same frame the pointer leaves.
		tin.setEnabled(highlighted);
		tin.tick();
	}

	@Override
	public boolean isActivated(Input in) {
		// It never reports activation, so a Container holding it never calls onActivate for it.
		return false;
	}
}
