package com.lanvalix.fsc.destiny.entity.ejb3;

/**
 * Contains constant values about the specifications of BibDocumentJoin
 */
public class BibDocumentJoinSpecs
{

  public final static int MAX_LENGTH_NAME = 256;
  /**
   * The sort key may be twice the name length, so 256 × 2 = 512.
   */
  public final static int MAX_SIZE_NAME_SORT_KEY = MAX_LENGTH_NAME * 2;

}
