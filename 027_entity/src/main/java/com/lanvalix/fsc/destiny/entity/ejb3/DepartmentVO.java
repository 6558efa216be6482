package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

/**
 * Abstract value object for Department. Subclasses hold the ID, name and sort key; initialize
 * copies them from the entity and merge writes them back.
 */
public abstract class DepartmentVO implements EntityVO, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Copies data from given Department object
	 * 
	 * @param department
	 *            an Department object
	 */
	public abstract void initialize(Department department);

	/**
	 * Copies data from this VO back to given Department object
	 * 
	 * @param department
	 *            an Department object
	 */
	public abstract void merge(Department department);

	public abstract Long getDepartmentID();

	public abstract void setDepartmentID(Long departmentID);

	public abstract String getName();

	public abstract void setName(String name);

	public abstract String getNameSortKey();

	public abstract void setNameSortKey(String nameSortKey);

}
