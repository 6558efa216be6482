/*
 * Holds length limits for notice email name and address fields.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

public class NoticeEmailAddressSpecs {
  public static final int MAX_SIZE_NAME = 128;
  public static final int MAX_SIZE_EMAIL_ADRESS = 200;
}
