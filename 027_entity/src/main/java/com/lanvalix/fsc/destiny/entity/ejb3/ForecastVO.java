package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * ForecastVO
 *
 */
public abstract class ForecastVO implements EntityVO, Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Construct a ForecastVO
     */
    public ForecastVO()
    {
    }

    /**
     * Fills this VO from a Forecast. Implemented by the concrete subclass.
     */
    public abstract void initialize(Forecast entity) throws BaseException;

    /**
     * The class is abstract, so instances come from EJBHelper.getVO, not a constructor.
     */
    public static ForecastVO getInstance()
    {
        return (ForecastVO)EJBHelper.getVO(ForecastVO.class);
    }

    public abstract void merge(Forecast entity) throws BaseException;

	/**
     * Set the forecastID (primary key) value
     * @param param
     */
    abstract public void setForecastID(Long param);

    /**
     * Get the forecastID (primary key) value.
     * @return returns the value of the column
     */
    abstract public Long getForecastID();

    /**
     * The primary key is the forecastID, so this is null until an id has been set.
     */
    @Override
    public Serializable getPK()
    {
        return getForecastID();
    }

    /**
     * Set the siteID value
     * @param param
     */
    abstract public void setSiteID(Long param);

    /**
     * Get the siteID value.
     * @return returns the value of the column 
     */
    abstract public Long getSiteID();
    
    /**
     * Set the name value
     * @param param
     */
    abstract public void setName(String param);
    
    /**
     * Get the name value.
     * @return returns the value of the column 
     */
    abstract public String getName();
    
    /**
     * Set the nameSortKey value
     * @param param
     */
    abstract public void setNameSortKey(String param);
    
    /**
     * Get the nameSortKey value.
     * @return returns the value of the column 
     */
    abstract public String getNameSortKey();
    
    /**
     * Set the startTime value
     * @param param
     */
    abstract public void setStartTime(java.sql.Timestamp param);
    
    /**
     * Get the startTime value.
     * @return returns the value of the column 
     */
    abstract public java.sql.Timestamp getStartTime();
    
    /**
     * Set the endTime value
     * @param param
     */
    abstract public void setEndTime(java.sql.Timestamp param);
    
    /**
     * Get the endTime value.
     * @return returns the value of the column 
     */
    abstract public java.sql.Timestamp getEndTime();
    
    /**
     * Set the created value
     * @param param
     */
    abstract public void setCreated(java.sql.Timestamp param);
    
    /**
     * Get the created value.
     * @return returns the value of the column 
     */
    abstract public java.sql.Timestamp getCreated();
    
    /**
     * Set the userID value
     * @param param
     */
    abstract public void setUserID(Long param);
    
    /**
     * Get the userID value.
     * @return returns the value of the column 
     */
    abstract public Long getUserID();
    
    /**
     * Set the finalized value
     * @param param
     */
    abstract public void setFinalized(java.sql.Timestamp param);
    
    /**
     * Get the finalized value.
     * @return returns the value of the column 
     */
    abstract public java.sql.Timestamp getFinalized();
    
    /**
     * Set the districtForecastID value
     * @param param
     */
    abstract public void setDistrictForecastID(Long param);
    
    /**
     * Get the districtForecastID value.
     * @return returns the value of the column 
     */
    abstract public Long getDistrictForecastID();
    
    /**
     * Implemented by the concrete VO class, which decides what the copy holds.
     */
    abstract public ForecastVO copyThisVO();
} // ForecastVO
