package com.lanvalix.fsc.destiny.entity.ejb3;

/**
 * This class includes constants that may be needed for both the entity itself,
 * and other classes that use the entity.
 */

public final class QuestCommentsSpecs {

	/**
	 * Length limit for comment text. QuestComments.setData applies it, so changing it also changes
	 * what gets stored.
	 */
	public static final int MAX_LENGTH = 255;
}
