/*
 * Declares the abstract value object for a dashboard entry. It has abstract accessors for entry
 * ID, gizmo ID, site ID, run and stale timestamps and gizmo data, plus initialize and merge
 * methods that take a DashboardEntry. Subclasses supply all storage, and getPK is the only
 * concrete method.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;

public abstract class DashboardEntryVO implements EntityVO, Serializable
{ 
  //<editor-fold defaultstate="collapsed" desc="EntityVO Methods and Variables">
  public abstract void initialize(DashboardEntry dashboardentryTarget);
  public abstract void merge(DashboardEntry dashboardentryTarget);
  public abstract Long getEntryID();
  public abstract void setEntryID(Long entryID);
  public abstract int getGizmoID();
  public abstract void setGizmoID(int gizmoID);
  public abstract Long getSiteID();
  public abstract void setSiteID(Long siteID);
  public abstract Timestamp getRunDate();
  public abstract void setRunDate(Timestamp runDate);
  public abstract Timestamp getStaleDate();
  public abstract void setStaleDate(Timestamp staleDate);
  public abstract String getGizmoData();
  public abstract void setGizmoData(String gizmoData);
  
  @Override
  public Serializable getPK()
  {
    // The entry ID serves as the primary key and is returned exactly as getEntryID gives it.
    return getEntryID();
  }
  
  @Override
  public abstract void setPK(Serializable id);
  
  //</editor-fold> 
}
