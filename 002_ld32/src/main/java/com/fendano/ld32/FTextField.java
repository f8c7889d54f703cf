/*
 * Adds a Z key to a text field's key handling by reaching with reflection into the private input
 * object that TextField keeps in its field "tin", and into that input's private text buffer and
 * key list. The constructor captures these once and appends the extra key, while setText swaps a
 * new input object into the same private field.
 */
package com.fendano.ld32;

import com.fendano.core.Core;
import com.fendano.core.input.TextInput;
import com.fendano.core.gui.TextField;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class FTextField extends TextField {
	private TextInput tinInput;
	private Field tinField;
	private StringBuilder text;
	private ArrayList<TextInput.Key> keys;
	
	public FTextField(String text, String id, float x, float y, float width, float height) {
		super(text, id, x, y, width, height);
		try {
			// getClass().getSuperclass() is TextField only when the runtime class is exactly
			// FTextField; any further subclass would search FTextField for "tin" instead.
			tinField = getClass().getSuperclass().getDeclaredField("tin");
			tinField.setAccessible(true);
			tinInput = (TextInput) tinField.get(this);
			Field f = tinInput.getClass().getDeclaredField("text");
			f.setAccessible(true);
			this.text = (StringBuilder) f.get(tinInput);
			f = tinInput.getClass().getDeclaredField("keys");
			f.setAccessible(true);
			keys = (ArrayList<TextInput.Key>) f.get(tinInput);
			
			com.fendano.core.system.System.Key[] sk = Core.sys.getKeys();
			// One Z entry is added for each system key named "Z", so none is added if the system
			// reports no such key.
			for(int i = 0; i < sk.length; i++) {
				if(sk[i].getName().equals("Z")) {
					keys.add(new TextInput.Key("z", "Z", sk[i]));
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public TextField setText(String text) {
		try {
			// Replaces the whole input object instead of editing it, so the text and keys captured in
			// the constructor still point at the old input.
			tinField.set(this, new TextInput(text));
		}catch(IllegalArgumentException e) {
			e.printStackTrace();
		}catch(IllegalAccessException e) {
			e.printStackTrace();
		}
		return this;
	}
}
