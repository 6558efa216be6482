/*
 * Holds one shared static limit, 1000, named for the length of comments.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

public class BibReviewSpecs {
  
  public static int MAX_LENGTH_COMMENTS = 1000;
  
}
