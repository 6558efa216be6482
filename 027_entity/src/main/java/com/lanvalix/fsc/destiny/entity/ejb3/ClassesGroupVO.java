/*
 * Abstract value object for a classes group. Both key accessors return whatever the subclass's
 * getClassesGroupID gives, so subclasses supply the fields and the conversion to and from
 * ClassesGroup.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

public abstract class ClassesGroupVO implements EntityVO, Serializable
{
	private   static final long serialVersionUID = 1L;

	/**
	 * Implements EntityVO#getPK()
	 */
	public Serializable getPK()
	{
	  // Same Long as getPrimaryKey, widened to Serializable for the EntityVO contract.
	  return getClassesGroupID();
	}

	public Long getPrimaryKey()
	{
		return getClassesGroupID();
	}
	
    public abstract void initialize(ClassesGroup entity);

    public abstract void merge(ClassesGroup entity);
    
	public abstract ClassesGroupVO copyThisVO();
	
	
	public abstract String getName();

	public abstract void setName(String arg);
 
	public abstract Long getClassesGroupID();

	public abstract void setClassesGroupID(Long arg);
 
	public abstract String getSortableName();

	public abstract void setSortableName(String arg);
 
	/**
	 * A plain int.
	 */
	public abstract int getCollectionType();

	public abstract void setCollectionType(int arg);
 
}
