/*
 * Builds site short-name alias test objects and creates or deletes the matching SiteShortNameAlias
 * entities. getInstance fills in the site, the name and a sort key derived from the name. add then
 * creates the entity and reloads this object from it, while remove and reloadFromEntity find the
 * entity again by its key; getPrimaryKey also returns the sort key. The static helpers work on
 * keys alone, so a caller can create an alias with addAlias and later pass the returned key to
 * removeAlias or removeAliasNoThrow.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteShortNameAlias;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteShortNameAliasVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.sql.Connection;

import javax.ejb.FinderException;
import javax.ejb.RemoveException;

public abstract class TestAlias
	extends SiteShortNameAliasVO
	implements ITestWrapper
	{
	/**
	 * Order codes for createArray; any other value behaves like ORDER_RANDOM.
	 */
	public static final int ORDER_RANDOM = 0;
	public static final int ORDER_NAME_ASC = 1;
	public static final int ORDER_NAME_DESC = 2;

	public static TestAlias getInstance()
		{
		return (TestAlias)EJBHelper.getVO( TestAlias.class );
		}

	/**
	 *  use this method to create a test alias vo
	 */
	public static TestAlias getInstance( Long siteID )
		{
		TestAlias ta = getInstance();

		ta.setSiteID( siteID );
		ta.setAliasName( RandomHelper.getChars( 10 ) );
		// The sort key is computed from the name just set, so this call must follow setAliasName.
		ta.setAliasNameSortKey( StringHelper.makeSiteShortNameSortKey( ta.getAliasName() ) );
		return ta;
		}
		
	public static TestAlias getInstance( Long siteID, String aliasName )
	{
	TestAlias ta = getInstance();

	ta.setSiteID( siteID );
	ta.setAliasName( aliasName );
	ta.setAliasNameSortKey( StringHelper.makeSiteShortNameSortKey( ta.getAliasName() ) );
	return ta;
	}

	public void add( Long districtID, Connection conn )
		throws Exception
		{
		// Creates the entity from this object's values, then initialize copies the stored state
		// back into this object.
		SiteShortNameAlias entity = SiteShortNameAlias.create(this);
		this.initialize( entity );
		}

	public void remove()
		{
		try
			{
			// Every exception from lookup or removal is caught, so remove never throws, even when
			// the alias is already gone.
			SiteShortNameAlias.findByPrimaryKey( (String)getPK() ).remove();
			}
		catch( Exception ex )
			{
			}
		}

	public void reloadFromEntity()
		throws Exception
		{
		// Looks up by the sort key held now, so it finds the entity only if that key matches the
		// one stored by add.
		SiteShortNameAlias entity = SiteShortNameAlias.findByPrimaryKey( getAliasNameSortKey() );
		this.initialize( entity );
		}

	public String getPrimaryKey()
		{
		return this.getAliasNameSortKey();
		}

	public String getCleanupName()
		{
		return "Alias";
		}

	public static TestAlias[] createArray( int numberOfItems, Long siteID )
		{
		return createArray( numberOfItems, siteID, TestAlias.ORDER_RANDOM );
		}

	public static TestAlias[] createArray( int numberOfItems, Long siteID, int order )
		{
		TestAlias[] aliases = new TestAlias[numberOfItems];
		for( int i = 0; i < aliases.length; i++ )
			{
			aliases[i] = TestAlias.getInstance( siteID );
			
			// Make the name alphabetical.
			StringBuffer temp = new StringBuffer();
			switch (order)
			{ 
				case TestAlias.ORDER_NAME_ASC :
					// One letter per index, e.g. i = 0 gives "a" and i = 2 gives "c"; beyond 26
					// items the character codes run past 'z' into other characters.
					temp.append((char)('a' + i));
					aliases[i].setAliasName(temp.toString());
					break;
				case TestAlias.ORDER_NAME_DESC :
					// Counts down from "z", e.g. i = 1 gives "y"; beyond 26 items the codes fall
					// below 'a'.
					temp.append((char)('z' - i));
					aliases[i].setAliasName(temp.toString());
					break;
				case TestAlias.ORDER_RANDOM :
				default :
					break;
			}
			}

		return aliases;
		}

	public boolean isDistrictObject()
	{
		return true;
	}

	public static void removeAlias( String aliasKey )
		throws Exception
		{
		// A null key is ignored and a missing alias is skipped, but an exception from the removal
		// itself still propagates.
		if( aliasKey != null )
			{
			try
				{
				SiteShortNameAlias.findByPrimaryKey( aliasKey ).remove();
				}
			catch( FinderException fex )
				{
				// do nothing
				}
			}
		}

	public static void removeAliasNoThrow( String aliasKey )
		throws Exception
		{
		if( aliasKey != null )
			{
			// Like removeAlias but also swallows RemoveException; any other exception still
			// propagates.
			try
				{
				SiteShortNameAlias.findByPrimaryKey( aliasKey ).remove();
				}
			catch( FinderException fex )
				{}
			catch( RemoveException rex )
				{}
			}
		}

	public static String addAlias( Long siteID, String aliasName )
	throws Exception
	{
		SiteShortNameAliasVO vo = SiteShortNameAliasVO.getInstance();
		vo.setSiteID( siteID );
		vo.setAliasName( aliasName );
		// Returns the sort key reported by the created entity, which is the form of key that
		// removeAlias takes.
		SiteShortNameAlias alias = SiteShortNameAlias.create( vo );
		return alias.getAliasNameSortKey();
	}
	
	public static String addAlias( TestAlias alias )
	throws Exception
	{
		SiteShortNameAliasVO vo = SiteShortNameAliasVO.getInstance();
		// Copies only the site and name into a fresh VO; the passed alias keeps its own state and
		// is not reloaded.
		vo.setSiteID( alias.getSiteID() );
		vo.setAliasName( alias.getAliasName() );
		SiteShortNameAlias newAlias = SiteShortNameAlias.create( vo );
		return newAlias.getAliasNameSortKey();
	}
		
	
} //end of class TestAlias
