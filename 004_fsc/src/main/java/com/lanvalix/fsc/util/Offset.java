/*
 * Wraps one public int, initially 0, that methods can share and update.
 */
package com.lanvalix.fsc.util;

/**
 * Holds a mutable offset value.
 */
public class Offset {
	
	/**
	 * Instantiates a new offset.
	 */
	public Offset() {
		super();
	}

	/** The offset. */
	public int offset = 0;
}
