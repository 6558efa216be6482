/*
 * Persists one forecast row per site and name, with static factory and finder methods that go
 * through EJBHelper for creation, key lookup, named-query lookup and native SQL listing. setName
 * sets name and sort key together. The finder by site and name rebuilds the sort key with the same
 * length, so lookups match what was stored. A forecast counts as finished through its own
 * finalized time, or, when it is linked to a district forecast, through that district forecast's
 * finalized time. Removing a forecast first clears the entity caches of the department, class and
 * section entities.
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
import java.util.HashMap;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PreRemove;

import org.hibernate.CallbackException;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * dynamicUpdate makes Hibernate write only changed columns on update; new keys come from the
 * HibernateSequenceCache generator, which is given the sequence name sForecast.
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@GenericGenerator(name="HibernateSequenceCache", strategy="com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
        parameters={
            @Parameter(name="seqName", value="sForecast")
        } )
@NamedQueries({
    // Matches on nameSortKey, not name, so callers must pass a key built exactly as setName builds
    // it; findForecastBySiteAndName does this.
    @NamedQuery(name = "Forecast.findForecastBySiteAndName",
            query = "FROM Forecast WHERE siteID = :siteID AND nameSortKey = :nameSortKey")
})
public class Forecast extends ConsortiumEntity 
{
	private static final long serialVersionUID = 1L;
	
	// Creation stamps created with the current time; startTime, endTime, userID, finalized and
	// districtForecastID stay null until set. Any failure, checked or not, is rethrown as
	// CreateException carrying the entity's toString and the full stack trace text.
	public static Forecast create(	Long siteID, 
									String name
							) 
		throws CreateException 
	{
		Forecast f = new Forecast();
		
		try
		{
			f.setSiteID(siteID);
			f.setName(name);
			f.setCreated(TimestampHelper.getNow());
			
			// The result of EJBHelper.create replaces f, and that is the instance the caller gets
			// back.
			f = EJBHelper.create(f);
		}
		catch (Exception ex)
		{
			throw new CreateException("Unable to create " + f + " -- " + StringHelper.stackTraceToString(ex));
		}
		
		return f;
	}
	
	public static Forecast findByPrimaryKey(Long forecastID) throws FinderException 
	{
		return (Forecast)EJBHelper.findByPK(Forecast.class, forecastID);
	}
	
	public static Forecast findForecastBySiteAndName(Long siteID, String name) 
		throws FinderException
	{
		HashMap<String, Object> vals = new HashMap<String, Object>(2);
		vals.put("siteID", siteID);
		// Uses NAME_SORTKEY_LENGTH, the same length setName uses, so a stored name yields the
		// identical key; changing one length without the other breaks this lookup.
		vals.put("nameSortKey", StringHelper.makeSortKey(name, Forecast.NAME_SORTKEY_LENGTH));
		
		return (Forecast)EJBHelper.findFirst("Forecast.findForecastBySiteAndName", vals);
	}
	
	// Lists a site's forecasts split by finished state, ordered by startTime. The LEFT JOIN keeps
	// forecasts without a district forecast; for those the df columns are null and only
	// f.finalized decides. Example: a forecast with districtForecastID 7 whose own finalized is
	// set, but whose district forecast's finalized is null, counts as unfinished, so it appears
	// only when finished is false.
	public static Collection<Forecast> findForecastForSite(Long siteID, boolean finished)
	{
		String sql = " SELECT "	+ EJBHelper.getSelectColumnsString("Forecast", "f") + " \r\n" +
				 " FROM Forecast f \r\n" + 
				 " LEFT JOIN DistrictForecast df ON df.districtForecastID = f.districtForecastID \r\n" +
				 " WHERE siteID = " + siteID + " AND \r\n";

		if(finished) 
			sql += " ( (f.districtForecastID IS NULL AND f.finalized IS NOT NULL) OR \r\n" + 
				   " (f.districtForecastID IS NOT NULL AND df.finalized IS NOT NULL) ) \r\n"; 
		else
			sql += " ( (f.districtForecastID IS NULL AND f.finalized IS NULL) OR \r\n" + 
				   " (f.districtForecastID IS NOT NULL AND df.finalized IS NULL) ) \r\n"; 
		sql += " ORDER BY f.startTime";
		return EJBHelper.findAll(sql, Forecast.class);
	}
	
	public static Collection<Forecast> findForecastsByDistrictForecast(Long districtForecastID)
	{
		// The inner join with ConfigSite exists to order results by the site's siteSortKey; a
		// forecast whose siteID has no ConfigSite row is not returned.
		String sql = " SELECT "	+ EJBHelper.getSelectColumnsString("Forecast", "f") + " \r\n" +
				 " FROM Forecast f \r\n" +
				 " JOIN ConfigSite cs ON cs.siteID = f.siteID \r\n" + 
				 " WHERE DistrictForecastID = " + districtForecastID + "\r\n" +
				 " ORDER BY cs.siteSortKey";
		
		return EJBHelper.findAll(sql, Forecast.class);
	}
	
	public void remove() throws RemoveException 
	{
		EJBHelper.delete(this);
	}
	
	// Reserved String Lengths (in DB) ----------------------------------------
	private static final int NAME_LENGTH = 30;
	private static final int NAME_SORTKEY_LENGTH = 90;
	
	// JPA Related Attributes -------------------------------------------------
	@Id
	@GeneratedValue(generator = "HibernateSequenceCache")
	private Long forecastID;
	private Long siteID;
	private String name;
	private String nameSortKey;
	private Timestamp startTime;
	private Timestamp endTime;
	private Timestamp created;
	private Long userID;
	private Timestamp finalized;
	// When set, the district forecast's finalized time, not this row's, decides whether
	// findForecastForSite treats the forecast as finished.
	private Long districtForecastID;
	
	// Runs before JPA deletes the row. BaseException is checked, so it is wrapped in Hibernate's
	// unchecked CallbackException to propagate out of the callback.
	@PreRemove
	private void preRemove()
	{
		// Invalidate the caches we might have entities in.
		try
		{
			EJBHelper.invalidateEntityCache(ForecastDepartment.class);
			EJBHelper.invalidateEntityCache(ForecastClass.class);
			EJBHelper.invalidateEntityCache(ForecastSection.class);
		}
		catch(BaseException bex)
		{
			throw new CallbackException("Error invalidating the forecast cache(s)", bex);
		}
	}
	
	@Override
	public Serializable getPK() 
	{
		return getForecastID();
	}
	
	public Long getForecastID() {
		return forecastID;
	}
	
	private void setForecastID(Long forecastID) {
		this.forecastID = forecastID;
	}
	
	public String getName() {
		return name;
	}
	
	// Both fields come from the argument: name is passed through StringHelper.leftMost with
	// NAME_LENGTH (30), while the sort key is built from the full, uncut argument with length 90,
	// so renaming always refreshes both.
	public void setName(String name) {
		this.name = StringHelper.leftMost(name, Forecast.NAME_LENGTH);
		
		this.setNameSortKey(StringHelper.makeSortKey(name, Forecast.NAME_SORTKEY_LENGTH));
	}
	
	public Timestamp getStartTime() {
		return startTime;
	}
	
	// Normalizes to the first second of the day, so two timestamps on the same day store the same
	// value; setEndTime does the same.
	public void setStartTime(Timestamp ts) {
		startTime = TimestampHelper.setToFirstSecondOfDay(ts);
	}
	
	public Timestamp getEndTime() {
		return endTime;
	}
	
	public void setEndTime(Timestamp ts) {
		endTime = TimestampHelper.setToFirstSecondOfDay(ts);
	}
	
	public Long getSiteID() {
		return siteID;
	}
	
	public void setSiteID(Long siteID) {
		this.siteID = siteID;
	}
	
	public String getNameSortKey() {
		return nameSortKey;
	}
	
	private void setNameSortKey(String nameSortKey) {
		this.nameSortKey = nameSortKey;
	}
	
	public Timestamp getCreated() {
		return created;
	}
	
	public void setCreated(Timestamp created) {
		this.created = created;
	}
	
	public Long getUserID() {
		return userID;
	}
	
	public void setUserID(Long userID) {
		this.userID = userID;
	}
	
	public Timestamp getFinalized() {
		return finalized;
	}
	
	public void setFinalized(Timestamp finalized) {
		this.finalized = finalized;
	}
	
	public Long getDistrictForecastID() {
		return districtForecastID;
	}
	
	public void setDistrictForecastID(Long districtForecastID) {
		this.districtForecastID = districtForecastID;
	}
	
	// Methods for VO Support -------------------------------------------------
	public ForecastVO getForecastValue() throws BaseException 
	{
		// Obtains a ForecastVO through EJBHelper, then initializes it from this entity.
		ForecastVO vo = (ForecastVO)EJBHelper.getVO(ForecastVO.class);
		
		vo.initialize(this);
		
		return vo;
	}

	public void setForecastValue(ForecastVO vo) throws BaseException 
	{
		// A null VO is ignored; otherwise this entity is handed to the VO's merge.
		if (null != vo) {
			vo.merge(this);
		}
	}
	
	// Also feeds the CreateException message in create, where forecastID may still be null; every
	// field is appended as is, and nulls print as null.
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(300);
		
		sb.append("Forecast = {");
		sb.append(" forecastID: ").append(forecastID);
		sb.append(", siteID: ").append(siteID);
		sb.append(", name: ").append(name);
		sb.append(", nameSortKey: ").append(nameSortKey);
		sb.append(", startTime: ").append(startTime);
		sb.append(", endTime: ").append(endTime);
		sb.append(", created: ").append(created);
		sb.append(", userID: ").append(userID);
		sb.append(", finalized: ").append(finalized);
		sb.append(", districtForecastID: ").append(districtForecastID);
		sb.append(" }");
		
		return sb.toString();
	}
}
