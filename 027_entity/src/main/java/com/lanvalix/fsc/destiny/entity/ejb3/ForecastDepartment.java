/*
 * Persists a department row under one forecast, with a factory, key lookup, and a finder that
 * lists a forecast's departments ordered by nameSortKey. setName derives the sort key and gives
 * the exact name Undefined an empty key. The selected flag starts at 1 and has no public setter.
 * Forecast's removal callback clears this entity's cache.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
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
            @Parameter(name="seqName", value="sForecastDepartment")
        } )
@NamedQueries({
	@NamedQuery(name = "ForecastDepartment.findDepartmentsForForecast",
			query = "FROM ForecastDepartment WHERE forecastID = :forecastID ORDER BY nameSortKey") 
})
public class ForecastDepartment extends ConsortiumEntity {
	
	private static final long serialVersionUID = 1L;

	// Only forecastID and name are set; selected keeps its default of 1, and the ID comes from the
	// sForecastDepartment sequence when the row is persisted.
	public static ForecastDepartment create(Long forecastID, String name) throws CreateException
	{
		ForecastDepartment fd = new ForecastDepartment();
		
		try
		{
			fd.setForecastID(forecastID);
			fd.setName(name);
			
			fd = EJBHelper.create(fd);
		}
		catch (Exception ex)
		{
			throw new CreateException("Unable to create " + fd + " -- " + StringHelper.stackTraceToString(ex));
		}
		
		return fd;
	}
	
	public void remove() throws RemoveException 
	{
		EJBHelper.delete(this);
	}

	public static ForecastDepartment findByPrimaryKey(Long forecastDepartmentID) throws FinderException 
	{
		return (ForecastDepartment)EJBHelper.findByPK(ForecastDepartment.class, forecastDepartmentID);
	}
	
	// Lists the departments whose forecastID matches; order follows nameSortKey as built by
	// setName, not the stored name.
	public static Collection<ForecastDepartment> findDepartmentsForForecast(Long forecastID)
	{
		HashMap<String, Object> vals = new HashMap<String, Object>(1);
		vals.put("forecastID", forecastID);
		
		return EJBHelper.findAll("ForecastDepartment.findDepartmentsForForecast", vals);
	}

	// JPA Related Attributes ---------------------------------------------------------
	private static final int NAME_LENGTH = 50;
	private static final int NAME_SORT_KEY_LENGTH = 255;
	
	@Id
	@GeneratedValue(generator = "HibernateSequenceCache")
	private Long departmentID;
	private Long forecastID;
	private String name;
	private String nameSortKey;
	// Defaults to 1 for each new department; the setter is private, so code outside the class
	// cannot change it.
	private int selected = 1;
	
	public Long getForecastID() {
		return forecastID;
	}
	
	public void setForecastID(Long forecastID) {
		this.forecastID = forecastID;
	}

	public Long getDepartmentID() {
		return departmentID;
	}
	
	private void setDepartmentID(Long departmentID) {
		this.departmentID = departmentID;
	}

	public String getName() {
		return name;
	}
	
	// The Undefined check is exact and case-sensitive on the uncut argument: Undefined gets the
	// empty key, while undefined, or Undefined with a trailing space, gets a normal key from
	// makeSortKey.
	public void setName(String name) {
		this.name = StringHelper.leftMost(name, NAME_LENGTH);
		
		// This is a special value that we want to be sorted to the top 
		// so we will give it an empty sort key
		if("Undefined".equals(name))
		{
			this.setNameSortKey("");
		}
		else
		{
			this.setNameSortKey(StringHelper.makeSortKey(name, NAME_SORT_KEY_LENGTH));
		}
	}
	
	public String getNameSortKey() {
		return nameSortKey;
	}
	
	private void setNameSortKey(String nameSortKey) {
		this.nameSortKey = nameSortKey;
	}
	
	public int getSelected() {
		return selected;
	}
	
	private void setSelected(int selected) {
		this.selected = selected;
	}

	// Methods for VO Support -------------------------------------------------
	public ForecastDepartmentVO getForecastDepartmentValue() throws BaseException 
	{
		ForecastDepartmentVO vo = (ForecastDepartmentVO)EJBHelper.getVO(ForecastDepartmentVO.class);
		vo.initialize(this);
		return vo;
	}
	
	public void setForecastDepartmentValue(ForecastDepartmentVO vo) throws BaseException 
	{
		if (null != vo) 
		{
			vo.merge(this);
		}
	}
	
	// The key is departmentID, which create never sets, so it is null until the generator assigns
	// it on persist.
	@Override
	public Serializable getPK() 
	{
		return getDepartmentID();
	}

	// Printed inside create's failure message, where departmentID may still be null.
	@Override
	public String toString() 
	{
		StringBuilder sb = new StringBuilder(100);
		
		sb.append("ForecastDepartment = {");
		sb.append(" forecastID: ").append(forecastID);
		sb.append(", departmentID: ").append(departmentID);
		sb.append(", name: ").append(name);
		sb.append(", nameSortKey: ").append(nameSortKey);
		sb.append(", selected: ").append(selected);
		sb.append(" }");
		
		return sb.toString();
	}
	

}
