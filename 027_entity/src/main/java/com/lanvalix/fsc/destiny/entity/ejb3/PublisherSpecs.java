/*
 * Holds two public static int constants giving maximum lengths, both 150.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

public class PublisherSpecs {
	public static final int MAX_LENGTH_NAME = 150;
	public static final int MAX_LENGTH_NAME_SORT_KEY = 150;
}
