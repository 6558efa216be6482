/*
 * Persists a section row under a class and a forecast, holding two enrollment counts, an approved
 * copy count, and a start and end day. A factory sets the owners and the suffix; everything else
 * starts at zero or null and is filled in later through setters or VO merging. A class's sections
 * are read back ordered by suffixSortKey, which setSuffix derives alongside the cut suffix.
 * Persistence calls go through EJBHelper, and keys come from the sForecastSection sequence.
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

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@GenericGenerator(name="HibernateSequenceCache", strategy="com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
        parameters={
            @Parameter(name="seqName", value="sForecastSection")
        } )
@NamedQueries({
	@NamedQuery(name = "ForecastSection.findSectionsForClass",
			query = "FROM ForecastSection WHERE classID = :classID ORDER BY suffixSortKey")
})
public class ForecastSection extends ConsortiumEntity
{
	private static final long serialVersionUID = 1L;
	
	// Only forecastID, classID and suffix are set; the three counts start at 0 and both times at
	// null. Failures of any kind are rethrown as CreateException carrying the entity text and
	// stack trace.
	public static ForecastSection create(	Long forecastID, 
											Long classID, 
											String suffix
			) throws CreateException
	{
		ForecastSection fs = new ForecastSection();
		
		try 
		{
			fs.setForecastID(forecastID);
			fs.setClassID(classID);
			fs.setSuffix(suffix);
			
			fs = EJBHelper.create(fs);
		} 
		catch (Exception ex) 
		{
			throw new CreateException("Unable to create " + fs + " -- " + StringHelper.stackTraceToString(ex));
		}
		
		return fs;
	}

	public void remove() throws RemoveException 
	{
		EJBHelper.delete(this);
	}
	
	public static ForecastSection findByPrimaryKey(Long forecastSectionID) throws FinderException 
	{
		return (ForecastSection)EJBHelper.findByPK(ForecastSection.class, forecastSectionID);
	}
	
	// Returns the sections with the given classID, ascending by suffixSortKey, so ordering follows
	// the key from setSuffix rather than the stored suffix.
	public static Collection<ForecastSection> findSectionsForClass(Long classID)
	{
		HashMap<String, Object> vals = new HashMap<String, Object>(1);
		vals.put("classID", classID);
		
		return EJBHelper.findAll("ForecastSection.findSectionsForClass", vals);
	}
	
	// JPA Related Attributes ---- ---- ---- ---- ---- ---- ---- ---- ---- ----
	// Column Lengths
	private static final int SUFFIX_LENGTH = 20;
	private static final int SUFFIX_SORT_KEY_LENGTH = 100;
	
	@Id
	@GeneratedValue(generator = "HibernateSequenceCache")
	private Long sectionID;
	private Long forecastID;
	private Long classID;
	private String suffix;
	private String suffixSortKey;
	// initialEnrollment, forecastedEnrollment and approvedCopyCount are primitives, so an unset
	// value is 0 rather than null, and toString prints 0.
	private int initialEnrollment;
	private int forecastedEnrollment;
	// Both times pass through TimestampHelper.setToFirstSecondOfDay in their setters, so only the
	// day is kept.
	private Timestamp startTime;
	private Timestamp endTime;
	private int approvedCopyCount;
	
	@Override
	public Serializable getPK() {
		return getSectionID();
	}
	
	public Long getSectionID() {
		return sectionID;
	}
	
	private void setSectionID(Long sectionID) {
		this.sectionID = sectionID;
	}
	
	public Long getForecastID() {
		return forecastID;
	}
	
	public void setForecastID(Long forecastID) {
		this.forecastID = forecastID;
	}
	
	public Long getClassID() {
		return classID;
	}
	
	public void setClassID(Long classID) {
		this.classID = classID;
	}
	
	public String getSuffixSortKey() {
		return suffixSortKey;
	}
	
	private void setSuffixSortKey(String suffixSortKey) {
		this.suffixSortKey = suffixSortKey;
	}
	
	public int getInitialEnrollment() {
		return initialEnrollment;
	}
	
	public void setInitialEnrollment(int initialEnrollment) {
		this.initialEnrollment = initialEnrollment;
	}
	
	public int getForecastedEnrollment() {
		return forecastedEnrollment;
	}
	
	public void setForecastedEnrollment(int forecastedEnrollment) {
		this.forecastedEnrollment = forecastedEnrollment;
	}
	
	public Timestamp getStartTime() {
		return startTime;
	}
	
	public void setStartTime(Timestamp startTime) {
		this.startTime = TimestampHelper.setToFirstSecondOfDay(startTime);
	}
	
	public int getApprovedCopyCount() {
		return approvedCopyCount;
	}
	
	public void setApprovedCopyCount(int approvedCopyCount) {
		this.approvedCopyCount = approvedCopyCount;
	}
	
	public String getSuffix() {
		return suffix;
	}
	
	// suffix goes through leftMost with SUFFIX_LENGTH (20), but the sort key is built from the
	// full argument with SUFFIX_SORT_KEY_LENGTH (100); setSuffixSortKey is private, so this setter
	// is the only place the key changes.
	public void setSuffix(String suffix) {
		this.suffix = StringHelper.leftMost(suffix, SUFFIX_LENGTH);
		
		this.setSuffixSortKey(StringHelper.makeSortKey(suffix, SUFFIX_SORT_KEY_LENGTH));
	}
	
	public Timestamp getEndTime() {
		return endTime;
	}
	
	public void setEndTime(Timestamp ts) {
		endTime = TimestampHelper.setToFirstSecondOfDay(ts);
	}
	
	// Methods for VO Support -------------------------------------------------
	public ForecastSectionVO getForecastSectionValue() throws BaseException 
	{
		ForecastSectionVO vo = (ForecastSectionVO)EJBHelper.getVO(ForecastSectionVO.class);
		
		vo.initialize(this);
		return vo;
	}
	
	public void setForecastSectionValue(ForecastSectionVO vo) throws BaseException 
	{
		// A null VO leaves the section unchanged; otherwise the VO's merge receives this entity.
		if (null != vo)
			vo.merge(this);
	}

	// Used in create's failure message, where sectionID may still be null.
	@Override
	public String toString() 
	{
		StringBuilder sb = new StringBuilder(300);
		
		sb.append("ForecastSection = {");
		sb.append(" sectionID: ").append(sectionID);
		sb.append(", forecastID: ").append(forecastID);
		sb.append(", classID: ").append(classID);
		sb.append(", suffix: ").append(suffix);
		sb.append(", suffixSortKey: ").append(suffixSortKey);
		sb.append(", initialEnrollment: ").append(initialEnrollment);
		sb.append(", forecastedEnrollment: ").append(forecastedEnrollment);
		sb.append(", startTime: ").append(startTime);
		sb.append(", endTime: ").append(endTime);
		sb.append(", approvedCopyCount: ").append(approvedCopyCount);
		sb.append(" }");
		
		return sb.toString();
	}

}
