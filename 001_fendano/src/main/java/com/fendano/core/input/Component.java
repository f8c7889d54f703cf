/*
 * One input element of a controller, read through a float poll value and named.
 */
package com.fendano.core.input;

public interface Component {
	boolean isRelative();

	boolean isAnalog();

	float getDeadZone();

	float getPollData();

	String getName();
}
