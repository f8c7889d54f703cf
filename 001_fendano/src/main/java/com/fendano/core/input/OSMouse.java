/*
 * A mouse controller holding one component per system mouse button plus three derived ones: dy, dx
 * and wheel delta fill the last three slots. poll must run each frame: it stores
 * previous-minus-current pointer and wheel positions, and the derived components return those
 * values until the next poll. Moving right therefore gives a negative dx. The first poll measures
 * from 0, the initial value of lx, ly and lastMWheel.
 */
package com.fendano.core.input;

import com.fendano.core.Core;

public class OSMouse implements Controller {
	private Component[] comps;
	private float dwheel;
	private int lastMWheel;
	private int dx, dy, lx, ly;

	public OSMouse() {
		// Example: three buttons give six slots; buttons fill 0-2, dy 3, dx 4, mwheel 5. The loop
		// also fills slots num-3 and num-2, which the anonymous components below replace.
		int num = 3 + Core.sys.getMouseButtons().length;
		comps = new Component[num];

		for (int i = 0; i < comps.length - 1; i++) {
			comps[i] = new OSMouseButtonComponent(i);
		}
		comps[num - 1] = new Component() {
			@Override
			public boolean isRelative() {
				return false;
			}

			@Override
			public boolean isAnalog() {
				return false;
			}

			@Override
			public float getPollData() {
				return dwheel;
			}

			public String getName() {
				return "mwheel";
			}

			@Override
			public float getDeadZone() {
				return 0;
			}
		};

		comps[num - 2] = new Component() {
			@Override
			public boolean isRelative() {
				return false;
			}

			@Override
			public boolean isAnalog() {
				return false;
			}

			@Override
			public float getPollData() {
				return dx;
			}

			public String getName() {
				return "dx";
			}

			@Override
			public float getDeadZone() {
				return 0;
			}
		};
		comps[num - 3] = new Component() {
			@Override
			public boolean isRelative() {
				return false;
			}

			@Override
			public boolean isAnalog() {
				return false;
			}

			@Override
			public float getPollData() {
				return dy;
			}

			public String getName() {
				return "dy";
			}

			@Override
			public float getDeadZone() {
				return 0;
			}
		};
	}

	@Override
	public boolean poll() {
		int mx = Core.input.getX();
		int my = Core.input.getY();
		dx = lx - mx;
		dy = ly - my;
		lx = mx;
		ly = my;
		// Example: last wheel position 5 and current 7 give a delta of -2.
		dwheel = lastMWheel - Core.sys.getMWheelPos();
		lastMWheel = Core.sys.getMWheelPos();
		return true;
	}

	@Override
	public Type getType() {
		return Type.MOUSE;
	}

	public int getPortNumber() {
		return 0;
	}

	@Override
	public String getName() {
		return "Mouse";
	}

	public Controller[] getControllers() {
		return new Controller[] { this };
	}

	@Override
	public Component[] getComponents() {
		return comps;
	}
}
