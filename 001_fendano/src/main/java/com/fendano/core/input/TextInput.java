/*
 * Turns presses of the system's keys into an editable string with a caret. loadKeys runs once at
 * construction and reads Core.sys, so that system must be ready first; it pairs each recognised
 * key with an unshifted and a shifted string and keeps handles to shift, backspace, left and
 * right. tick must be called repeatedly while enabled; each call applies at most one edit, then
 * latches the key that caused it until that key is released. getText returns the string as of the
 * last edit or setText.
 */
package com.fendano.core.input;

import com.fendano.core.Core;

import java.util.ArrayList;

/**
 * Keyboard text input.
 */
public class TextInput {
	
	/**
	 * Filled in by loadKeys from the system key list. tick dereferences LSHIFT, BACK, LEFT and
	 * RIGHT, so every one of those names must exist in that list.
	 */
	private com.fendano.core.system.System.Key LSHIFT, RSHIFT, BACK, LEFT, RIGHT;
	private ArrayList<Key> keys;
	private StringBuilder text;
	/**
	 * Snapshot of text taken after each edit and in setText; getText never builds a new string.
	 */
	private String cache = "";
	private boolean enabled;
	/**
	 * caretPos is the insertion index, from 0 to text length. lastKey is the code of the key
	 * behind the last edit, or -1 when no key is latched.
	 */
	private int caretPos, lastKey = -1;
	
	public TextInput(String text) {
		this.cache = text;
		this.caretPos = text.length();
		this.text = new StringBuilder(text);
		this.loadKeys();
	}
	
	public void setEnabled(boolean enabled) {  this.enabled = enabled;  }
	
	public void tick() {
		if(!this.enabled) return;
		for(int i = 0; i < keys.size(); i++) {
			if(keys.get(i).getKey().isPressed()) {
				// While a key is latched, nothing is edited, so holding a key inserts its
				// character only once.
				if(lastKey == -1) {
					// The edit depends on which of BACK, LEFT and RIGHT are held, checked in that
					// order, not on which list entry matched. While BACK is held, a fresh press of
					// any other key also deletes.
					if(BACK.isPressed()) {
						if(this.caretPos > 0) {
							// Removes the character before the caret: text "ab" with caret 2
							// becomes "a" with caret 1.
							text.deleteCharAt(caretPos-1);				
							this.caretPos--;
						}
					} else if(LEFT.isPressed()) {
						if(this.caretPos > 0) this.caretPos--;
					} else if(RIGHT.isPressed()) {
						if(this.caretPos < this.text.length()) this.caretPos++;
					} else {
						// Only LSHIFT selects the shifted string. For example, with shift held the
						// "1" key inserts "!".
						if(LSHIFT.isPressed()) {
							text.insert(caretPos, keys.get(i).getSecondary());	
						} else {
							text.insert(caretPos, keys.get(i).getPrimary());	
						}
						
						this.caretPos++;
					}	  	 	
	     
					// The edit is latched on this key's code. The next scan clears it once this
					// key is seen released.
					lastKey = keys.get(i).getKey().getCode();	 
					cache = text.toString();
					// Returns right away so later keys in the list cannot add a second edit in the
					// same tick.
					return;
				}
			} else if(keys.get(i).getKey().getCode() == lastKey) lastKey = -1;
		}
	}
	
	public String getText() {  return cache;  }
	
