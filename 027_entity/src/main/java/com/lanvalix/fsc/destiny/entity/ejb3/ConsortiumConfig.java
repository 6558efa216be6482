/*
 * Holds one consortium-wide configuration record: the admin login, mail server and reply settings,
 * the auto-update schedule and the host settings, all in a single persistent entity. Every new
 * instance gets the same fixed key, PRIMARY_KEY, so create() always saves that one key,
 * findByPrimaryKey() takes no argument and getPK() returns the constant. Most string setters pass
 * their input through StringHelper.truncate with a per-field limit; setDestinyHostName stores its
 * value as given. Callers move values in and out through ConsortiumConfigVO: getConsortiumConfigVO
 * fills a new value object with initialize, and setConsortiumConfigVO hands the entity to the
 * value object's merge.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity @org.hibernate.annotations.Entity(dynamicUpdate = true) @Table(name = "ConsortiumConfig")
public class ConsortiumConfig 
	extends ConsortiumEntity
{
    public ConsortiumConfig(){}
    
   
    /**
     * Standard create method
     */
    public static ConsortiumConfig create()
    	throws CreateException
    {
		// The new instance already carries PRIMARY_KEY from its field initializer, so no id needs
		// to be set before it is saved.
		ConsortiumConfig cc = new ConsortiumConfig();
		
		try
		{
			// The reference is replaced with the object EJBHelper.create returns, so callers get
			// that object and not the local instance.
			cc = EJBHelper.create(cc);
		}
		catch(BaseException ex)
		{
			// The assignment above did not finish, so cc is still the unsaved instance. Its
			// toString output is joined to the stack trace text with no separator.
			throw new CreateException("Unable to create " + cc 
					+ StringHelper.stackTraceToString(ex));
		}
		
		return cc;
    }

    public static ConsortiumConfig findByPrimaryKey()
    	throws FinderException
    {
		// Needs no argument because the record always lives under PRIMARY_KEY. The cast assumes
		// findByPK returns a ConsortiumConfig for this class.
		return (ConsortiumConfig) EJBHelper.findByPK(ConsortiumConfig.class, ConsortiumConfig.PRIMARY_KEY);
    }
    
    public com.lanvalix.fsc.destiny.entity.ejb3.ConsortiumConfigVO getConsortiumConfigVO()
    	throws BaseException
    {
    	// Each call gets its own value object from getInstance, then initialize copies this
    	// entity's state into it.
    	ConsortiumConfigVO vo = ConsortiumConfigVO.getInstance();
    	vo.initialize(this);
    	return vo;
    }
    
    public void setConsortiumConfigVO(ConsortiumConfigVO vo)
    	throws BaseException
	{
		// A null value object is ignored, and the entity keeps its current values.
		if(vo != null)
		{
			vo.merge(this);
		}
	}

	public String getConsortiumName()
	{
		return consortiumName;
	}

	public void setConsortiumName(String val)
	{
		this.consortiumName = StringHelper.truncate(val,240,false);
	}

	public String getConsortiumAdminName()
	{
		return consortiumAdminName;
	}

	public void setConsortiumAdminName(String val)
	{
		this.consortiumAdminName = StringHelper.truncate(val,20,false);
	}

	public String getConsortiumAdminPassword()
	{
		return consortiumAdminPassword;
	}

	public void setConsortiumAdminPassword(String val)
	{
		// The truncated value is what gets compared and stored, so the change test below runs on
		// the clipped form and not on the raw argument.
		String temp = StringHelper.truncate(val,52,false);
		
		// The comparison must run before the assignment. Only a non-null value that differs from
		// the stored one stamps passwordUpdated with getNow(). Setting the same password leaves
		// passwordUpdated alone, and so does null, although null still clears the stored password.
		if(temp != null && !temp.equals(consortiumAdminPassword))
		{
			passwordUpdated = getNow();
		}
		// A null argument reaches this line too, so null clears the stored password.
		consortiumAdminPassword = temp;
	}

	public java.sql.Timestamp getLoginLocked()
	{
		return loginLocked;
	}

	public void setLoginLocked(java.sql.Timestamp val)
	{
		this.loginLocked = val;
	}

	public java.sql.Timestamp getPerfDataUploadDate()
	{
		return perfDataUploadDate;
	}

	public void setPerfDataUploadDate(java.sql.Timestamp val)
	{
		this.perfDataUploadDate = val;
	}

	public boolean isPerfDataUploadEnabled()
	{
		return perfDataUploadEnabled;
	}

	public void setPerfDataUploadEnabled(boolean val)
	{
		this.perfDataUploadEnabled = val;
	}

	public String getSmtpServer()
	{
		return smtpServer;
	}

	public void setSmtpServer(String val)
	{
		// Unlike smtpPort, which is stored as given, the server name is truncated to a limit of
		// 128.
		this.smtpServer = StringHelper.truncate(val,128,false);
	}

	public int getSmtpPort()
	{
		return smtpPort;
	}

	public void setSmtpPort(int val)
	{
		// No range check, so any int, including zero or a negative value, is kept.
		this.smtpPort = val;
	}

	public String getSmtpUsername()
	{
		return smtpUsername;
	}

	public void setSmtpUsername(String val)
	{
		this.smtpUsername = StringHelper.truncate(val,150, false);
	}

	public String getSmtpPassword()
	{
		return smtpPassword;
	}

	public void setSmtpPassword(String val)
	{
		this.smtpPassword = StringHelper.truncate(val,150, false);
	}	

	public String getEmailDefaultReplyName()
	{
		return emailDefaultReplyName;
	}

	public void setEmailDefaultReplyName(String val)
	{
		this.emailDefaultReplyName = StringHelper.truncate(val, 128, false);
	}

	public String getEmailDefaultReplyAddress()
	{
		return emailDefaultReplyAddress;
	}

	public void setEmailDefaultReplyAddress(String val)
	{
		this.emailDefaultReplyAddress = StringHelper.truncate(val, 128, false);
	}
	
	public String getServerAdministratorEmailAddress()
	{
		return serverAdministratorEmailAddress;
	}

	public void setServerAdministratorEmailAddress(String val)
	{
		this.serverAdministratorEmailAddress = StringHelper.truncate(val, 128, false);
	}
	
	public boolean isAutoUpdateEnabled()
	{
		return autoUpdateEnabled;
	}

	public void setAutoUpdateEnabled(boolean val)
	{
		this.autoUpdateEnabled = val;
	}

	 /**
	  * This is a boxed Long, so it can be null, unlike the primitive weekday flags, which default
	  * to false on a new instance.
	  */
	 public Long getAutoUpdateScheduledTime ()
	    {
		 return autoUpdateScheduledTime;
	    }

	    public void setAutoUpdateScheduledTime (Long autoUpdateScheduledTime)
	    {
	        this.autoUpdateScheduledTime = autoUpdateScheduledTime;
	    }
	    
	    public boolean isAutoUpdateScheduledAMPM () 
	    {
			return autoUpdateScheduledAMPM;
		}

		public void setAutoUpdateScheduledAMPM (boolean autoUpdateScheduledAMPM) {
			this.autoUpdateScheduledAMPM = autoUpdateScheduledAMPM;
		}

		public boolean isAutoUpdateScheduledSunday () {
			return autoUpdateScheduledSunday;
		}

		public void setAutoUpdateScheduledSunday (boolean autoUpdateScheduledSunday) {
			this.autoUpdateScheduledSunday = autoUpdateScheduledSunday;
		}

		public boolean isAutoUpdateScheduledMonday () {
			return autoUpdateScheduledMonday;
		}

		public void setAutoUpdateScheduledMonday (boolean autoUpdateScheduledMonday) {
			this.autoUpdateScheduledMonday = autoUpdateScheduledMonday;
		}

		public boolean isAutoUpdateScheduledTuesday () {
			return autoUpdateScheduledTuesday;
		}

		public void setAutoUpdateScheduledTuesday (boolean autoUpdateScheduledTuesday) {
			this.autoUpdateScheduledTuesday = autoUpdateScheduledTuesday;
		}

		public boolean isAutoUpdateScheduledWednesday () {
			return autoUpdateScheduledWednesday;
		}

		public void setAutoUpdateScheduledWednesday (boolean autoUpdateScheduledWednesday) {
			this.autoUpdateScheduledWednesday = autoUpdateScheduledWednesday;
		}

		public boolean isAutoUpdateScheduledThursday () {
			return autoUpdateScheduledThursday;
		}

		public void setAutoUpdateScheduledThursday (boolean autoUpdateScheduledThursday) {
			this.autoUpdateScheduledThursday = autoUpdateScheduledThursday;
		}

		public boolean isAutoUpdateScheduledFriday () {
			return autoUpdateScheduledFriday;
		}

		public void setAutoUpdateScheduledFriday (boolean autoUpdateScheduledFriday) {
			this.autoUpdateScheduledFriday = autoUpdateScheduledFriday;
		}

		public boolean isAutoUpdateScheduledSaturday () {
			return autoUpdateScheduledSaturday;
		}

		public void setAutoUpdateScheduledSaturday (boolean autoUpdateScheduledSaturday) {
			this.autoUpdateScheduledSaturday = autoUpdateScheduledSaturday;
		}

	public String getWelcomeLogoFileName()
	{
		return welcomeLogoFileName;
	}

	public void setWelcomeLogoFileName(String val)
	{
		this.welcomeLogoFileName = StringHelper.truncate(val, 100,false);
	}

	public java.sql.Timestamp getPasswordUpdated() {
		return passwordUpdated;
	}

	/**
	 * Writes the stamp directly. A later setConsortiumAdminPassword with a different non-null
	 * value overwrites it with getNow(), so when both are set, their order decides which timestamp
	 * stays.
	 */
	public void setPasswordUpdated(java.sql.Timestamp passwordUpdated) {
		this.passwordUpdated = passwordUpdated;
	}

	public java.lang.Long getConsortiumConfigID() {
		return consortiumConfigID;
	}

	/**
	 * Changing this field does not change getPK(), which always returns PRIMARY_KEY.
	 */
	public void setConsortiumConfigID(java.lang.Long consortiumConfigID) {
		this.consortiumConfigID = consortiumConfigID;
	}
	
    public Serializable getPK()
    {
		// Returns the constant rather than consortiumConfigID, so the key stays PRIMARY_KEY even
		// if setConsortiumConfigID stored another value.
		return PRIMARY_KEY;
    }
    
	/**
	 * Standard remove method
	 */
    public void remove()
    	throws RemoveException
    {
		// Deletes through EJBHelper.delete. A later create() saves under the same PRIMARY_KEY
		// again.
		EJBHelper.delete(this);
    }
    
    
	/**
	 * create() puts this text into its CreateException message, so every field added here shows up
	 * in that message.
	 */
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("ConsortiumConfig = {");
		sb.append(" consortiumConfigID: ").append(consortiumConfigID);
		sb.append(", consortiumName: ").append(consortiumName);
		sb.append(", consortiumAdminName: ").append(consortiumAdminName);
		sb.append(", consortiumAdminPassword: ").append(consortiumAdminPassword);
		sb.append(", passwordUpdated: ").append(passwordUpdated);
		sb.append(", loginLocked: ").append(loginLocked);
		sb.append(", perfDataUploadDate: ").append(perfDataUploadDate);
		sb.append(", perfDataUploadEnabled: ").append(perfDataUploadEnabled);
		sb.append(", smtpServer: ").append(smtpServer);
		sb.append(", smtpPort: ").append(smtpPort);
		// Unlike the other entries, this label has no space after the colon.
		sb.append(", transport:").append(transport);
		sb.append(", smtpUsername: ").append(smtpUsername);
		sb.append(", smtpPassword: ").append(smtpPassword);
		sb.append(", emailDefaultReplyName: ").append(emailDefaultReplyName);
		sb.append(", emailDefaultReplyAddress: ").append(emailDefaultReplyAddress);
		sb.append(", serverAdministratorEmailAddress: ").append(serverAdministratorEmailAddress);
		sb.append(", autoUpdateEnabled: ").append(autoUpdateEnabled);
		sb.append(", autoUpdateScheduledTime: ").append( autoUpdateScheduledTime);
		sb.append(", autoUpdateScheduledAMPM: ").append(autoUpdateScheduledAMPM);
		sb.append(", autoUpdateScheduledSunday: ").append(autoUpdateScheduledSunday);
		sb.append(", autoUpdateScheduledMonday: ").append(autoUpdateScheduledMonday);
		sb.append(", autoUpdateScheduledTuesday: ").append(autoUpdateScheduledTuesday);
		sb.append(", autoUpdateScheduledWednesday: ").append(autoUpdateScheduledWednesday);
		sb.append(", autoUpdateScheduledThursday: ").append(autoUpdateScheduledThursday);
		sb.append(", autoUpdateScheduledFriday: ").append(autoUpdateScheduledFriday);
		sb.append(", autoUpdateScheduledSaturday: ").append(autoUpdateScheduledSaturday);
		sb.append(", welcomeLogoFileName: ").append(welcomeLogoFileName);
		sb.append(", destinyHostName: ").append(destinyHostName);
		sb.append(", destinyPort: ").append(destinyPort);
		sb.append(", aaspServiceFlag: ").append(aaspServiceFlag);
		sb.append(", destinySecureProtocol: ").append(destinySecureProtocol);
		sb.append(" }");
		return sb.toString();
	}

	public int getTransport() {
		return transport;
	}

	public void setTransport(int val) {
		this.transport = val;
	}

	public String getDestinyHostName() {
		return destinyHostName;
	}

	public void setDestinyHostName(String val) {
		// The only string setter here that skips StringHelper.truncate, so the value is stored at
		// whatever length it arrives.
		this.destinyHostName = val;
	}

	public int getDestinyPort() {
		return destinyPort;
	}

	public void setDestinyPort(int val) {
		this.destinyPort = val;
	}

	public int getAaspServiceFlag() {
		return aaspServiceFlag;
	}

	public void setAaspServiceFlag(int val) {
		this.aaspServiceFlag = val;
	}

	public boolean isDestinySecureProtocol() {
		return destinySecureProtocol;
	}

	public void setDestinySecureProtocol(boolean val) {
		this.destinySecureProtocol = val;
	}

	public boolean isAaspHideReminder() {
		return aaspHideReminder;
	}

	public void setAaspHideReminder(boolean val) {
		this.aaspHideReminder = val;
	}

	/**
	 * Starts at PRIMARY_KEY on every new instance, so the no-argument constructor and create()
	 * both produce the single fixed-key record.
	 */
	@Id private Long consortiumConfigID = PRIMARY_KEY;
	private String consortiumName;
	private String consortiumAdminName;
	private String consortiumAdminPassword;
	private java.sql.Timestamp passwordUpdated;
	private java.sql.Timestamp loginLocked;
	private java.sql.Timestamp perfDataUploadDate;
	private boolean perfDataUploadEnabled;
	private String smtpServer;
	private int smtpPort;
	private int transport;
	private String smtpUsername;
	private String smtpPassword;
	private String emailDefaultReplyName;
	private String emailDefaultReplyAddress;
	private String serverAdministratorEmailAddress;
	private boolean autoUpdateEnabled;
	private Long autoUpdateScheduledTime;
	private boolean autoUpdateScheduledAMPM;
	private boolean autoUpdateScheduledSunday;
	private boolean autoUpdateScheduledMonday;
	private boolean autoUpdateScheduledTuesday;
	private boolean autoUpdateScheduledWednesday;
	private boolean autoUpdateScheduledThursday;
	private boolean autoUpdateScheduledFriday;
	private boolean autoUpdateScheduledSaturday;
	private String welcomeLogoFileName;
	private String destinyHostName;
	private int destinyPort;
	private int aaspServiceFlag;
	private boolean destinySecureProtocol;
	private boolean aaspHideReminder;

    /**
     * The one value shared by the id field default, findByPrimaryKey and getPK. Changing it moves
     * where the record is saved and looked up.
     */
    private static final Long PRIMARY_KEY = new Long(100);
    private static final long serialVersionUID = 1L;
}
