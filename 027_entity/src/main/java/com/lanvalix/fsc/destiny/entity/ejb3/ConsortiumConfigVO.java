/*
 * Declares the value object that carries ConsortiumConfig's properties between the entity and its
 * callers, as abstract getter and setter pairs. getInstance gets a concrete instance from
 * EJBHelper.getVO. The entity then fills it with initialize in getConsortiumConfigVO, and passes
 * itself to merge in setConsortiumConfigVO. Several getters carry @Override, so they also fulfil a
 * getter declared by EntityVO or AutoUpdateScheduleInterface.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.data.AutoUpdateScheduleInterface;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;

public abstract class ConsortiumConfigVO
	implements EntityVO, AutoUpdateScheduleInterface, Serializable
{
    public ConsortiumConfigVO(){}
    
    public static ConsortiumConfigVO getInstance()
    {
		// The cast fails with a ClassCastException if EJBHelper.getVO returns an object that does
		// not extend this class.
		return (ConsortiumConfigVO) EJBHelper.getVO(ConsortiumConfigVO.class);
    }
    
    /**
     * ConsortiumConfig.getConsortiumConfigVO calls this right after getInstance, so every value
     * object it returns has already been through initialize.
     */
    public abstract void initialize(ConsortiumConfig consortiumConfig)
    	throws BaseException;
    
    /**
     * ConsortiumConfig.setConsortiumConfigVO calls this only when the value object is not null,
     * passing the entity itself as the argument.
     */
    public abstract void merge(ConsortiumConfig consortiumConfig)
    	throws BaseException;

	public abstract String getConsortiumName();
	public abstract void setConsortiumName(String val);

	public abstract String getConsortiumAdminName();
	public abstract void setConsortiumAdminName(String val);

	public abstract String getConsortiumAdminPassword();
	/**
	 * On the entity, a changed password also stamps passwordUpdated. This value object carries
	 * passwordUpdated as its own separate property.
	 */
	public abstract void setConsortiumAdminPassword(String val);

	public abstract java.sql.Timestamp getLoginLocked();
	public abstract void setLoginLocked(java.sql.Timestamp val);

	public abstract java.sql.Timestamp getPerfDataUploadDate();
	public abstract void setPerfDataUploadDate(java.sql.Timestamp val);

	public abstract boolean isPerfDataUploadEnabled();
	public abstract void setPerfDataUploadEnabled(boolean val);

	@Override
	public abstract String getSmtpServer();
	public abstract void setSmtpServer(String val);

	@Override
	public abstract int getSmtpPort();
	public abstract void setSmtpPort(int val);

	@Override
	public abstract String getSmtpUsername();
	public abstract void setSmtpUsername(String val);

	@Override
	public abstract String getSmtpPassword();
	public abstract void setSmtpPassword(String val);

	@Override
	public abstract String getEmailDefaultReplyName();
	public abstract void setEmailDefaultReplyName(String val);

	@Override
	public abstract String getEmailDefaultReplyAddress();
	public abstract void setEmailDefaultReplyAddress(String val);
	
	@Override
	public abstract String getServerAdministratorEmailAddress();
	public abstract void setServerAdministratorEmailAddress(String val);
	
	@Override
	public abstract boolean isAutoUpdateEnabled();
	public abstract void setAutoUpdateEnabled(boolean val);

	 @Override
	    public abstract Long getAutoUpdateScheduledTime ();

	    public abstract void setAutoUpdateScheduledTime (Long autoUpdateScheduledTime);
	    
	    @Override
	    public abstract boolean isAutoUpdateScheduledAMPM () ;

		public abstract void setAutoUpdateScheduledAMPM (boolean autoUpdateScheduledAMPM);

		@Override
		public abstract boolean isAutoUpdateScheduledSunday () ;

		public abstract void setAutoUpdateScheduledSunday (boolean autoUpdateScheduledSunday);

		@Override
		public abstract boolean isAutoUpdateScheduledMonday () ;

		public abstract void setAutoUpdateScheduledMonday (boolean autoUpdateScheduledMonday);

		@Override
		public abstract boolean isAutoUpdateScheduledTuesday () ;

		public abstract void setAutoUpdateScheduledTuesday (boolean autoUpdateScheduledTuesday);

		@Override
		public abstract boolean isAutoUpdateScheduledWednesday () ;

		public abstract void setAutoUpdateScheduledWednesday (boolean autoUpdateScheduledWednesday);

		@Override
		public abstract boolean isAutoUpdateScheduledThursday () ;

		public abstract void setAutoUpdateScheduledThursday (boolean autoUpdateScheduledThursday);

		@Override
		public abstract boolean isAutoUpdateScheduledFriday () ;

		public abstract void setAutoUpdateScheduledFriday (boolean autoUpdateScheduledFriday);

		@Override
		public abstract boolean isAutoUpdateScheduledSaturday () ;

		public abstract void setAutoUpdateScheduledSaturday (boolean autoUpdateScheduledSaturday);

	public abstract String getWelcomeLogoFileName();
	public abstract void setWelcomeLogoFileName(String val);

	public abstract java.sql.Timestamp getPasswordUpdated();
	public abstract void setPasswordUpdated(java.sql.Timestamp val);

	/**
	 * Mirrors the entity's key field. The entity's getPK ignores it and returns its fixed key.
	 */
	public abstract java.lang.Long getConsortiumConfigID();
	public abstract void setConsortiumConfigID(java.lang.Long val);
	
	public abstract int getTransport();
	public abstract void setTransport(int val);

	public abstract String getDestinyHostName();
	public abstract void setDestinyHostName(String val);

	public abstract int getDestinyPort();
	public abstract void setDestinyPort(int val);

	public abstract int getAaspServiceFlag();
	public abstract void setAaspServiceFlag(int val);

	public abstract boolean isDestinySecureProtocol();
	public abstract void setDestinySecureProtocol(boolean val);


	/**
	 * Like every other accessor here, this has a matching pair on ConsortiumConfig, and initialize
	 * and merge are the methods that work with both.
	 */
	public abstract boolean isAaspHideReminder();
	public abstract void setAaspHideReminder(boolean val);

	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 1L;

}
