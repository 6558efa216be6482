package com.lanvalix.fsc.common.consortium;

/**
 *
 * Wrapper for an int that represent different languages
 * The language we choose to set this to is dependent
 * on what the user chooses to set their language type.
 *
 *
 */

public final class LanguageType {


   /**
    * English language
    */
    public static final int ENGLISH = 0;


   /**
    * Spanish language
    */
    public static final int SPANISH = 1;

   /**
    * French language
    */
    public static final int FRENCH = 2;

    /**
     * Arabic language
     */
     public static final int ARABIC = 3;

   /**
    * A holder of int constants 0 to 3 only, never instantiated.
    */
   private LanguageType () {

   }

}
