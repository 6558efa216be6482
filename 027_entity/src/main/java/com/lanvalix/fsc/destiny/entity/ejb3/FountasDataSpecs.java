/*
 * Declares int constants named as maximum lengths for Fountas record fields; the final class holds
 * nothing else.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

public final class FountasDataSpecs
{
   
   public static final int MAX_FOUNTAS_NUMBER_LENGTH = 50;
   public static final int MAX_GENRE_LENGTH = 5;
   public static final int MAX_FOUNTAS_LEVEL_LENGTH = 5;
   public static final int MAX_WORDS_LENGTH = 10;
   
   /**
    * Title, publisher, author and series all share one limit of 150.
    */
   public static final int MAX_TITLE_LENGTH = 150;
   public static final int MAX_PUBLISHER_LENGTH = 150;
   public static final int MAX_AUTHOR_LENGTH = 150;
   public static final int MAX_SERIES_LENGTH = 150;
   
}