	private void loadKeys() {
		keys = new ArrayList<Key>();
		
		com.fendano.core.system.System.Key[] sysKeys = Core.sys.getKeys();
	
		for(int i = 0; i < sysKeys.length; i++) {
			Key toAdd = null;
			
			// Names are matched in upper case. A name not listed below adds no entry, and LSHIFT
			// is kept only as a handle, so shift alone never edits.
			switch(sysKeys[i].getName().toUpperCase()) {
				case "SPACE": toAdd = new Key(" ", " ", sysKeys[i]); break;
				
				case "LSHIFT": LSHIFT = sysKeys[i]; break;

				// The empty strings are never inserted; these entries exist so a press is detected
				// and latched, while the action comes from the BACK, LEFT and RIGHT checks.
				case "BACK": BACK = sysKeys[i]; toAdd = new Key("", "", sysKeys[i]); break;
				case "LEFT": LEFT = sysKeys[i]; toAdd = new Key("", "", sysKeys[i]); break;
				case "RIGHT": RIGHT = sysKeys[i]; toAdd = new Key("", "", sysKeys[i]); break;
					
				case ";": toAdd = new Key(";", ":", sysKeys[i]); break;
				case ".": toAdd = new Key(".", ">", sysKeys[i]); break;
				case ",": toAdd = new Key(",", "<", sysKeys[i]); break;
				case "'": toAdd = new Key("'", "\"", sysKeys[i]); break;
				case "/": toAdd = new Key("/", "?", sysKeys[i]); break;

				case "=": toAdd = new Key("=", "+", sysKeys[i]); break;
				case "-": toAdd = new Key("-", "_", sysKeys[i]); break;
				
				case "[": toAdd = new Key("[", "{", sysKeys[i]); break;
				case "]": toAdd = new Key("]", "}", sysKeys[i]); break;
				case "\\": toAdd = new Key("\\", "|", sysKeys[i]); break;
				case "`": toAdd = new Key("`", "~", sysKeys[i]); break;	
				
				// Enter inserts a newline in both states.
				case "ENTER": toAdd = new Key("\n", "\n", sysKeys[i]); break;
					
				case "1": toAdd = new Key("1", "!", sysKeys[i]); break;
				case "2": toAdd = new Key("2", "@", sysKeys[i]); break;
				case "3": toAdd = new Key("3", "#", sysKeys[i]); break;
				case "4": toAdd = new Key("4", "$", sysKeys[i]); break;
				case "5": toAdd = new Key("5", "%", sysKeys[i]); break;
				case "6": toAdd = new Key("6", "^", sysKeys[i]); break;
				case "7": toAdd = new Key("7", "&", sysKeys[i]); break;
				case "8": toAdd = new Key("8", "*", sysKeys[i]); break;
				case "9": toAdd = new Key("9", "(", sysKeys[i]); break;
				case "0": toAdd = new Key("0", ")", sysKeys[i]); break;
					
				case "A": toAdd = new Key("a", "A", sysKeys[i]); break;
				case "B": toAdd = new Key("b", "B", sysKeys[i]); break;
				case "C": toAdd = new Key("c", "C", sysKeys[i]); break;
				case "D": toAdd = new Key("d", "D", sysKeys[i]); break;
				case "E": toAdd = new Key("e", "E", sysKeys[i]); break;
				case "F": toAdd = new Key("f", "F", sysKeys[i]); break;
				case "G": toAdd = new Key("g", "G", sysKeys[i]); break;
				case "H": toAdd = new Key("h", "H", sysKeys[i]); break;
				case "I": toAdd = new Key("i", "I", sysKeys[i]); break;
				case "J": toAdd = new Key("j", "J", sysKeys[i]); break;
				case "K": toAdd = new Key("k", "K", sysKeys[i]); break;
				case "L": toAdd = new Key("l", "L", sysKeys[i]); break;
				case "M": toAdd = new Key("m", "M", sysKeys[i]); break;
				case "N": toAdd = new Key("n", "N", sysKeys[i]); break;
				case "O": toAdd = new Key("o", "O", sysKeys[i]); break;
				case "P": toAdd = new Key("p", "P", sysKeys[i]); break;
				case "Q": toAdd = new Key("q", "Q", sysKeys[i]); break;
				case "R": toAdd = new Key("r", "R", sysKeys[i]); break;
				case "S": toAdd = new Key("s", "S", sysKeys[i]); break;
				case "T": toAdd = new Key("t", "T", sysKeys[i]); break;
				case "U": toAdd = new Key("u", "U", sysKeys[i]); break;
				case "V": toAdd = new Key("v", "V", sysKeys[i]); break;
				case "W": toAdd = new Key("w", "W", sysKeys[i]); break;
				case "X": toAdd = new Key("x", "X", sysKeys[i]); break;
				case "Y": toAdd = new Key("y", "Y", sysKeys[i]); break;
				case "Z": toAdd = new Key("z", "Z", sysKeys[i]); break;
			}
	    
			if(toAdd != null) this.keys.add(toAdd);
		}
	}
	
	/**
	 * Binds one system key to the string it inserts with and without shift.
	 */
	public static class Key {
		private String primary, secondary;
		private com.fendano.core.system.System.Key key;
		
		public Key(String primary, String secondary, com.fendano.core.system.System.Key key) {
			this.primary = primary;
			this.secondary = secondary;
			this.key = key;
		}
		
		public String getPrimary() {  return primary;  }
		public void setPrimary(String primary) {  this.primary = primary;  }
		
		public String getSecondary() {  return secondary;  }
		public void setSecondary(String secondary) {  this.secondary = secondary;  }
		
		public com.fendano.core.system.System.Key getKey() {  return key;  }
		public void setKey(com.fendano.core.system.System.Key key) {  this.key = key;  }
	}
	
	public void setText(String text) {
		// Clears the buffer in place, so caret and cache are reset to match the new contents.
		this.text.delete(0, this.text.length());
		this.text.append(text);
		this.text.trimToSize();
		
		this.caretPos = this.text.length();
		this.cache = this.text.toString();
	}
	
	/**
	 * No range check is made here; a position outside 0 to text length makes the next insert or
	 * delete in tick throw.
	 */
	public void setCaretPos(int pos) { caretPos = pos; }
	
	public int getCaretPos() { return caretPos; }
}
