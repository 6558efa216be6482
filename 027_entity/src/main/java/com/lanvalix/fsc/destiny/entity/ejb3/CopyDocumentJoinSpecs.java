/*
 * Holds size limits for copy-document join names and their sort keys.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

public class CopyDocumentJoinSpecs 
{
	public static final int MAX_LENGTH_NAME = 30;
	public static final int MAX_SIZE_NAME_SORT_KEY = 255;
}
