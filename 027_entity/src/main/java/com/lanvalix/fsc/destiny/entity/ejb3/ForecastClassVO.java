/*
 * Abstract serializable value object carrying a forecast class's IDs, name and sort key. Callers
 * obtain a concrete instance through getInstance and pair it with a ForecastClass entity through
 * initialize or merge.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

public abstract class ForecastClassVO implements EntityVO, Serializable {
  private static final long serialVersionUID = 1L;
  public abstract void initialize(ForecastClass forecastClass) throws BaseException;
  public abstract void merge(ForecastClass forecastClass) throws BaseException;

  /**
   * Casts whatever EJBHelper.getVO returns for this class key, so a result that is not a
   * ForecastClassVO subtype fails with ClassCastException.
   */
  public static ForecastClassVO getInstance() {
    return (ForecastClassVO) EJBHelper.getVO(ForecastClassVO.class);
  }


  // field: classID
  public abstract Long getClassID();
  /**
   * The ID fields are boxed Longs, so they can hold null.
   */
  public abstract void setClassID(Long arg);


  // field: forecastID
  public abstract Long getForecastID();
  public abstract void setForecastID(Long arg);


  // field: departmentID
  public abstract Long getDepartmentID();
  public abstract void setDepartmentID(Long arg);


  // field: name
  public abstract String getName();
  public abstract void setName(String arg);


  // field: nameSortKey
  public abstract String getNameSortKey();
}
