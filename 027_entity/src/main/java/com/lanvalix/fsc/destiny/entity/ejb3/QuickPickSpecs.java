/*
 * Shared quick pick constants: length limits for the name and its sort key, two control number
 * codes, and a null default dropdown ID.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

public class QuickPickSpecs {

	public static final int MAX_LENGTH_NAME = 30;
	public static final int MAX_LENGTH_NAMESORTKEY = 255;
	
	public static final int CONTROL_NUM_SUBLOCATION = 1;
	public static final int CONTROL_NUM_FUNDINGSOURCE = 3;
	
	public static final Long QUICKPICK_ID_DROPDOWN_DEFAULT = null;
	
}
