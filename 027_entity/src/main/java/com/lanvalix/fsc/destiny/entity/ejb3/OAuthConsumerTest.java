/*
 * Checks the OAuthConsumer entity end to end: creation from a value object, the primary-key,
 * consumer-key and name finders, findAll ordering, updates, deletion, and second-level cache
 * behaviour. Most tests register TestOAuthConsumer objects through the static EntityTestSetup with
 * trackAdds() and add, then undo them in removeAdds(). Tests that call OAuthConsumer.create
 * directly delete their own entity with EJBHelper.deleteNoThrow. tearDown also clears every
 * consumer and user, which lets the findAll tests begin by asserting an empty table.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.commons.cache.CacheType;
import com.lanvalix.fsc.commons.cache.EntityCache;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestOAuthConsumer;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.util.List;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.hibernate.annotations.Cache;

public final class OAuthConsumerTest extends DestinyTestCase
{
	// *************************************************************************
	// Public Constants
	// *************************************************************************
	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	// *************************************************************************
	// Private Fields
	// *************************************************************************
	private static EntityTestSetup setup = null;
	
	// *************************************************************************
	// Constructors
	// *************************************************************************
	
	public OAuthConsumerTest(final String name)
	{
		super(name);
	}

	// *************************************************************************
	// Public Methods
	// *************************************************************************
	
	public void setUp() throws Exception
	{
		super.setUp();
	}
	
	public void tearDown() throws Exception
	{
		// Clearing all consumers after each test keeps findAll's starting count at zero for the
		// next test, even when a test created rows outside add tracking.
		setup.removeAllOAuthConsumersAndUsers();
		super.tearDown();
	}
	
	/**
	 * Create an OAuthConsumer
	 */
	public void testCreate() throws Exception
	{
		OAuthConsumer oc = null;
				
		try
		{
			setup.trackAdds();

			// The value object comes from EJBHelper.getVO, and random key, name and secret keep
			// this consumer from clashing with rows made by other tests.
			OAuthConsumerVO ocVO = (OAuthConsumerVO) EJBHelper.getVO(OAuthConsumerVO.class);
			
			ocVO.setConsumerKey(RandomHelper.getASCII7String(32));
			ocVO.setName(RandomHelper.getChars(50));
			ocVO.setSecret(RandomHelper.getASCII7String(32));
			
			oc = OAuthConsumer.create(ocVO);

			assertEquals("ConsumerKey", ocVO.getConsumerKey(), oc.getConsumerKey());
			assertEquals("Name", ocVO.getName(), oc.getName());
			// The entity derives NameSortKey from the name on create; the expected value is
			// computed the same way, with 450 as the length argument to makeSortKey.
			assertEquals("NameSortKey", StringHelper.makeSortKey(ocVO.getName(), 450), oc.getNameSortKey());
			assertEquals("Secret", ocVO.getSecret(), oc.getSecret());
			// Created is set at creation, so it must fall within 60 seconds of now; Updated stays
			// null until the first update, which testUpdate checks.
			assertTrue("Created not within 60 seconds of NOW!", 
					   TimestampHelper.compareTimestamps(TimestampHelper.getNow(), oc.getCreated(), 60));
			assertNull("updated should not be set", oc.getUpdated());
		}
		finally
		{
			setup.removeAdds();
			// The consumer was made with create, not setup.add, so removeAdds() does not cover it
			// and it is deleted here; oc is still null if create never returned.
			if (oc != null)
			{
				EJBHelper.deleteNoThrow(oc);
			}
		}
	}
	
	/**
	 * Find an OAuthConsumer by primary key
	 */
	public void testFindByPrimaryKey() throws Exception
	{
		try
		{
			setup.trackAdds();
			
			TestOAuthConsumer consumer = TestOAuthConsumer.getInstance();
			
			setup.add(consumer);
			
			// The lookup uses the ID the test object holds after setup.add.
			OAuthConsumer oc = OAuthConsumer.findByPrimaryKey(consumer.getConsumerID());
			
			assertEquals("ConsumerID", consumer.getConsumerID(), oc.getConsumerID());
			assertEquals("ConsumerKey", consumer.getConsumerKey(), oc.getConsumerKey());
			assertEquals("Name", consumer.getName(), oc.getName());
			assertEquals("Secret", consumer.getSecret(), oc.getSecret());
		}
		finally
		{
			setup.removeAdds();
		}
	}
	
	/**
	 * Find an OAuthConsumer by consumer key
	 */
	public void testFindByConsumerKey() throws Exception
	{
		try
		{
			setup.trackAdds();
			
			TestOAuthConsumer consumer = TestOAuthConsumer.getInstance();
			
			setup.add(consumer);
			
			OAuthConsumer oc = OAuthConsumer.findByConsumerKey(consumer.getConsumerKey());
			
			assertEquals("ConsumerID", consumer.getConsumerID(), oc.getConsumerID());
			assertEquals("ConsumerKey", consumer.getConsumerKey(), oc.getConsumerKey());
			assertEquals("Name", consumer.getName(), oc.getName());
			assertEquals("Secret", consumer.getSecret(), oc.getSecret());
		}
		finally
		{
			setup.removeAdds();
		}
	}
	
	/**
	 * Find an OAuthConsumer by its name
	 */
	public void testFindByName() throws Exception
	{
		try
		{
			setup.trackAdds();
			
			TestOAuthConsumer consumer = TestOAuthConsumer.getInstance();
			
			setup.add(consumer);
			
			// Storing a second consumer means findByName has to pick the matching row out of more
			// than one.
			TestOAuthConsumer otherConsumer = TestOAuthConsumer.getInstance();
			
			setup.add(otherConsumer);
			
			OAuthConsumer oc = OAuthConsumer.findByName(consumer.getName());
			
			assertEquals("ConsumerID", consumer.getConsumerID(), oc.getConsumerID());
			assertEquals("ConsumerKey", consumer.getConsumerKey(), oc.getConsumerKey());
			assertEquals("Name", consumer.getName(), oc.getName());
			assertEquals("Secret", consumer.getSecret(), oc.getSecret());
		}
		finally
		{
			setup.removeAdds();
		}
	}
	
	/**
	 * Get all the OAuthConsumers
	 */
	public void testFindAll() throws Exception
	{
		try
		{
			setup.trackAdds();
			
			List<OAuthConsumer> l = OAuthConsumer.findAll();
			
			assertNotNull("list should not be null", l);
			assertEquals("should have 0", 0, l.size());
			
			// SORTED_BY_NAME makes the array order the expected findAll order, so element i of the
			// array is compared with element i of the list below.
			TestOAuthConsumer[] consumers = TestOAuthConsumer.createArray(4, TestOAuthConsumer.OAuthConsumerCreationOption.SORTED_BY_NAME);
			setup.add(consumers);

			l = OAuthConsumer.findAll();

			assertNotNull("list should not be null", l);
			assertEquals("should have 4", 4, l.size());
			
            for (int i = 0 ; i < l.size() ; i++)
	        {
                OAuthConsumer actual = l.get(i);
                
				assertEquals("id", consumers[i].getConsumerID(), actual.getConsumerID());
				assertEquals("name", consumers[i].getName(), actual.getName());
				assertEquals("key", consumers[i].getConsumerKey(), actual.getConsumerKey());
				assertEquals("secret", consumers[i].getSecret(), actual.getSecret());
	        }
		}
		finally
		{
			setup.removeAdds();
		}
	}

	/**
	 * Verify that findAll is using the NameSortKey and not the name when
	 * ordering the results.
	 */
	public void testFindAll_UsesNameSortKey() throws Exception
	{
		try
		{
			setup.trackAdds();
			
			List<OAuthConsumer> l = OAuthConsumer.findAll();
			
			assertNotNull("list should not be null", l);
			assertEquals("should have 0", 0, l.size());

			// Numbers in the names are expected to sort numerically: 1, 2, 11.
			TestOAuthConsumer[] consumers =
							TestOAuthConsumer.createArray(new String[] { "Consumer 1", "Consumer 2", "Consumer 11" });
			
			setup.add(consumers);

			// With plain character comparison "Consumer 11" would sort before "Consumer 2", so
			// index 1 would fail; passing requires findAll to order by NameSortKey.
			l = OAuthConsumer.findAll();

			assertNotNull("list should not be null", l);
			assertEquals("should have 3", 3, l.size());
			
            for (int i = 0 ; i < l.size() ; i++)
	        {
                OAuthConsumer actual = l.get(i);
                
				assertEquals("id", consumers[i].getConsumerID(), actual.getConsumerID());
				assertEquals("name", consumers[i].getName(), actual.getName());
				assertEquals("key", consumers[i].getConsumerKey(), actual.getConsumerKey());
				assertEquals("secret", consumers[i].getSecret(), actual.getSecret());
	        }
		}
		finally
		{
			setup.removeAdds();
		}
	}
	
	/**
	 * Update an OAuthConsumer
	 */
	public void testUpdate() throws Exception
	{
		try
		{
			setup.trackAdds();
			
			TestOAuthConsumer consumer = TestOAuthConsumer.getInstance();
			
			setup.add(consumer);
			
	        // The change goes through a value object taken from a freshly found entity and is
	        // written back with EJBHelper.update, not through setters on the entity.
	        OAuthConsumerVO vo = (OAuthConsumer.findByPrimaryKey(consumer.getConsumerID())).getVO();
	        
	        vo.setName("New Name");

	        EJBHelper.update(vo);
	        
			OAuthConsumer oc = OAuthConsumer.findByPrimaryKey(consumer.getConsumerID());

			assertEquals("Name updated", "New Name", oc.getName());
			// Renaming must also recompute NameSortKey with the same 450 length argument used on
			// create.
			assertEquals("NameSortKey", StringHelper.makeSortKey("New Name", 450),
					oc.getNameSortKey());
			assertEquals("Update timestamp", true, TimestampHelper.compareTimestamps(TimestampHelper.getNow(),
							oc.getUpdated(), 60));
			// Created must survive the update unchanged, while Updated is newly set within 60
			// seconds of now.
			assertEquals("Create timestamp", consumer.getCreated(), oc.getCreated());
		}
		finally
		{
			setup.removeAdds();
		}
	}
	
	/**
	 * Delete an OAuthConsumer
	 */
	public void testDelete() throws Exception
	{
		try
		{
			setup.trackAdds();
			
			TestOAuthConsumer consumer = TestOAuthConsumer.getInstance();
			
			setup.add(consumer);
			
			TestOAuthConsumer otherConsumer = TestOAuthConsumer.getInstance();
			
			// The second consumer shows that removing one entity leaves the others untouched.
			setup.add(otherConsumer);
			
			OAuthConsumer oc = OAuthConsumer.findByPrimaryKey(consumer.getConsumerID());
			
			oc.remove();
			
			// After remove the finder must throw FinderException; reaching fail means the row was
			// still found.
			try
			{
				OAuthConsumer.findByPrimaryKey(consumer.getConsumerID());
				
				fail("should have blown a finder exception");
			}
			catch (FinderException ex)
			{
			}
			
			assertEquals("other consumer not found", otherConsumer.getConsumerKey(), 
					OAuthConsumer.findByPrimaryKey(otherConsumer.getPrimaryKey()).getConsumerKey());
		}
		finally
		{
			setup.removeAdds();
		}
	}
	
	/**
	 * Verify that the OAuthConsumer primary fields get cached.
	 */
	public void testMediumCaching() throws Exception
	{
		// This test creates its consumer directly and never calls trackAdds, so the finally block
		// is its only cleanup.
		OAuthConsumer oc = null;
		
		try
		{
			Connection conn = setup.getConnection();

			OAuthConsumerVO vo = (OAuthConsumerVO) EJBHelper.getVO(OAuthConsumerVO.class);

			assertNotNull("should have created a vo", vo);
			
			vo.setName(RandomHelper.getFunnyWord());
			vo.setConsumerKey(RandomHelper.getASCII7String(32));
			vo.setSecret(RandomHelper.getASCII7String(32));

			oc = OAuthConsumer.create(vo);
			
			// The first lookup after create loads the entity, so later lookups by the same ID can
			// be served from the entity cache.
			oc = OAuthConsumer.findByPrimaryKey(oc.getConsumerID());

			// Change the name in the DB to be different than what we think it is
			DbUtil.executeUpdate(conn, "UPDATE OAuthConsumer SET Name = N'Different Name' WHERE consumerID = "
							+ oc.getConsumerID());
			
			// see if we get the name from the hibernate cache
			oc = OAuthConsumer.findByPrimaryKey(oc.getConsumerID());
			
			// The raw SQL update above bypasses the entity layer, so a cached entity still reports
			// the random name set on the value object.
			assertEquals("should still be cached and unchanged", vo.getName(), oc.getName());
			
			// invalidate the cache
			EJBHelper.invalidateEntityCache(OAuthConsumer.class, oc.getConsumerID());

			// Once this ID's cache entry is invalidated, the lookup must read the row again and
			// see the name written by SQL.
			oc = OAuthConsumer.findByPrimaryKey(oc.getConsumerID());
			
			assertEquals("should now reload from cache and get changed name from db", "Different Name",
					oc.getName());
			
			// this stuff is fragile, but checks there's an annotation
            Cache cache2 = oc.getClass().getAnnotation(Cache.class);
            // Checks for Hibernate's Cache annotation on the runtime class of the loaded object.
            assertNotNull("should be cached", cache2);
            
            // checks for new EntityCache
            EntityCache entityCache = oc.getClass().getAnnotation(EntityCache.class);
            
            assertNotNull("cache type needs to be specified", entityCache);
            
            // The project's EntityCache annotation must also be present and name the MEDIUM cache
            // type.
            assertEquals("should be medium cache", CacheType.MEDIUM, entityCache.type());
            
            // finally, should actually be in the database
            assertEquals("cache should be in the database", 1, DbUtil.getQueryCount(conn,
                    "SELECT COUNT(*) FROM OAuthConsumer WHERE consumerID = " + oc.getConsumerID()));
		}
		finally
		{
			if (oc != null)
			{
				EJBHelper.deleteNoThrow(oc);
			}
		}
	}
	
	// *************************************************************************
	// Static Methods
	// *************************************************************************

	/**
	 * Run this test by itself. (JUnit support)
	 * 
	 * @param args
	 *            not used
	 * @exception Exception
	 *                thrown if there is trouble
	 */
	public static void main(String[] args) throws Exception
	{
		// Logging is configured before the runner executes this class's tests.
		DestinyConfigurator.configure();
		String[] testCaseName = { OAuthConsumerTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	public static Test suite()
	{
		String testType = System.getProperty("test_type");

		TestSuite newSuite = new TestSuite();

		// Adding testFindByName first makes countTestCases() return 1, so without a test_type
		// system property only that one test runs; setting the property replaces the suite with
		// the methods from getSpecificTestMethods.
		newSuite.addTest(new OAuthConsumerTest("testFindByName"));
		
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
		{
			newSuite = getSpecificTestMethods(OAuthConsumerTest.class);
		}

		// Every test method and tearDown read this static field, so suite() must run before any of
		// them.
		setup = new EntityTestSetup(newSuite);

		return setup;
	}
}
