package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * ForecastSectionVO
 * 
 *
 */
public abstract class ForecastSectionVO
    implements EntityVO, Serializable
{
    /**
     * The concrete VO comes from EJBHelper.getVO. suffixSortKey has only a getter here, because on
     * the entity it is derived inside setSuffix.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Construct a VO
     */
    public ForecastSectionVO()
    {
    }

    /**
     * Copies the entity's state into this VO. Implemented by the concrete subclass.
     */
    public abstract void initialize(ForecastSection entity)
        throws BaseException;

    /**
     * Use this instead of a constructor: the class is abstract and EJBHelper chooses the
     * implementation.
     */
    public static ForecastSectionVO getInstance()
    {
        return (ForecastSectionVO) EJBHelper.getVO(ForecastSectionVO.class);
    }

    /**
     * Writes this VO's values onto the given entity. ForecastSection.setForecastSectionValue calls
     * it only for a non-null VO.
     */
    public abstract void merge(ForecastSection entity)
        throws BaseException;

    /**
     * Set the sectionID (primary key) value
     * 
     * @param param
     */
    abstract public void setSectionID(Long param);

    /**
     * Get the sectionID (primary key) value.
     * 
     * @return returns the value of the column
     */
    abstract public Long getSectionID();

    /**
     * Set the forecastID value
     * 
     * @param param
     */
    abstract public void setForecastID(Long param);

    /**
     * Get the forecastID value.
     * 
     * @return returns the value of the column
     */
    abstract public Long getForecastID();

    /**
     * Set the classID value
     * 
     * @param param
     */
    abstract public void setClassID(Long param);

    /**
     * Get the classID value.
     * 
     * @return returns the value of the column
     */
    abstract public Long getClassID();

    /**
     * Set the suffix value
     * 
     * @param param
     */
    abstract public void setSuffix(String param);

    /**
     * Get the suffix value.
     * 
     * @return returns the value of the column
     */
    abstract public String getSuffix();

    /**
     * Get the suffixSortKey value.
     * 
     * @return returns the value of the column
     */
    abstract public String getSuffixSortKey();

    /**
     * Set the approvedCopyCount value
     * 
     * @param param
     */
    abstract public void setApprovedCopyCount(int param);

    /**
     * Get the approvedCopyCount value.
     * 
     * @return returns the value of the column
     */
    abstract public int getApprovedCopyCount();

    /**
     * Set the startTime value
     * 
     * @param param
     */
    abstract public void setStartTime(java.sql.Timestamp param);

    /**
     * Get the startTime value.
     * 
     * @return returns the value of the column
     */
    abstract public java.sql.Timestamp getStartTime();

    /**
     * Set the endTime value
     * 
     * @param param
     */
    abstract public void setEndTime(java.sql.Timestamp param);

    /**
     * Get the endTime value.
     * 
     * @return returns the value of the column
     */
    abstract public java.sql.Timestamp getEndTime();

    /**
     * Set the initialEnrollment value
     * 
     * @param param
     */
    abstract public void setInitialEnrollment(int param);

    /**
     * Get the initialEnrollment value.
     * 
     * @return returns the value of the column
     */
    abstract public int getInitialEnrollment();

    /**
     * Set the forecastedEnrollment value
     * 
     * @param param
     */
    abstract public void setForecastedEnrollment(int param);

    /**
     * Get the forecastedEnrollment value.
     * 
     * @return returns the value of the column
     */
    abstract public int getForecastedEnrollment();

}// ForecastSectionVO
