/*
 * Abstract base for CoreGame that adds no members of its own.
 */
package com.fendano.core;

public abstract class AbstractCoreGame implements CoreGame
{
	
}
