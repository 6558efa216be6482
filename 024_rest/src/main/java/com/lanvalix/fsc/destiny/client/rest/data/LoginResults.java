/*
 * Reports the outcome of a login attempt for XML output: a session ID and timeout, a success flag,
 * separate flags for each failure kind, and the user's names, guest status, permissions and list
 * counts. Every field is filled through setters by the caller; the class derives nothing and
 * checks no combination of flags. Primitive fields are always marshalled with their defaults,
 * while null Strings, listID and permissions are left out.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class LoginResults
{
	private String sessionID;
	/**
	 * success and every error flag start false, so a result whose setters are never called reads
	 * as a failed login with no reason given.
	 */
	private boolean success = false;
	private boolean invalidUsernameOrPassword = false;
	private boolean passwordExpired = false;
	private boolean passwordNotSecure = false;
	private boolean lockedOut = false;
	private long sessionTimeoutInMillis = -1; /* -1 means this is not initialized, check on other variables for error status */
	/**
	 * guest is independent of success; setting one doesn't change the other.
	 */
	private boolean guest;
	/**
	 * listID and listSize describe one list, while myListsTotalSize and numberOfMyLists are
	 * separate totals; nothing keeps them in step, so each must be set on its own.
	 */
	private Long listID;
	private int listSize;
	/**
	 * Nested PermissionsResult object, null until setPermissions is called.
	 */
	private PermissionsResult permissions;
	private String firstName;
	private String middleName;
	private String lastName;
	private int myListsTotalSize;
	private int numberOfMyLists;
	
	
	public String getSessionID()
	{
		return sessionID;
	}
	
	
	public void setSessionID(String sessionID)
	{
		this.sessionID = sessionID;
	}
	
	
	public boolean isSuccess()
	{
		return success;
	}
	
	
	public void setSuccess(boolean success)
	{
		this.success = success;
	}
	
	
	public boolean isPasswordExpired()
	{
		return passwordExpired;
	}
	
	
	public void setPasswordExpired(boolean passwordExpired)
	{
		this.passwordExpired = passwordExpired;
	}
	
	
	public boolean isPasswordNotSecure()
	{
		return passwordNotSecure;
	}

	
	public void setPasswordNotSecure(boolean passwordNotSecure)
	{
		this.passwordNotSecure = passwordNotSecure;
	}
	
	
	public boolean isLockedOut()
	{
		return lockedOut;
	}
	
	
	public void setLockedOut(boolean lockedOut)
	{
		this.lockedOut = lockedOut;
	}

	
	public boolean isInvalidUsernameOrPassword()
	{
		return invalidUsernameOrPassword;
	}

	
	public void setInvalidUsernameOrPassword(boolean invalidUsernameOrPassword)
	{
		this.invalidUsernameOrPassword = invalidUsernameOrPassword;
	}

	
	public long getSessionTimeoutInMillis()
	{
		return sessionTimeoutInMillis;
	}

	
	public void setSessionTimeoutInMillis(long sessionTimeoutInMillis)
	{
		this.sessionTimeoutInMillis = sessionTimeoutInMillis;
	}
	
	
	public boolean isGuest()
	{
		return guest;
	}

	
	public void setGuest(boolean guest)
	{
		this.guest = guest;
	}
	
	
	public PermissionsResult getPermissions()
	{
		return permissions;
	}
	
	
	public void setPermissions(PermissionsResult permissions)
	{
		this.permissions = permissions;
	}
	
	
	public Long getListID()
	{
		return listID;
	}

	
	public void setListID(Long listID)
	{
		this.listID = listID;
	}
	

	public int getListSize()
	{
		return listSize;
	}

	
	public void setListSize(int listSize)
	{
		this.listSize = listSize;
	}
	

	public String getFirstName()
	{
		return firstName;
	}
	

	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}
	

	public String getMiddleName()
	{
		return middleName;
	}
	

	public void setMiddleName(String middleName)
	{
		this.middleName = middleName;
	}
	

	public String getLastName()
	{
		return lastName;
	}
	

	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}


	public int getMyListsTotalSize()
    {
	    return myListsTotalSize;
    }


	public void setMyListsTotalSize(int myListsTotalSize)
    {
    	this.myListsTotalSize = myListsTotalSize;
    }


	public int getNumberOfMyLists()
    {
	    return numberOfMyLists;
    }


	public void setNumberOfMyLists(int numberOfMyLists)
    {
    	this.numberOfMyLists = numberOfMyLists;
    }
	
	
	
}
