/*
 * Abstract value object for a state program record, whose concrete class comes from
 * EJBHelper.getVO through getInstance; it holds an ID, a name with its sort key and a publisher
 * ID, and reports the ID as its primary key.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

/**
 * This class is to support the State repository model for stateprogram
 * 
 */
public abstract class StateProgramVO implements EntityVO, Serializable {
	
	/**
	 * Callers get instances here rather than with new, since the class is abstract.
	 */
	public static StateProgramVO getInstance() {
        return (StateProgramVO)EJBHelper.getVO(StateProgramVO.class);
    }
	
	public abstract void initialize(StateProgram stateProgram);
	
	public abstract void merge(StateProgram stateProgram);
	
	public abstract Long getStateProgramID();
	
	public abstract void setStateProgramID(Long stateProgramID);
	
	public abstract String getName();

    public abstract void setName(String name);
    
    public abstract String getNameSortKey();
    
    public abstract void setNameSortKey(String nameSortKey);    
    
    public abstract Long getPublisherID();
    
    public abstract void setPublisherID(Long publisherID);
	
	@Override
	public Serializable getPK() {
		// The state program ID is the key; a Long fits the Serializable return type.
		return getStateProgramID();
	}
}
