package com.lanvalix.fsc.destiny.entity.helpers;

import com.lanvalix.fsc.destiny.entity.ejb3.ZSource;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.TestZSource;

import javax.ejb.FinderException;

/**
 * Holds convenience functions to help out when testing Zsource
 */
public class TestZSourceHelper
{

	/**
	 * Adds a Z source to the test environment
	 * 
	 * @param sourceName
	 * @param host
	 * @param port
	 * @param databaseName
	 * @return the ID of the new source
	 * @throws Exception
	 */
	public static Long addZSource( String sourceName, String host, int port, String databaseName )
			throws Exception
	{
		ZSource source = ZSource.create( sourceName, host, port );
		source.setDatabaseName( databaseName );
		// update returns the stored instance, and the returned ID is read from that instance.
		source = EJBHelper.update( source );
		return source.getSourceID();
	}
	
	/**
	 * Adds a Z source to the test environment
	 * 
	 * @param zSource
	 * @throws Exception
	 */
	public static void addZSource( TestZSource zSource )
			throws Exception
	{
		ZSource src = ZSource.create( zSource.getName(), zSource.getHost(), zSource.getPort() );
		src.setDatabaseName( zSource.getDatabase() );
		src.setPassword( zSource.getPassword() );
		src.setUserName( zSource.getUserName() );
		
		// The test object's ID is taken from the entity returned by create, before update runs.
		zSource.setID( src.getSourceID() );
		src = EJBHelper.update( src );
	}
	
	/**
	 * Removes a Z source from the system
	 * 
	 * @param zSource
	 */
	public static void removeZSource( TestZSource zSource )
			throws Exception
	{
		try
		{
			// A missing source is ignored. zSource itself must not be null.
			ZSource src = ZSource.findByPrimaryKey( zSource.getID() );
			src.remove();
		}
		catch( FinderException fex )
		{
			//just cleaning up
		}
	}

	/**
	 * Removes a Z source from the system
	 * 
	 * @param sourceID
	 */
	public static void removeZSource( Long sourceID )
			throws Exception
	{
		if( sourceID != null )
		{
			// Unlike the TestZSource overload, a FinderException here is not caught and reaches
			// the caller. A null ID is a no-op.
			ZSource source = ZSource.findByPrimaryKey( sourceID );
			
			if( source != null )
			{
				EJBHelper.deleteNoThrow( source );
			}
		}
	}
	
	/**
	 * Removes the given Z sources from the system
	 * 
	 * @param sourceIDs
	 */
	public static void removeZSources( Long[] sourceIDs )
			throws Exception
	{
		// A null array throws NullPointerException. Null entries are skipped by removeZSource.
		for( int index = 0; index < sourceIDs.length; index++ )
		{
			removeZSource( sourceIDs[ index ] );
		}
		
	}
}
