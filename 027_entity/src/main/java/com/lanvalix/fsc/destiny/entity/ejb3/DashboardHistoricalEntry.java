/*
 * Persistent month-by-month history of dashboard data per gizmo type and site, where a null siteID
 * stands for district level. Lookups either select the row for an exact site, gizmo, statMonth and
 * statYear, or list all rows for a site and gizmo newest first, choosing between a site query and
 * a district query depending on whether siteID is null. Creation copies a
 * DashboardHistoricalEntryVO into a new entity, stamps the run date with the current time,
 * persists it through EJBHelper and invalidates the entity cache for its ID.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DestinyBeanUtilsBean;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

@Entity()
@GenericGenerator(name="HibernateSequenceCache",strategy="com.lanvalix.fsc.destiny.util.HibernateSequenceCache",parameters={@Parameter(name="seqName",value="sDashboardHistoricalEntryID")})
@NamedQueries({
	// District variants test siteID IS NULL since equality with a null parameter matches nothing.
	// The list queries sort by year then month, both descending, so statYear 5 month 2 comes
	// before statYear 5 month 1, which comes before statYear 4 month 12.
	@NamedQuery(name="DashboardHistoricalEntry.findBySiteGizmoIDMonthAndYear",  query="FROM DashboardHistoricalEntry WHERE siteID = :siteID AND gizmoID = :gizmoID AND statMonth = :statMonth AND statYear = :statYear"),
	@NamedQuery(name="DashboardHistoricalEntry.findByGizmoIDMonthAndYearAtDistrict",  query="FROM DashboardHistoricalEntry WHERE siteID IS NULL AND gizmoID = :gizmoID AND statMonth = :statMonth AND statYear = :statYear"),
	@NamedQuery(name="DashboardHistoricalEntry.findAllBySiteGizmoID",  query="FROM DashboardHistoricalEntry WHERE siteID = :siteID AND gizmoID = :gizmoID ORDER BY statYear DESC, statMonth DESC"),
	@NamedQuery(name="DashboardHistoricalEntry.findAllByGizmoIDDistrict",  query="FROM DashboardHistoricalEntry WHERE siteID IS NULL AND gizmoID = :gizmoID ORDER BY statYear DESC, statMonth DESC")
})
public class DashboardHistoricalEntry extends ConsortiumEntity {
	private static final long serialVersionUID = 1L;
	
	@Id
	@GeneratedValue(generator="HibernateSequenceCache")
	private Long entryID;
	private int gizmoID;
	// Null marks a district-level row; the finders below switch queries on this.
	private Long siteID;
	private Timestamp runDate;
	// Year and month are plain ints with no range check here; unset values are 0.
	private int statYear;
	private int statMonth;
	private String gizmoData;
	
	public DashboardHistoricalEntry(){
		// Default no-arg constructor required by EJB3
	}
	
	// Same copy-then-stamp sequence as DashboardEntry: bean properties are copied from value, and
	// either reflection failure becomes a CreateException carrying only the message text.
	public DashboardHistoricalEntry(DashboardHistoricalEntryVO value) throws CreateException {
		try {
			DestinyBeanUtilsBean.getInstance().copyProperties(this, value);
		} catch (IllegalAccessException ex) {
			throw new CreateException("Unable to create DashboardEntry using value constructor." + ex.getMessage());
		} catch (InvocationTargetException ex) {
			throw new CreateException("Unable to create DashboardEntry using value constructor." + ex.getMessage());
		}
		// Set after the copy, so the current time overrides any run date held in the VO.
		setRunDate(TimestampHelper.getNow());
	}
	
	// Builds the parameter map for one exact month and year; the district query is chosen when
	// siteID is null because it has no :siteID parameter to bind.
	public static DashboardHistoricalEntry findGizmoForSiteGizmoIDMonthAndYear(Long siteID, int gizmoType, int statMonth, int statYear) throws FinderException {
		HashMap<String,Object> vals = new HashMap<String,Object>(1);
		
		String queryToUse = "DashboardHistoricalEntry.findBySiteGizmoIDMonthAndYear";
		if ( siteID != null ) {
			vals.put("siteID", siteID);
		} else {
			queryToUse = "DashboardHistoricalEntry.findByGizmoIDMonthAndYearAtDistrict";
		}
		// All three int arguments are boxed to Integer to match the entity's int fields in the
		// query.
		vals.put("gizmoID", new Integer(gizmoType));
		vals.put("statMonth", new Integer(statMonth));
		vals.put("statYear", new Integer(statYear));
		
		// Returns the single match as resolved by EJBHelper.find for the chosen named query.
		return (DashboardHistoricalEntry)EJBHelper.find(queryToUse,vals);
	}
	
	// A null siteID selects the district-level entries
	public static Collection<DashboardHistoricalEntry> findAllBySiteAndGizmoID(Long siteID, int gizmoType) {
		// Rows come back ordered newest year first, then newest month within a year.
		HashMap<String,Object> vals = new HashMap<String,Object>(1);
		
		String queryToUse = "DashboardHistoricalEntry.findAllBySiteGizmoID";
		if ( siteID != null ) {
			vals.put("siteID", siteID);
		} else {
			queryToUse = "DashboardHistoricalEntry.findAllByGizmoIDDistrict";
		}
		vals.put("gizmoID", new Integer(gizmoType));
		// Returns EJBHelper's collection for the chosen query without further filtering.
		return EJBHelper.findAll(queryToUse,vals);
	}
	
	/**
	 * Creates and persists a new historical entry from the given value object, stamped with the current run date.
	 */
	public static DashboardHistoricalEntry create(Long siteID, DashboardHistoricalEntryVO value) throws CreateException {
		// The constructor has already copied the VO and stamped the run date before this entity is
		// persisted.
		DashboardHistoricalEntry de = new DashboardHistoricalEntry(value);
		try {
			// The instance returned by EJBHelper.create is kept and later returned, not the
			// locally built one.
			de = EJBHelper.create(de);
			
			// Invalidate any cached entity for this entry
			EJBHelper.invalidateEntityCache(DashboardHistoricalEntry.class, de.getEntryID());
			return de;
		} catch (Exception ex) {
			// Any failure, including from cache invalidation, becomes a CreateException naming the
			// siteID argument, which is used only for this message.
			throw new CreateException("DashboardHistoricalEntry.Create() exception (siteID: " + siteID );
		}
	}
	
	public static DashboardHistoricalEntry findByPrimaryKey(Long entryID) throws FinderException {
		return (DashboardHistoricalEntry)EJBHelper.findByPK(DashboardHistoricalEntry.class, entryID);
	}
	
	public Long getEntryID(){
		return entryID;
	}
	public void setEntryID(Long entryID){
		this.entryID = entryID;
	}
	
	public int getGizmoID() {
		return gizmoID;
	}
	public void setGizmoID(int gizmoID) {
		this.gizmoID = gizmoID;
	}
	
	public Long getSiteID(){
		return siteID;
	}
	public void setSiteID(Long siteID) {
		this.siteID = siteID;
	}
	
	public Timestamp getRunDate(){
		return runDate;
	}
	public void setRunDate(Timestamp runDate){
		this.runDate = runDate;
	}
	
	public int getStatYear(){
		return statYear;
	}
	public void setStatYear(int statYear){
		this.statYear = statYear;
	}
	
	public int getStatMonth(){
		return statMonth;
	}
	public void setStatMonth(int statMonth){
		this.statMonth = statMonth;
	}
	
	public String getGizmoData(){
		return gizmoData;
	}
	public void setGizmoData(String gizmoData){
		this.gizmoData = gizmoData;
	}
	
	
	@Override
	public Serializable getPK(){
		return getEntryID();
	}
	
	public static DashboardHistoricalEntryVO getBlankVO() {
		return (DashboardHistoricalEntryVO)EJBHelper.getVO(DashboardHistoricalEntryVO.class);
	}
	
	public static DashboardHistoricalEntryVO getVO(Long entryID) throws FinderException {
		return (DashboardHistoricalEntryVO)EJBHelper.findByPK(DashboardHistoricalEntryVO.class, entryID);
	}
	
	public static DashboardHistoricalEntryVO getVO(DashboardHistoricalEntry dashboardEntry){
		// Starts from EJBHelper's blank VO and fills it from the given entity.
		DashboardHistoricalEntryVO vo = getBlankVO();
		vo.initialize(dashboardEntry);
		return vo;
	}
	
	// Delegates to the static overload with this entity.
	public DashboardHistoricalEntryVO getVO(){
		return getVO(this);
	}
}
