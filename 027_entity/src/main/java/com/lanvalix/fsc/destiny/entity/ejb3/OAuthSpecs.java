package com.lanvalix.fsc.destiny.entity.ejb3;

/**
 * Holds the sort-key length that OAuthConsumer uses both when storing a name and when looking one
 * up by name.
 */
public class OAuthSpecs {

  /**
   * Maximum length of the name sort key field.
   */
  public static final int MAX_NAME_SORT_KEY_LENGTH = 450;

}
