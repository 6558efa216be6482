/*
 * Constants for funding source names and sort keys, plus ID 0 with its text for an undefined
 * source.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

public class FundingSourceSpecs
{
   // 1. field specifications
   public final static int MAX_LENGTH_NAME = 50;
   public final static int MAX_SIZE_NAME_SORT_KEY = 255;
   public final static Long UNDEFINED_FUNDING_SOURCE_ID = 0L;
   public final static String UNDEFINED_FUNDING_SOURCE_TEXT = "Undefined";

}
