package com.lanvalix.fsc.destiny.entity.ejb3;

/**
 * The specs for the {@link NotificationEmail} entity bean and the VO.
 * 
 */

public class NotificationEmailSpecs {

  public static final int MAX_LENGTH_NAME = 80;
  /**
   * The sort key may be longer than the 80-character name it is derived from.
   */
  public static final int MAX_LENGTH_SORTABLE_NAME = 240;
  public static final int MAX_LENGTH_EMAIL = 200;

  /**
   * These are the values of NotificationEmail.notificationMode, from 0 to 2.
   */
  public static final int NOTIFICATION_MODE_RECEIPT = 0;
  public static final int NOTIFICATION_MODE_TRANSFER = 1;
  public static final int NOTIFICATION_MODE_ILL_REMINDER = 2;

  private NotificationEmailSpecs() {
  }

}
