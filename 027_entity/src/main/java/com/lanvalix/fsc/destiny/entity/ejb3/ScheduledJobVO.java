/*
 * Defines the value-object contract for ScheduledJob: abstract accessors mirror every entity
 * field, and initialize and merge copy state between a VO and the entity. Concrete subclasses come
 * from EJBHelper.getVO. getPK and setPrimaryKey map the base class's key operations onto the
 * scheduledJobID accessors, so the VO and the entity report the same key.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;

public abstract class ScheduledJobVO implements Serializable, EntityVO
{
    private static final long serialVersionUID = 1L;

    public abstract void initialize(ScheduledJob entity);
    public abstract void merge (ScheduledJob entity);
    
    public abstract Long getScheduledJobID();
    public abstract void setScheduledJobID(Long id);
    public abstract Long getSiteID();
    public abstract void setSiteID(Long siteID);
    public abstract String getJobClassName();
    public abstract void setJobClassName(String jobClassName);
    public abstract String getJobParameters();
    public abstract void setJobParameters(String jobParameters);
    public abstract Timestamp getLastRunTime();
    public abstract void setLastRunTime(Timestamp lastRunTime);
    public abstract Timestamp getNextRunTime();
    public abstract void setNextRunTime(Timestamp nextRunTime);
    public abstract int getIntervalType();
    public abstract void setIntervalType(int intervalType);
    public abstract int getJobType();
    public abstract void setJobType(int jobType);
    public abstract Long getUserID();
    public abstract void setUserID(Long userID);
    public abstract int getRunInterval();
    public abstract void setRunInterval(int runInterval);
    public abstract boolean isDisabled();
    public abstract void setDisabled(boolean disabled);
    
    @Override
    public Serializable getPK()
    {
        return getScheduledJobID();
    }
    
    /**
     * Setting the primary key and setting scheduledJobID are the same operation.
     */
    public void setPrimaryKey(final Long primaryKey)
    {
        setScheduledJobID(primaryKey);
    }
    
}
