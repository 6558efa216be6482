/*
 * Maximum lengths for a vendor name and its sort key.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

public class VendorSpecs {

  public static final int MAX_LENGTH_NAME = 150;
  public static final int MAX_LENGTH_NAMESORTKEY = 300;

}
