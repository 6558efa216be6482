/*
 * Serializable holder for an award group's ID, name and name sort key, filled through the
 * three-argument constructor or the setters. toString prints all three fields inside braces, for
 * example {groupID=3 groupName=Art groupNameSortKey=art}.
 */
package com.lanvalix.fsc.destiny.entity.data;

import java.io.Serializable;

public class AwardGroupVO implements Serializable
{
	/**
	 * The no-argument form leaves every field null.
	 */
	public AwardGroupVO()
	{
		super();
	}
	
	public AwardGroupVO( Long groupID, String groupName, String groupNameSortKey )
	{
		this.groupID = groupID;
		this.groupName = groupName;
		this.groupNameSortKey = groupNameSortKey;
	}
		
	public String toString()
	{
		final StringBuffer sb = new StringBuffer( "{" );
		sb.append( "groupID=" ).append( getGroupID() ).append( " " );
		sb.append( "groupName=" ).append( getGroupName() ).append( " " );
		sb.append( "groupNameSortKey=" ).append( getGroupNameSortKey() );
		sb.append( '}' );
		return sb.toString();
	}


    public Long getGroupID()
	{
		return groupID;
	}

	public void setGroupID( Long groupID )
	{
		this.groupID = groupID;
	}

	public String getGroupName()
	{
		return groupName;
	}
	
	public void setGroupName( String groupName )
	{
		this.groupName=groupName;
	}

	public String getGroupNameSortKey()
	{
		return groupNameSortKey;
	}
	
	public void setGroupNameSortKey( String groupNameSortKey )
	{
		this.groupNameSortKey=groupNameSortKey;
	}
	/**
	 * Fields are declared after the accessors, and all three start null.
	 */
	private Long groupID;
	private String groupName;
	private String groupNameSortKey;
}
