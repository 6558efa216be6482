/*
 * Exercises the SiteShortNameAlias entity against the test database. Each test adds test sites
 * through the shared EntityTestSetup and may create extra aliases from a SiteShortNameAliasVO. It
 * then checks the finders, removal, rejection of a duplicate name, and how aliases follow changes
 * to their ConfigSite. The assertions expect every added site to already carry one alias equal to
 * its own short name, keyed by its sortable short name, so a site with one extra alias has two
 * entries. Every test calls trackAdds before adding and removeAdds in a finally block, and all of
 * them depend on suite() having assigned the static setup first.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Collection;
import java.util.Iterator;

import javax.ejb.CreateException;

import junit.framework.Test;
import junit.framework.TestSuite;

public class SiteShortNameAliasDPOTest extends DestinyTestCase
{
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final String TEST_MODE = "DISTRICT";	
	
	/**
	 * Constructs a SiteShortNameAliasDPOTest object
	 * 
	 * @param name
	 */
	public SiteShortNameAliasDPOTest(String name)
	{
		super(name);
	}


	/** 
	 * 'setUP' for SiteShortNameAliasDPOTest object.
	 *
	 */
	public void setUp() throws Exception
	{
		super.setUp();
	}

	/** 
	 * 'tearDown' for SiteShortNameAliasDPOTest object.
	 * calls the 'tearDown()' of the super class. 
	 */
	public void tearDown() throws Exception
	{
		super.tearDown();
	}
	
	/**
	 * Site1 gets short name A1 and one extra alias A2, and findAllBySiteID must return exactly
	 * those two. The A1 alias comes first, with the site's sortable name as its key. A2 comes
	 * second, with the key StringHelper.makeSiteShortNameSortKey builds from "A2". Site2 is added
	 * only as a second site whose alias must not show up in site1's result.
	 */
	public void testFindBySiteID() throws Exception
	{
		TestSite site1 = new TestSite();
		TestSite site2 = new TestSite();
		try
		{
			setup.trackAdds();
			site1.setSiteShortName("A1");
			setup.add(site1);			
			setup.add(site2);

			// Only the site ID and alias name are set on the VO, so the sort-key assertions below
			// check a key that is filled in from the alias name when the row is created.
			SiteShortNameAliasVO value = SiteShortNameAliasVO.getInstance();
			
			value.setSiteID(site1.getSiteID());
			value.setAliasName("A2");
			SiteShortNameAlias.create(value);
				
			Collection col1 = SiteShortNameAlias.findAllBySiteID(site1.getSiteID());	
			assertEquals("Should have two entries "+site1.getSiteShortName(),2, col1.size());
			Iterator iter = col1.iterator();
			// The first element must be the site's own short-name alias; if the finder returned A2
			// first, the sort-key and name assertions below would fail.
			SiteShortNameAlias element = (SiteShortNameAlias) iter.next();
			assertEquals("should have found AliasNameSortKey "+site1.getSiteShortName(),site1.getSiteShortNameSortable(),element.getAliasNameSortKey());
			assertEquals("should have found siteID "+site1.getSiteShortName(),site1.getSiteID(),element.getSiteID());
			assertEquals("should have found AliasName "+site1.getSiteShortName(),site1.getSiteShortName(),element.getAliasName());
			element = (SiteShortNameAlias) iter.next();
			assertEquals("should have found AliasNameSortKey "+value.getAliasName(),StringHelper.makeSiteShortNameSortKey(value.getAliasName()),element.getAliasNameSortKey());
			assertEquals("should have found AliasName "+value.getAliasName(),value.getAliasName(),element.getAliasName());
			assertEquals("should have found siteID "+value.getAliasName(),value.getSiteID(),element.getSiteID());

		}
		finally
		{
			// The finally block runs even when an assertion fails, so the cleanup paired with
			// trackAdds always happens before the next test.
			setup.removeAdds();
		}

	}	

	/**
	 * Same data as testFindBySiteID, but this finder must leave out the alias that equals the
	 * site's own short name, so only A2 comes back.
	 */
	public void testFindBySiteIDExcludingSiteShortName() throws Exception
	{
		TestSite site1 = new TestSite();
		TestSite site2 = new TestSite();
		try
		{
			setup.trackAdds();
			site1.setSiteShortName("A1");
			setup.add(site1);			
			setup.add(site2);

			SiteShortNameAliasVO value = SiteShortNameAliasVO.getInstance();

			value.setSiteID(site1.getSiteID());
			value.setAliasName("A2");
			SiteShortNameAlias.create(value);
			
			Collection col1 = SiteShortNameAlias.findAllBySiteIDExcludingSiteShortName(site1.getSiteID());
			
			assertEquals("Should have one entry",1, col1.size());
			Iterator iter = col1.iterator();
			SiteShortNameAlias element = (SiteShortNameAlias) iter.next();
			assertEquals("should have found AliasNameSortKey",StringHelper.makeSiteShortNameSortKey(value.getAliasName()),element.getAliasNameSortKey());
			assertEquals("should have found AliasName",value.getAliasName(),element.getAliasName());
			assertEquals("should have found siteID",value.getSiteID(),element.getSiteID());

		}
		finally
		{
			setup.removeAdds();
		}

	}	

	
	/**
	 * The alias is changed by removing the A2 row and creating a new one, not by setting a value
	 * on the found entity. The new A3 row must keep site1's ID and get a sort key built from "A3".
	 */
	public void testUpdateAliasValue() throws Exception
	{
		TestSite site1 = new TestSite();
		TestSite site2 = new TestSite();
		try
		{
			setup.trackAdds();
			site1.setSiteShortName("A1");
			setup.add(site1);			
			setup.add(site2);

			SiteShortNameAliasVO value = SiteShortNameAliasVO.getInstance();

			value.setSiteID(site1.getSiteID());
			value.setAliasName("A2");
			SiteShortNameAlias.create(value);
			
			SiteShortNameAlias alias1 = SiteShortNameAlias.findByAliasName(value.getAliasName());
			assertEquals("should have found AliasNameSortKey "+value.getAliasName(),StringHelper.makeSiteShortNameSortKey(value.getAliasName()),alias1.getAliasNameSortKey());
			assertEquals("should have found AliasName "+value.getAliasName(),value.getAliasName(),alias1.getAliasName());
			assertEquals("should have found siteID "+value.getAliasName(),value.getSiteID(),alias1.getSiteID());
			
			// The VO is reused for the second create, so it is renamed to A3 before A2 is looked
			// up by its literal name and removed.
			value.setAliasName("A3");
			
			alias1 = SiteShortNameAlias.findByAliasName("A2");
			alias1.remove();
				
			SiteShortNameAlias.create(value);
				
			alias1 = SiteShortNameAlias.findByAliasName(value.getAliasName());
			assertEquals("should have found AliasNameSortKey "+value.getAliasName(),StringHelper.makeSiteShortNameSortKey(value.getAliasName()),alias1.getAliasNameSortKey());
			assertEquals("should have found AliasName "+value.getAliasName(),value.getAliasName(),alias1.getAliasName());
			assertEquals("should have found siteID "+value.getAliasName(),value.getSiteID(),alias1.getSiteID());

		}
		finally
		{
			setup.removeAdds();
		}

	}	


	/**
	 * No extra aliases are created here. Each site's own short name must already resolve to an
	 * alias holding that name, its sortable form and that site's ID, and neither site may return
	 * the other's alias.
	 */
	public void testFindByAliasName() throws Exception
	{
		TestSite site1 = new TestSite();
		TestSite site2 = new TestSite();
		try
		{
			setup.trackAdds();
			setup.add(site1);			
			setup.add(site2);
			SiteShortNameAlias alias= SiteShortNameAlias.findByAliasName(site1.getSiteShortName());
			
			assertEquals("should have found AliasName for "+site1.getSiteShortName(),site1.getSiteShortName(),alias.getAliasName());
			assertEquals("should have found AliasNameSortKey "+site1.getSiteShortName(),site1.getSiteShortNameSortable(),alias.getAliasNameSortKey());
			assertEquals("should have found siteID "+site1.getSiteShortName(),site1.getSiteID(),alias.getSiteID());
			
			alias= SiteShortNameAlias.findByAliasName(site2.getSiteShortName());
			assertEquals("should have found AliasName for  "+site2.getSiteShortName(),site2.getSiteShortName(),alias.getAliasName());
			assertEquals("should have found AliasNameSortKey "+site2.getSiteShortName(),site2.getSiteShortNameSortable(),alias.getAliasNameSortKey());
			assertEquals("should have found siteID "+site2.getSiteShortName(),site2.getSiteID(),alias.getSiteID());

		}
		finally
		{
			setup.removeAdds();
		}

	}	

	/**
	 * Checks that removing a site through setup also removes its aliases: two entries exist before
	 * setup.remove(site1) and none after.
	 */
	public void testDeleteCascadeOnConfigSite() throws Exception
	{
		TestSite site1 = new TestSite();
		try
		{
			// Cached SiteShortNameAlias entities are invalidated before any data is added, so
			// entities cached by earlier tests do not affect the finder results counted here.
			EJBHelper.invalidateEntityCache(SiteShortNameAlias.class);
			setup.trackAdds();
			site1.setSiteShortName("A1");
			setup.add(site1);			

			SiteShortNameAliasVO value = SiteShortNameAliasVO.getInstance();

			value.setSiteID(site1.getSiteID());
			value.setAliasName("A2");
			SiteShortNameAlias.create(value);
			
			Collection col1 = SiteShortNameAlias.findAllBySiteID(site1.getSiteID());	
			assertEquals("Should have two entries "+site1.getSiteShortName(),2, col1.size());
			Iterator iter = col1.iterator();
			SiteShortNameAlias element = (SiteShortNameAlias) iter.next();
			assertEquals("should have found AliasNameSortKey "+site1.getSiteShortName(),site1.getSiteShortNameSortable(),element.getAliasNameSortKey());
			assertEquals("should have found siteID "+site1.getSiteShortName(),site1.getSiteID(),element.getSiteID());
			assertEquals("should have found AliasName "+site1.getSiteShortName(),site1.getSiteShortName(),element.getAliasName());
			element = (SiteShortNameAlias) iter.next();
			assertEquals("should have found AliasNameSortKey "+value.getAliasName(),StringHelper.makeSiteShortNameSortKey(value.getAliasName()),element.getAliasNameSortKey());
			assertEquals("should have found AliasName "+value.getAliasName(),value.getAliasName(),element.getAliasName());
			assertEquals("should have found siteID "+value.getAliasName(),value.getSiteID(),element.getSiteID());

			setup.remove(site1);
			// The site ID is still read from the TestSite object after removal; the finder must
			// return an empty collection for it.
			col1 = SiteShortNameAlias.findAllBySiteID(site1.getSiteID());		
			assertEquals("Should have no entries "+site1.getSiteShortName(),0, col1.size());
			
			
		}
		finally
		{
			setup.removeAdds();
		}

	}	

	/**
	 * The ConfigSite found by site1's short name is renamed to NEWXXXX and saved with
	 * EJBHelper.update. The alias table is expected to follow, giving an alias NEWXXXX with the
	 * sort key from makeSiteShortNameSortKey("NEWXXXX") and site1's ID.
	 */
	public void testUpdatedSiteShortNameInAliasTable() throws Exception
	{
		TestSite site1 = new TestSite();
		try
		{
			
			setup.trackAdds();
			setup.add(site1);
		
			SiteShortNameAlias alias= SiteShortNameAlias.findByAliasName(site1.getSiteShortName());
			
			assertEquals("should have found AliasName for "+site1.getSiteShortName(),site1.getSiteShortName(),alias.getAliasName());
			assertEquals("should have found AliasNameSortKey "+site1.getSiteShortName(),site1.getSiteShortNameSortable(),alias.getAliasNameSortKey());
			assertEquals("should have found siteID "+site1.getSiteShortName(),site1.getSiteID(),alias.getSiteID());
			ConfigSite cs =  ConfigSite.findBySiteShortName(site1.getSiteShortName());
			cs.setSiteShortName("NEWXXXX");
			EJBHelper.update(cs);
			
			alias= SiteShortNameAlias.findByAliasName("NEWXXXX");
			
			assertEquals("should have found AliasName for  for NEWXXXX","NEWXXXX",alias.getAliasName());
			assertEquals("should have found AliasNameSortKey should be NEWXXXX",StringHelper.makeSiteShortNameSortKey("NEWXXXX"),alias.getAliasNameSortKey());
			assertEquals("should have found siteID for NEWXXXX",site1.getSiteID(),alias.getSiteID());
			

		}
		finally
		{
			setup.removeAdds();
		}

	}	

	public void testDuplicateAliasName() throws Exception
	{
		TestSite site1 = new TestSite();
		try
		{
			setup.trackAdds();
			setup.add(site1);			

			SiteShortNameAliasVO value = SiteShortNameAliasVO.getInstance();

			value.setSiteID(new Long(1));
			// The alias equals site1's short name, which already exists as an alias, so create
			// must throw CreateException; the site ID of 1 only fills the VO.
			value.setAliasName(site1.getSiteShortName());
			try
			{
				SiteShortNameAlias.create(value);
				// fail is reached only if create succeeds; the empty catch below is the passing
				// path.
				fail("This should have failed because of duplicate aliasName");
			}
			catch(CreateException exp)
			{
				
			}
			
		}
		finally
		{
			setup.removeAdds();
		}
		
	}
	
	/**
	 * The primary key here is the site's sortable short name, so looking each site up by
	 * getSiteShortNameSortable must return that site's own short-name alias.
	 */
	public void testFindByPrimaryKey() throws Exception
	{
		TestSite site1 = new TestSite();
		TestSite site2 = new TestSite();
		try
		{
			setup.trackAdds();
		setup.add(site1);			
		setup.add(site2);
		SiteShortNameAlias alias= SiteShortNameAlias.findByPrimaryKey(site1.getSiteShortNameSortable());
		
		assertEquals("should have found AliasName for "+site1.getSiteShortName(),site1.getSiteShortName(),alias.getAliasName());
		assertEquals("should have found AliasNameSortKey "+site1.getSiteShortName(),site1.getSiteShortNameSortable(),alias.getAliasNameSortKey());
		assertEquals("should have found siteID "+site1.getSiteShortName(),site1.getSiteID(),alias.getSiteID());
		
		alias= SiteShortNameAlias.findByPrimaryKey(site2.getSiteShortNameSortable());
		assertEquals("should have found AliasName for  "+site2.getSiteShortName(),site2.getSiteShortName(),alias.getAliasName());
		assertEquals("should have found AliasNameSortKey "+site2.getSiteShortName(),site2.getSiteShortNameSortable(),alias.getAliasNameSortKey());
		assertEquals("should have found siteID "+site2.getSiteShortName(),site2.getSiteID(),alias.getSiteID());
		}finally
		{
			setup.removeAdds();
		}

	}	
	/**
	 * A random 10-character alias makes a clash with existing names unlikely. After that alias is
	 * removed, exactly one alias may remain for the site, and it must be the site's own short-name
	 * alias.
	 */
	public void testFindByAliasNameAndRemove()throws Exception
	{
		TestSite site = new TestSite();
		String name = RandomHelper.getChars(10);
		 try
        {
        setup.trackAdds();
        setup.add(site); 
        
        SiteShortNameAliasVO value=SiteShortNameAliasVO.getInstance();
        
        value.setSiteID(site.getSiteID());
        value.setAliasName(name);
        
        SiteShortNameAlias.create(value);
        
        SiteShortNameAlias alias1=SiteShortNameAlias.findByAliasName(name);
        assertEquals("shoud have found site",name,alias1.getAliasName());
        alias1.remove();
        Collection col=SiteShortNameAlias.findAllBySiteID(site.getSiteID());
                
        assertEquals( "Only one alias should exist in the SiteShortNameAlias table for site " +
                site.getSiteID(), 1, col.size() );
        
        Iterator iter = col.iterator();
        alias1 = (SiteShortNameAlias) iter.next();
        assertEquals( "Alias name is incorrect",
                site.getSiteShortName(), alias1.getAliasName() );
        assertEquals( "Alias name sort key is incorrect",
                site.getSiteShortNameSortable(), alias1.getAliasNameSortKey() );
        assertEquals( "Site ID is incorrect",
                site.getSiteID(), alias1.getSiteID() );
        }
		 finally
		 {
			 setup.removeAdds();
		 }
		
	}
	/*
	 * static main
	 */
	public static void main(String[] args) throws Exception
	{
		// Passes this class's name to DestinyTestRunner so the class can be run on its own.
		String[] testCaseName = {SiteShortNameAliasDPOTest.class.getName()};
		DestinyTestRunner.main(testCaseName);
	}
	/**
	 * Shared by all test methods and null until suite() assigns it; each test calls
	 * setup.trackAdds first, so the tests only work when run through suite().
	 */
	private static EntityTestSetup setup;
	/** 
	 * Construct the 'TestSuite' for 'SiteShortNameAliasDPOTest' Test case( 
	 * calls the static method 'getSpecificTestMethods() of DestinyTestCase class 
	 * that passing 'SiteShortNameAliasDPOTest' class as parameter.
	 *  
	 * @return Test
	 */
	public static Test suite()
	{
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		
		// A new TestSuite holds no tests, so countTestCases() < 1 is always true here, and the
		// suite always comes from getSpecificTestMethods whether or not test_type is set.
		if( (testType != null) || newSuite.countTestCases() < 1 ) 
		{
			newSuite = getSpecificTestMethods(SiteShortNameAliasDPOTest.class);
		}
		// The suite is wrapped in EntityTestSetup and kept in the static field, which is how the
		// test methods reach their setup object.
		setup = new EntityTestSetup(newSuite);
		return setup;
	}







}
