/*
 * Abstract serializable value object for a forecast department, carrying its IDs, name, sort key
 * and an int selected value. getInstance supplies the concrete subclass, and copyThisVO yields
 * another ForecastDepartmentVO.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

public abstract class ForecastDepartmentVO implements EntityVO, Serializable {
  private static final long serialVersionUID = 1L;

  public abstract void initialize(ForecastDepartment entity) throws BaseException;
  public abstract void merge(ForecastDepartment entity) throws BaseException;
  /**
   * Uses the same lookup as the class VO: the EJBHelper.getVO result is cast, so a non-subtype
   * result fails with ClassCastException.
   */
  public static ForecastDepartmentVO getInstance() {
    return (ForecastDepartmentVO) EJBHelper.getVO(ForecastDepartmentVO.class);
  }


  // field: departmentID
  public abstract Long getDepartmentID();
  public abstract void setDepartmentID(Long arg);


  // field: forecastID
  public abstract Long getForecastID();
  public abstract void setForecastID(Long arg);


  // field: name
  public abstract String getName();
  public abstract void setName(String arg);


  // field: nameSortKey
  public abstract String getNameSortKey();


  // field: selected
  public abstract int getSelected();

  /**
   * Only the return type is fixed here; the implementing subclass decides which fields the copy
   * carries.
   */
  public abstract ForecastDepartmentVO copyThisVO();
}
