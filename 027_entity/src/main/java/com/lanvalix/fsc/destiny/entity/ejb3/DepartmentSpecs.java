/*
 * Holds size limits and default values for departments, and the private constructor keeps the
 * class from being instantiated.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.database.DbInit;

public class DepartmentSpecs
{
//<editor-fold defaultstate="collapsed" desc="Constants">
  public static final int MAX_LENGTH_NAME = 50;
  public static final int MAX_SIZE_TEXTBOOKDEPARTMENT_SORT_KEY = 255;

  /**
   * Refers to the same array object as DbInit, so both names see identical contents.
   */
  public static final String [] DEFAULT_DEPARTMENT_DATA = DbInit.DEFAULT_DEPARTMENT_DATA;
  
  public static final Long DEPARTMENT_ID_UNDEFINED = 0l;
  public static final String DEPARTMENT_NAME_UNDEFINED = "Undefined";
//</editor-fold>

  private DepartmentSpecs() {}
}
