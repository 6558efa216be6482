package com.lanvalix.fsc.destiny.entity.ejb3;

/**
 * Field length limits for ForecastDepartment.
 */
public class ForecastDepartmentSpecs {
  /**
   * The sort key limit is larger because the key is built from the untruncated name.
   */
  public static final int MAX_LENGTH_NAME = 50;
  public static final int MAX_LENGTH_NAME_SORT_KEY = 255;
}
