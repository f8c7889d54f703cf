/*
 * Moves a first-person camera from input on each tick and passes its position and angles to a
 * Graphics3D. Keys step 0.1 units along or across the yaw heading, and mouse motion since the last
 * tick turns pitch and yaw by 0.7 degrees per unit.
 */
package com.fendano.core.graphics;

import com.fendano.core.Core;
import com.fendano.core.Graphics3D;
import com.fendano.core.geom.Vector2;
import com.fendano.core.geom.Vector3;
import com.fendano.core.input.Input;

public class Camera3D
{
	private Graphics3D g;
	public Vector3 pos, rot;
	private Vector2 lastMouse;
	public Camera3D(Graphics3D g)
	{
		this.g = g;
		pos = new Vector3(0.0f, 0.0f, 5.0f);
		rot = new Vector3(0.0f, 0.0f, 0.0f);
	}
	public void tick(Input in)
	{
		if(in.isDown("forward"))
		{
			// With rot.y at 0, a forward step gives z -= 0.1 and x += 0; at 90 it gives x += 0.1.
			pos.z -= Math.cos(Math.toRadians(rot.y)) * 0.1;
			pos.x += Math.sin(Math.toRadians(rot.y)) * 0.1;
			pos.y += Math.sin(Math.toRadians(rot.x)) * 0.1;
		}
		if(in.isDown("back"))
		{
			pos.z += Math.cos(Math.toRadians(rot.y)) * 0.1;
			pos.x -= Math.sin(Math.toRadians(rot.y)) * 0.1;
			pos.y -= Math.sin(Math.toRadians(rot.x)) * 0.1;
		}
		if(in.isDown("left"))
		{
			pos.z -= Math.cos(Math.toRadians(rot.y + 90)) * 0.1;
			pos.x += Math.sin(Math.toRadians(rot.y + 90)) * 0.1;
		}
		if(in.isDown("right"))
		{
			pos.z -= Math.cos(Math.toRadians(rot.y - 90)) * 0.1;
			pos.x += Math.sin(Math.toRadians(rot.y - 90)) * 0.1;
		}
		Vector2 mouse = Core.sys.getMouseInfo();
		// The first tick sees zero mouse motion instead of a jump.
		if(lastMouse == null)
		{
			lastMouse = mouse;
		}
		g.setTranslation(pos.x, pos.y, pos.z);
		rot.x += (mouse.y - lastMouse.y) * 0.7f;
		rot.y -= (mouse.x - lastMouse.x) * 0.7f;
		g.rotate(rot.x, rot.y, rot.z);
		lastMouse = mouse;
	}
	public void applyTransform()
	{
	}
	public void reverseTransform()
	{
	}
}
