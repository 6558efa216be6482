/*
 * Abstract serializable value object for one job spec record, with a getter and setter for each
 * stored column. getPK exposes the job spec ID as the primary key required by EntityVO. Subclasses
 * fill the object from a JobSpec entity with initialize and write changes back with merge.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;

public abstract class JobSpecVO implements Serializable, EntityVO
{
  private static final long serialVersionUID = 1L;

  /**
  * Returns the primary key of this bean.
  */
  @Override
  public Serializable getPK()
  {
    // Delegates to the abstract getter, so the key is whatever the subclass stores as the job spec
    // ID.
    return getJobSpecID();
  }


  /*
  * Get the primary key of the Jobspec
  */
  public abstract Long getJobSpecID();

  /*
  * Set the primary key of the Jobspec
  */
  public abstract void setJobSpecID(Long jobSpecID);

  public abstract Long getSiteID();
  public abstract void setSiteID(Long siteID);

  /**
   * A plain int whose values are meant to match the JOB_SPEC_TYPE constants in JobSpecSpecs.
   */
  public abstract int getJobSpecType();
  public abstract void setJobSpecType(int jobSpecType);

  public abstract String getJobSpecName();
  public abstract void setJobSpecName(String jobSpecName);

  public abstract String getJobSpecNameSortKey();
  public abstract void setJobSpecNameSortKey(String jobSpecNameSortKey);

  public abstract Long getCreatorUserID();
  public abstract void setCreatorUserID(Long creatorUserID);


  public abstract Long getJobID();
  public abstract void setJobID(Long jobID);

  public abstract Timestamp getLastRunTime();
  public abstract void setLastRunTime(Timestamp lastRunTime);

  public abstract String getJobSpecParms();
  public abstract void setJobSpecParms(String jobSpecParms);

  public abstract Long getShareToSiteID();
  public abstract void setShareToSiteID(Long shareToSiteID);

  public abstract Long getShareToSiteTypeID();
  public abstract void setShareToSiteTypeID(Long shareToSiteTypeID);


  /**
   * Declared separately from setJobSpecID; how the two relate is left to each subclass.
   */
  public abstract void setPrimaryKey(Long primaryKey);

  public abstract void initialize(JobSpec e);

  public abstract void merge(JobSpec e);

}
