/*
 * Serializable identity that pairs an entity's primary key with the name of the database it
 * belongs to, so equal keys from different databases stay distinct.
 */
package com.lanvalix.fsc.jbosshelper;

import java.io.Serializable;

/**
 * Pojo for holding entity primary key plus the database the entity was fetched from 
 *
 */
@SuppressWarnings("serial")
public class DestinyEntityPrimaryKey implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String databaseName;
	private Object primaryKey;

	public DestinyEntityPrimaryKey(String databaseName, Object primaryKey)
	{
		this.databaseName = databaseName;
		this.primaryKey = primaryKey;
	}

	public boolean equals(Object o)
	{
		boolean equals = false;
		if (!(o instanceof DestinyEntityPrimaryKey))
		{
			return false;
		}
		DestinyEntityPrimaryKey key = (DestinyEntityPrimaryKey) o;
		// A null primaryKey never equals anything, not even a copy of itself. Database names
		// compare with null-safe equality.
		equals = primaryKey != null && primaryKey.equals(key.primaryKey);
		if (equals)
		{
			if (databaseName != null)
			{
				return databaseName.equals(key.databaseName);
			}
			else
			{
				return key.databaseName == null;
			}
		}
		return equals;
	}

	public int hashCode()
	{
		// The sum of both hashes. Equal objects share both parts, so they always hash alike.
		return (databaseName == null ? 0 : databaseName.hashCode())
				+ (primaryKey == null ? 0 : primaryKey.hashCode());
	}

	public Object getPrimaryKey()
	{
		return primaryKey;
	}

	public String getDatabaseName()
	{
		return databaseName;
	}

	public String toString()
	{
		// For example, database "east" and key 42 give "DB:east PK:42".
		return "DB:" + databaseName + " PK:" + primaryKey;
	}

}
