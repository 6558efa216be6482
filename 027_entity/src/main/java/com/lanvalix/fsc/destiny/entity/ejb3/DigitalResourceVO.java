package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * The value object pattern, or transfer object pattern, is a design pattern from 
 * Core J2EE patterns catalog. As design pattern, a value object is an object that is 
 * used to transfer data between processes. In particular, value objects can be 
 * used when working with enterprise beans in order to transmit data between the 
 * client application and the server.
 */
public abstract class DigitalResourceVO implements EntityVO, Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * The class is abstract, so the concrete instance comes from EJBHelper.getVO.
	 */
	public static DigitalResourceVO getInstance() {
		return (DigitalResourceVO)EJBHelper.getVO(DigitalResourceVO.class);
	}
	
	/**
	 * initialize copies an entity into this value object. merge copies this value object into an
	 * entity, as create, createViaSQL and setDigitalResourceValue do.
	 */
	public abstract void initialize(DigitalResource entity) throws BaseException;
	public abstract void merge(DigitalResource entity) throws BaseException;
	
    public Serializable getPK() {
        return getDigitalResourcePK();
    }

    /* Primary Key Getters, Setters */
    public DigitalResourcePK getDigitalResourcePK() {
    	// Builds a new key on every call, so changing the returned key does not change the value
    	// object.
    	return new DigitalResourcePK(getBibID(), getTagID());
    }
    
    public abstract void setBibID(Long bibID);    
    public abstract Long getBibID();
    public abstract void setTagID(long tagID);    
    public abstract long getTagID();

    /* Other Getters, Setters */
    public abstract Long getUserID();
    public abstract void setUserID(Long userID);
    
	public abstract String getFileName();
	public abstract void setFileName(String fileName) ;
	
	public abstract String getDescription();
	public abstract void setDescription(String description);
	
	public abstract Timestamp getCreatedDate();
	public abstract void setCreatedDate(Timestamp createdDate);
	
	public abstract Timestamp getExpDate();
	public abstract void setExpDate(Timestamp expDate);
	
	/**
	 * Null is allowed here; DigitalResource.create and createViaSQL treat a null flag as true.
	 */
	public abstract Boolean isIsFileResource();
	public abstract void setIsFileResource(Boolean isFileResource);

	public abstract Boolean isAllowMyInfoView();
    public abstract void setAllowMyInfoView(Boolean allowMyInfoView);
}
