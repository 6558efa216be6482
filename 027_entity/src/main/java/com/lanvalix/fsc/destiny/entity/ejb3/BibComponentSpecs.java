package com.lanvalix.fsc.destiny.entity.ejb3;

/**
 * Contains constant values about the specifications of BibComponent
 * 
 */
public class BibComponentSpecs
{

  /**
   * Names are cut to 30 characters, and their sort keys may run to 90.
   */
  public final static int MAX_LENGTH_NAME = 30;
  public final static int MAX_LENGTH_NAME_SORT_KEY = 90;

}
