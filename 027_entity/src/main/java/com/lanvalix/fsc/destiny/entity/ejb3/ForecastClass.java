/*
 * Persists a class row that belongs to one forecast and one department, created through a static
 * factory and read back by key or as a department's classes ordered by sort key. setName keeps
 * name and nameSortKey in step, and that key drives the ordering of findClassesForDepartment.
 * Creation, lookup and deletion all go through EJBHelper; the ID comes from the sForecastClass
 * sequence through the HibernateSequenceCache generator.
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
            @Parameter(name="seqName", value="sForecastClass")
        } )
@NamedQueries({
	@NamedQuery(name = "ForecastClass.findClassesForDepartment",
			query = "FROM ForecastClass WHERE departmentID = :departmentID ORDER BY nameSortKey") 
})
public class ForecastClass extends ConsortiumEntity {
	private static final long serialVersionUID = 1L;
	
	// Sets forecastID, departmentID and name before handing the entity to EJBHelper.create, whose
	// result is returned. Any exception becomes a CreateException holding the entity text and
	// stack trace.
	public static ForecastClass create(	Long forecastID, 
										Long departmentID,
										String name) throws CreateException
	{
		ForecastClass fc = new ForecastClass();
		try
		{
			fc.setForecastID(forecastID);
			fc.setDepartmentID(departmentID);
			fc.setName(name);
			
			fc = EJBHelper.create(fc);
		}
		catch (Exception ex)
		{
			throw new CreateException("Unable to create " + fc + " -- " + StringHelper.stackTraceToString(ex));
		}
		
		return fc;
		
	}
	
	public static ForecastClass findByPrimaryKey(Long classID) throws FinderException 
	{
		return (ForecastClass)EJBHelper.findByPK(ForecastClass.class, classID);
	}
	
	// Returns the classes with the given departmentID, ascending by nameSortKey, so ordering
	// follows the key setName derives rather than the stored name.
	public static Collection<ForecastClass> findClassesForDepartment(Long departmentID)
	{
		HashMap<String, Object> vals = new HashMap<String, Object>(1);
		vals.put("departmentID", departmentID);
		
		return EJBHelper.findAll("ForecastClass.findClassesForDepartment", vals);
	}
	
	public void remove() throws RemoveException 
	{
		EJBHelper.delete(this);
	}
	
	// JPA Related Attributes -------------------------------------------------
	private static final int NAME_LENGTH = 50;
	private static final int NAME_SORT_KEY_LENGTH = 255;
	
	@Id
	@GeneratedValue(generator = "HibernateSequenceCache")
	private Long classID;
	private Long forecastID;
	private Long departmentID;
	private String name;
	private String nameSortKey;
	
	public Long getClassID() {
		return classID;
	}
	
	private void setClassID(Long classID) {
		this.classID = classID;
	}
	
	@Override
	public Serializable getPK() {
		return getClassID();
	}
	
	public Long getForecastID() {
		return forecastID;
	}
	
	public void setForecastID(Long forecastID) {
		this.forecastID = forecastID;
	}
	
	public Long getDepartmentID() {
		return departmentID;
	}
	
	public void setDepartmentID(Long departmentID) {
		this.departmentID = departmentID;
	}
	
	public String getNameSortKey() {
		return nameSortKey;
	}
	
	private void setNameSortKey(String nameSortKey) {
		this.nameSortKey = nameSortKey;
	}
	
	public String getName() {
		return name;
	}
	
	// name goes through StringHelper.leftMost with NAME_LENGTH, while the sort key is made from
	// the full argument with NAME_SORT_KEY_LENGTH; this setter is the only place that sets the
	// key, since setNameSortKey is private.
	public void setName(String name) {
		this.name = StringHelper.leftMost(name, NAME_LENGTH);
		
		this.setNameSortKey(StringHelper.makeSortKey(name, NAME_SORT_KEY_LENGTH));
	}
	
	// Methods for VO Support -------------------------------------------------
	public ForecastClassVO getForecastClassValue() throws BaseException 
	{
		ForecastClassVO vo = (ForecastClassVO)EJBHelper.getVO(ForecastClassVO.class);
		
		vo.initialize(this);
		
		return vo;
	}

	// A null VO is a no-op; otherwise this entity is passed to the VO's merge.
	public void setForecastClassValue(ForecastClassVO vo) throws BaseException 
	{
		if (null != vo) {
			vo.merge(this);
		}
	}

	// Used in create's failure message, so it runs on entities whose classID is still null.
	@Override
	public String toString() 
	{
		StringBuilder sb = new StringBuilder(200);
		
		sb.append("ForecastClass = {");
		sb.append(" classID: ").append(classID);
		sb.append(", forecastID: ").append(forecastID);
		sb.append(", departmentID: ").append(departmentID);
		sb.append(", name: ").append(name);
		sb.append(", nameSortKey: ").append(nameSortKey);
		sb.append(" }");
		
		return sb.toString();
	}

}
