/*
 * Persists a named district forecast with its owner, site type, time window, reserve percentage,
 * finalization time and forecast type. Its ID comes from the sDistrictForecast sequence through a
 * HibernateSequenceCache generator. create fills in the creation time and the site-validated type
 * before storing, and the finders read rows through EJBHelper with hand-built SQL. Removing a
 * forecast invalidates the Forecast, ForecastDepartment, ForecastClass and ForecastSection entity
 * caches. setName keeps the name and its sort key in step, and findAll orders by start time and
 * then that sort key.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collection;

import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.PostRemove;
import javax.persistence.Table;

import org.hibernate.CallbackException;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

@Entity
@Table(name="DistrictForecast")
@GenericGenerator(name = "HibernateSequenceCache", strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
parameters = {
		@Parameter(name="seqName", value="sDistrictForecast")
}
)
public class DistrictForecast extends ConsortiumEntity{
	
	private static final long serialVersionUID = 1L;
	
	// Assigned by the generator on insert, which is why create leaves it unset.
	@Id
	@GeneratedValue(generator = "HibernateSequenceCache")
	private Long districtForecastID;
	private Long siteTypeID;
	private Long userID;
	private String name;
	private String nameSortKey;
	private Timestamp startTime;
	private Timestamp endTime;
	private Timestamp created;
	// Stays 0 after create, which does not set it.
	private int districtReservePercentage;
	// Null while the forecast is open; findForecast splits forecasts on whether this is set.
	private Timestamp finalized;
	// create sets this to DistrictForecastSpecs.FORECAST_TYPE_SITE_VALIDATED, value 0; the setter
	// accepts any int.
	private int forecastType;
	
	public Serializable getPK() {
		return districtForecastID;
	}
	
	/**
	 * Method to create empty districtForecast entity
	 * @param name String
	 * @param userID Long
	 * 
	 * @return DistrictForecast
	 * @throws BaseException
	 */
	public static DistrictForecast create(String name, Long userID) throws BaseException {
		DistrictForecast df = new DistrictForecast();
		df.setName(name);
		df.setUserID(userID);
		// Site type, start and end time stay null and the reserve percentage stays 0 until the
		// caller sets them; the entity returned is the one EJBHelper.create hands back, not df
		// itself.
		df.setCreated(TimestampHelper.getNow());
		df.setForecastType(DistrictForecastSpecs.FORECAST_TYPE_SITE_VALIDATED);
		return EJBHelper.create(df);
	}
	
	/**
	 * Forecast finder
	 * 
	 * @param districtForecastID Long
	 * @return DistrictForecast
	 */
	public static DistrictForecast findByPrimaryKey(Long districtForecastID) throws FinderException {
		return (DistrictForecast) EJBHelper.findByPK(DistrictForecast.class, districtForecastID);
	}
	
	/**
	 * Method for getting a list of DistrictForecasts
	 * @param finished boolean
	 * 
	 * @return Collection<DistrictForecast>(finalized or incomplete)
	 */	
	public static Collection<DistrictForecast> findForecast(boolean finished)
	{
		StringBuffer sb = new StringBuffer("SELECT ");
		sb.append(EJBHelper.getSelectColumnsString("DistrictForecast", "df"));
		// NOLOCK lets SQL Server read without taking shared locks, so rows written by uncommitted
		// transactions can appear in the result.
		sb.append(" FROM DistrictForecast df WITH (NOLOCK) WHERE ");
		// finished true selects finalized forecasts, false the open ones; both lists are sorted
		// ascending by StartTime.
		if(finished)
		{
			sb.append(" df.Finalized IS NOT NULL");
		}
		else 
		{
			sb.append(" df.Finalized IS NULL");
		}
		sb.append(" ORDER BY df.StartTime");
		return EJBHelper.findAll(sb.toString(), DistrictForecast.class);
	}
	
	/**
	 * Method for getting all forecasts ordered by start time and name sort key.
	 * @return Collection<DistrictForecast>
	 */
	public static Collection<DistrictForecast> findAll()
	{
		StringBuffer sb = new StringBuffer("SELECT ");
		sb.append(EJBHelper.getSelectColumnsString("DistrictForecast", "df"));
		// Unlike findForecast, this query has no NOLOCK hint and no filter, and breaks ties on
		// startTime by nameSortKey.
		sb.append(" FROM DistrictForecast df ORDER BY df.startTime, df.nameSortKey");
		return(EJBHelper.findAll(sb.toString(), DistrictForecast.class));
	}
	
	@PostRemove
	private void postRemove()
	{
		
			// The four caches are invalidated in turn; a BaseException on any one skips the rest
			// and is rethrown as Hibernate's unchecked CallbackException out of the remove.
			try
			{
				EJBHelper.invalidateEntityCache(Forecast.class);
				EJBHelper.invalidateEntityCache(ForecastDepartment.class);
				EJBHelper.invalidateEntityCache(ForecastClass.class);
				EJBHelper.invalidateEntityCache(ForecastSection.class);
			}
			catch (BaseException bex)
			{
				throw new CallbackException("Error invalidating the cache", bex);
			}
	}
	
	/**
	 * gets districtForecast value object
	 * 
	 * @return DistrictForecastVO
	 */
    public static DistrictForecastVO getBlankVO() {
        return (DistrictForecastVO)EJBHelper.getVO(DistrictForecastVO.class);
    }
    
    /**
     * gets districtForecast value object associated with districtForecast
     * 
     * @param forecast DistrictForecast
     * @return DistrictForecastVO
     */
    public static DistrictForecastVO getVO(DistrictForecast forecast) {
        // Builds a blank VO through EJBHelper and lets it fill itself from the entity's fields.
        DistrictForecastVO vo = getBlankVO();    
        vo.initialize(forecast);
        return vo;
    }
    
    /**
     * gets districtForecastVO
     * 
     * @return DistrictForecastVO
     */
    public DistrictForecastVO getVO() {
        return getVO(this);
    }
    
    /**
     * removes districtForecast
     */
    public void remove() throws RemoveException {
        EJBHelper.delete(this);
    }

	public Long getDistrictForecastID() {
		return districtForecastID;
	}
	
	public void setDistrictForecastID(Long districtForecastID) {
		this.districtForecastID = districtForecastID;
	}
	
	public Long getSiteTypeID() {
		return siteTypeID;
	}

	public void setSiteTypeID(Long newSiteTypeID) {
		this.siteTypeID = newSiteTypeID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		// The name is cut to 30 characters, but the sort key is built from the full argument and
		// capped at 90. So a 40-character name is stored as its first 30 characters yet sorts on
		// all 40.
		this.name = StringHelper.leftMost(name, DistrictForecastSpecs.MAX_LENGTH_NAME);
		this.nameSortKey = StringHelper.makeSortKey(name, DistrictForecastSpecs.MAX_LENGTH_NAME_SORT_KEY);
	}

	public String getNameSortKey() {
		return nameSortKey;
	}

	public void setNameSortKey(String key) {
		// The given key is passed through makeSortKey again, so it is normalized and capped at 90
		// like one derived by setName.
		this.nameSortKey = StringHelper.makeSortKey(key, DistrictForecastSpecs.MAX_LENGTH_NAME_SORT_KEY);
	}
	
	public Timestamp getStartTime() {
		return startTime;
	}

	public void setStartTime(Timestamp ts) {
		this.startTime = ts;
	}

	public Long getUserID() {
		return userID;
	}

	public void setUserID(Long userID) {
		this.userID = userID;
	}

	public Timestamp getEndTime() {
		return endTime;
	}

	public void setEndTime(Timestamp endTime) {
		this.endTime = endTime;
	}

	public Timestamp getCreated() {
		return created;
	}

	public void setCreated(Timestamp created) {
		this.created = created;
	}

	public int getDistrictReservePercentage() {
		return districtReservePercentage;
	}

	public void setDistrictReservePercentage(int districtReservePercentage) {
		this.districtReservePercentage = districtReservePercentage;
	}

	public Timestamp getFinalized() {
		return finalized;
	}

	public void setFinalized(Timestamp finalized) {
		this.finalized = finalized;
	}
	
	/**
	 * getter for forecastType
	 * 
	 * @return int
	 */
	public int getForecastType() {
		return forecastType;
	}
	
	/**
	 * sets forecastType
	 */
	public void setForecastType(int forecastType) {
		this.forecastType = forecastType;
	}
	
}
