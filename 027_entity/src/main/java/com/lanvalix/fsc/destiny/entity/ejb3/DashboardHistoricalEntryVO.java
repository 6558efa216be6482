/*
 * Declares the abstract value object for a historical dashboard entry. It matches the plain
 * dashboard entry except that it keeps a stat year and a stat month in place of a stale date.
 * Subclasses supply every accessor, plus initialize and merge against a DashboardHistoricalEntry,
 * and getPK is the only concrete method.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;

public abstract class DashboardHistoricalEntryVO implements EntityVO, Serializable
{ 
  //<editor-fold defaultstate="collapsed" desc="EntityVO Methods and Variables">
  public abstract void initialize(DashboardHistoricalEntry dashboardentryTarget);
  public abstract void merge(DashboardHistoricalEntry dashboardentryTarget);
  public abstract Long getEntryID();
  public abstract void setEntryID(Long entryID);
  public abstract int getGizmoID();
  public abstract void setGizmoID(int gizmoID);
  public abstract Long getSiteID();
  public abstract void setSiteID(Long siteID);
  public abstract Timestamp getRunDate();
  public abstract void setRunDate(Timestamp runDate);
  public abstract int getStatYear();
  public abstract void setStatYear(int statYear);
  public abstract String getGizmoData();
  public abstract void setGizmoData(String gizmoData);
  public abstract int getStatMonth();
  public abstract void setStatMonth(int statMonth);

  @Override
  public Serializable getPK()
  {
    // As with the current entry, the entry ID alone is the key, while subclasses must still
    // implement setPK.
    return getEntryID();
  }
  
  @Override
  public abstract void setPK(Serializable id);
  
  //</editor-fold> 
}
