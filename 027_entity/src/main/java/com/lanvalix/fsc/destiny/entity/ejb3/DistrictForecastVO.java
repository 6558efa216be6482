/*
 * Declares an abstract serializable value object for a district forecast, with Long IDs, name and
 * sort key, Timestamp fields and int settings, plus initialize and merge hooks taking a
 * DistrictForecast bean.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;

public abstract class DistrictForecastVO implements EntityVO, Serializable {

   private static final long serialVersionUID = 1L;
   public abstract void initialize(DistrictForecast bean);
   public abstract void merge(DistrictForecast bean);
   public abstract Long getDistrictForecastID();
   public abstract void setDistrictForecastID(Long districtForecastID);
   public abstract Long getSiteTypeID();
   public abstract void setSiteTypeID(Long siteTypeID);
   public abstract Long getUserID();
   public abstract void setUserID(Long userID);
   public abstract String getName();
   public abstract void setName(String name);
   public abstract String getNameSortKey();
   public abstract void setNameSortKey(String nameSortKey);
   public abstract Timestamp getStartTime();
   public abstract void setStartTime(Timestamp startTime);
   public abstract Timestamp getEndTime();
   public abstract void setEndTime(Timestamp endTime);
   public abstract Timestamp getCreated();
   public abstract void setCreated(Timestamp created);
   /**
    * A primitive int, unlike the Long and Timestamp properties, so it cannot represent an absent
    * value.
    */
   public abstract int getDistrictReservePercentage();
   public abstract void setDistrictReservePercentage(int districtReservePercentage);
   public abstract Timestamp getFinalized();
   public abstract void setFinalized(Timestamp finalized);
   /**
    * Also a primitive int, so it cannot be null either.
    */
   public abstract int getForecastType();
   public abstract void setForecastType(int forecastType);
}
