/*
 * Serializable holder for one award name within a group: the group ID, award name ID, name and
 * sort key. toString labels the name and sort key as groupName and groupNameSortKey, so a value
 * prints as {groupID=3 awardNameID=9 groupName=Gold groupNameSortKey=gold}.
 */
package com.lanvalix.fsc.destiny.entity.data;

import java.io.Serializable;

public class AwardNameVO implements Serializable
{
	public AwardNameVO()
	{
		super();
	}
	
	/**
	 * Arguments start with the group ID and then the award name ID, which is not the order the
	 * fields are declared in.
	 */
	public AwardNameVO( Long groupID, Long awardNameID, String awardName, String awardNameSortKey )
	{
		this.groupID = groupID;
		this.awardNameID = awardNameID;
		this.awardName = awardName;
		this.awardNameSortKey = awardNameSortKey;
	}
		
	public String toString()
	{
		final StringBuffer sb = new StringBuffer( "{" );
		sb.append( "groupID=" ).append( getGroupID() ).append( " " );
		sb.append( "awardNameID=" ).append( getAwardNameID() ).append( " " );
		sb.append( "groupName=" ).append( getAwardName() ).append( " " );
		sb.append( "groupNameSortKey=" ).append( getAwardNameSortKey() );
		sb.append( '}' );
		return sb.toString();
	}

    public Long getAwardNameID()
	{
		return awardNameID;
	}

	public void setAwardNameID( Long awardNameID )
	{
		this.awardNameID = awardNameID;
	}
	
    public Long getGroupID()
	{
		return groupID;
	}

	public void setGroupID( Long groupID )
	{
		this.groupID = groupID;
	}

	public String getAwardName()
	{
		return awardName;
	}
	
	/**
	 * The parameter named groupName still sets awardName; the same holds for the sort key setter
	 * below.
	 */
	public void setAwardName( String groupName )
	{
		this.awardName=groupName;
	}

	public String getAwardNameSortKey()
	{
		return awardNameSortKey;
	}
	
	public void setAwardNameSortKey( String groupNameSortKey )
	{
		this.awardNameSortKey=groupNameSortKey;
	}
	private Long awardNameID;
	private Long groupID;
	private String awardName;
	private String awardNameSortKey;
}
