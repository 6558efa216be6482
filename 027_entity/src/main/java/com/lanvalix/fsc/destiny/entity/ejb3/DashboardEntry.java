/*
 * Persistent dashboard record for one gizmo type at one site, or at district level when siteID is
 * null, carrying a text payload plus run and stale timestamps. New entries are built by copying a
 * DashboardEntryVO's properties into a fresh entity, stamping the run date with the current time,
 * persisting through EJBHelper and then invalidating the entity cache for the new ID. VOs are
 * produced by initializing a blank VO obtained from EJBHelper from an entity.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DestinyBeanUtilsBean;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.sql.Timestamp;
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

/**
 * The district query tests siteID IS NULL because an equality test against a null parameter
 * matches no rows.
 */
@Entity()
@GenericGenerator(name="HibernateSequenceCache",strategy="com.lanvalix.fsc.destiny.util.HibernateSequenceCache",parameters={@Parameter(name="seqName",value="sDashboardEntryID")})
@NamedQueries({
	@NamedQuery(name="DashboardEntry.findBySiteAndGizmoID",  query="FROM DashboardEntry WHERE siteID = :siteID AND gizmoID = :gizmoID"),
	@NamedQuery(name="DashboardEntry.findByGizmoIDAtDistrict",  query="FROM DashboardEntry WHERE siteID IS NULL AND gizmoID = :gizmoID")
})
public class DashboardEntry extends ConsortiumEntity
{
	private static final long serialVersionUID = 1L;
	
	@Id
	@GeneratedValue(generator="HibernateSequenceCache")
	private Long entryID;
	// Primitive int, matched against the boxed Integer bound in findGizmoForSiteByGizmoID.
	private int gizmoID;
	
	// Null marks a district-level entry rather than one for a particular site.
	private Long siteID;
	private Timestamp runDate;
	// Never set in this class; it only receives a value when copied from the VO.
	private Timestamp staleDate;
	private String gizmoData;
	
	public DashboardEntry(){
		// Default constructor required by EJB3
	}
	
	// Copies matching bean properties from value onto this entity; either reflection failure
	// becomes a CreateException carrying only the message text.
	public DashboardEntry(DashboardEntryVO value) throws CreateException {
		try {
			DestinyBeanUtilsBean.getInstance().copyProperties(this, value);
		} catch (IllegalAccessException ex) {
			throw new CreateException("Unable to create DashboardEntry using value constructor." + ex.getMessage());
		} catch (InvocationTargetException ex) {
			throw new CreateException("Unable to create DashboardEntry using value constructor." + ex.getMessage());
		}
		// Runs after the copy, so the current time replaces any run date taken from the VO.
		setRunDate(TimestampHelper.getNow());
	}
	
	// The siteID argument appears only in the error message; the stored site comes from the VO's
	// properties.
	public static DashboardEntry create(Long siteID, DashboardEntryVO value) throws CreateException {
		DashboardEntry de = new DashboardEntry(value);
		try {
			de = EJBHelper.create(de);
			// Clears any cached entity for the newly assigned ID once the row has been persisted.
			EJBHelper.invalidateEntityCache(DashboardEntry.class, de.getEntryID());
			return de;
		} catch (Exception ex) {
			throw new CreateException("DashboardEntry.Create() exception (siteID: " + siteID );
		}
	}
	
	/**
	 * Finds the entry for the given site and gizmo type. If siteID is null (district level), the district
	 * entry is looked up instead. Uses a NamedQuery since the lookup is by siteID and gizmoID rather than
	 * by primary key.
	 */
	public static DashboardEntry findGizmoForSiteByGizmoID(Long siteID, int gizmoType) throws FinderException {
		HashMap<String,Object> vals = new HashMap<String,Object>(1);
			
		String queryToUse = "DashboardEntry.findBySiteAndGizmoID";
		if ( siteID != null ) {
			// siteID is bound only for the site query, since the district query declares no
			// :siteID parameter.
			vals.put("siteID", siteID);
		}else {
			queryToUse = "DashboardEntry.findByGizmoIDAtDistrict";
		}
		// Boxed to Integer so the bound value matches the int gizmoID field.
		vals.put("gizmoID", new Integer(gizmoType));			
		return (DashboardEntry) EJBHelper.find(queryToUse,vals);
	}
	
	public static DashboardEntry findByPrimaryKey(Long entryID) throws FinderException {
		return (DashboardEntry) EJBHelper.findByPK(DashboardEntry.class, entryID);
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
	
	public Timestamp getStaleDate(){
		return staleDate;
	}
	public void setStaleDate(Timestamp staleDate){
		this.staleDate = staleDate;
	}
	
	public String getGizmoData(){
		return gizmoData;
	}
	public void setGizmoData(String gizmoData){
		this.gizmoData = gizmoData;
	}
	
	@Override
	public Serializable getPK(){
		// Returns the generated entry ID, null before the entity is persisted.
		return getEntryID();
	}
	
	public static DashboardEntryVO getBlankVO() {
		return (DashboardEntryVO)EJBHelper.getVO(DashboardEntryVO.class);
	}
	
	public static DashboardEntryVO getVO(Long entryID) throws FinderException {
		return (DashboardEntryVO)EJBHelper.findByPK(DashboardEntryVO.class, entryID);
	}
	
	public static DashboardEntryVO getVO(DashboardEntry dashboardEntry){
		// Starts from EJBHelper's blank VO and copies the given entity's state into it.
		DashboardEntryVO vo = getBlankVO();
		vo.initialize(dashboardEntry);
		return vo;
	}
	
	// Delegates to the static overload with this entity.
	public DashboardEntryVO getVO(){
		return getVO(this);
	}
}
