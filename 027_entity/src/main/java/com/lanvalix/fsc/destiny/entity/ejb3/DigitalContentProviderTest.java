/*
 * Exercises the DigitalContentProvider entity against a real database: creating it from a value
 * object, editing it through setters or a whole VO, deleting it, finding it by key, by name or by
 * custom flag, allowing duplicate names, and caching. Most tests check the entity's getters and
 * then the actual table row with COUNT(*) queries through the connection held by the static
 * EntityTestSetup. Rows added through setup.add are removed in finally blocks. Rows created
 * directly by create are removed by tearDown's table-wide delete, so each test begins with an
 * empty table. suite() fixes the run order unless the test_type property is set.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.commons.cache.CacheType;
import com.lanvalix.fsc.commons.cache.EntityCache;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestDigitalContentProvider;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.hibernate.annotations.Cache;

/**
 * Tests for the DigitalContentProvider.
 */
public final class DigitalContentProviderTest extends DestinyTestCase
{
    /** test all test type for build process **/
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Assigned only in suite(); every test and tearDown reads its connection, so the class has to
     * run through that suite.
     */
    private static EntityTestSetup setup = null;
    
    public DigitalContentProviderTest(String name)
    {
        super(name);
    }

    public void setUp() throws Exception
    {
        super.setUp();
    }

    public void tearDown() throws Exception
    {
        // The only cleanup for testCreate and testCreate_DuplicateNameAllowed, which create rows
        // without trackAdds. It also gives testFindAllProviders the empty table it expects at its
        // start.
        DbUtil.executeUpdate(setup.getConnection(), "DELETE FROM DigitalContentProvider");
        super.tearDown();
    }

    /**
     * Test that the DigitalContentProviderVO will populate the object.  
     */
    public void testCreate() throws Exception
    {
        // Builds an empty VO through EJBHelper. The setters below fill every column that the SQL
        // check at the end looks at.
        DigitalContentProviderVO vo = (DigitalContentProviderVO) EJBHelper.getVO(DigitalContentProviderVO.class);
        
        assertNotNull("should have created a vo", vo);
        vo.setIconPathLarge("c:/largeIconPath");
        vo.setIconPathSmall("c:/smallIconPath");
        vo.setName("The name");
        vo.setCustom(true);
        vo.setNeedsUpdating(true);
        vo.setUrl("http://www.search.com");
        vo.setDescription("Hi Within There");

        // Checks the returned entity first, then reloads it by key and checks it again. This shows
        // the values survive the round trip, not just the in-memory object.
        DigitalContentProvider provider = DigitalContentProvider.create(vo);
        assertNotNull("provider should have been created", provider);
        assertNotNull("should have a primary key",            provider.getDigitalContentProviderID());
        assertEquals("PK method",                   provider.getPrimaryKey(), provider.getPK());
        assertEquals("primaryKey method",           provider.getPrimaryKey(), provider.getPrimaryKey());
        assertEquals("name",                        "The name",               provider.getName());
        assertEquals("iconPathSmall",               "c:/smallIconPath",       provider.getIconPathSmall());
        assertEquals("iconPathLarge",               "c:/largeIconPath",       provider.getIconPathLarge());
        assertTrue  ("custom",                                                provider.isCustom());
        assertTrue  (provider.isNeedsUpdating());
        assertEquals("http://www.search.com",       provider.getUrl());
        assertEquals("Hi Within There",             provider.getDescription());

        provider = DigitalContentProvider.findByPrimaryKey(provider.getDigitalContentProviderID());
        assertNotNull("provider should have been created", provider);
        assertNotNull("should have a primary key",            provider.getDigitalContentProviderID());
        assertEquals("PK method",                   provider.getPrimaryKey(), provider.getPK());
        assertEquals("primaryKey method",           provider.getPrimaryKey(), provider.getPrimaryKey());
        assertEquals("name",                        "The name",               provider.getName());
        // The sort key is checked only after reloading. It is expected to equal
        // StringHelper.makeSortKey of the name with a limit of 300.
        assertEquals("nameSortKey",                 StringHelper.makeSortKey("The name", 300),   provider.getNameSortKey());
        assertEquals("iconPathSmall",               "c:/smallIconPath",       provider.getIconPathSmall());
        assertEquals("iconPathLarge",               "c:/largeIconPath",       provider.getIconPathLarge());
        assertTrue  ("custom",                                                provider.isCustom());
        assertTrue  (provider.isNeedsUpdating());
        assertEquals("http://www.search.com",       provider.getUrl());
        assertEquals("Hi Within There",             provider.getDescription());
        
        // The N'...' prefix makes the literals Unicode strings in SQL. Custom is checked as
        // nonzero and NeedsUpdating as exactly 1, so the booleans are expected to be stored as
        // numbers.
        assertEquals("wrong column data", 
                     1, 
                     DbUtil.getQueryCount(setup.getConnection(), 
                                          "SELECT COUNT(*) FROM DigitalContentProvider " +
                                          "WHERE DigitalContentProviderID = " + provider.getDigitalContentProviderID() + " "+
                                          " AND Name = N'The name' " + 
                                          " AND IconPathSmall = N'c:/smallIconPath'" +
                                          " AND IconPathLarge = N'c:/largeIconPath'"+
                                          " AND Custom <> 0" +
                                          " AND NeedsUpdating = 1" + 
                                          " AND url = 'http://www.search.com'" + 
                                          " AND description = 'Hi Within There'"));
    }

    /**
     * Test that the DigitalContentProvider can be edited. 
     */
    public void testEdit() throws Exception
    {
        try
        {
            setup.trackAdds();
            TestDigitalContentProvider testProvider = TestDigitalContentProvider.getInstance();
            setup.add(testProvider);
            
            // Loads the entity that the fixture inserted, so the edit applies to a row already in
            // the database.
            DigitalContentProvider provider = DigitalContentProvider.findByPrimaryKey(testProvider.getDigitalContentProviderID());
            assertNotNull("should have a provider", provider);
            
            provider.setName          ("Another Name");
            provider.setIconPathLarge ("someLargePath");
            provider.setIconPathSmall ("someSmallPath");
            provider.setCustom       (true);
            
            // The setter changes reach the database only through this explicit update. The reload
            // and SQL check below depend on it.
            EJBHelper.update(provider);
            

            // Reloads by key so the assertions read the stored values and not the edited object.
            provider = DigitalContentProvider.findByPrimaryKey(provider.getDigitalContentProviderID());
            assertNotNull("provider should have been created", provider);
            assertNotNull("should have a primary key",            provider.getDigitalContentProviderID());
            assertEquals("PK method",                   provider.getPrimaryKey(), provider.getPK());
            assertEquals("primaryKey method",           provider.getPrimaryKey(), provider.getPrimaryKey());
            assertEquals("name",                        "Another Name",           provider.getName());
            assertEquals("iconPathSmall",               "someSmallPath",          provider.getIconPathSmall());
            assertEquals("iconPathLarge",               "someLargePath",          provider.getIconPathLarge());
            assertTrue  ("custom",                                                provider.isCustom());
            
            assertEquals("wrong column data", 
                         1, 
                         DbUtil.getQueryCount(setup.getConnection(), 
                                              "SELECT COUNT(*) FROM DigitalContentProvider " +
                                              "WHERE DigitalContentProviderID = " + provider.getDigitalContentProviderID() + " "+
                                              "AND Name = N'Another Name' " + 
                                              "AND IconPathSmall = N'someSmallPath'" +
                                              "AND IconPathLarge = N'someLargePath'"+
                                              "AND Custom <> 0"));
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    /**
     * Test that the DigitalContentProvider can be edited. 
     */
    public void testUpdateByVO() throws Exception
    {
        try
        {
            setup.trackAdds();
            TestDigitalContentProvider testProvider = TestDigitalContentProvider.getInstance();
            setup.add(testProvider);
            
            DigitalContentProvider provider = DigitalContentProvider.findByPrimaryKey(testProvider.getDigitalContentProviderID());
            assertNotNull("should have a provider", provider);
            
            // Takes a VO copy of the current state, changes four fields and sets Custom to false,
            // so the test can tell whether the flag is written back.
            DigitalContentProviderVO vo = provider.getDigitalContentProviderVO();
            assertNotNull(vo);
            vo.setName          ("Another Name 1");
            vo.setIconPathLarge ("someLargePath 1");
            vo.setIconPathSmall ("someSmallPath 1");
            vo.setCustom        (false);
            
            // No EJBHelper.update call follows, unlike testEdit. The reload and the Custom = 0 SQL
            // check expect setDigitalContentVO alone to reach the table.
            provider.setDigitalContentVO(vo);
            
            provider = DigitalContentProvider.findByPrimaryKey(provider.getDigitalContentProviderID());
            assertNotNull("provider should have been created", provider);
            assertNotNull("should have a primary key",            provider.getDigitalContentProviderID());
            assertEquals("PK method",                   provider.getPrimaryKey(), provider.getPK());
            assertEquals("primaryKey method",           provider.getPrimaryKey(), provider.getPrimaryKey());
            assertEquals("name",                        "Another Name 1",           provider.getName());
            assertEquals("iconPathSmall",               "someSmallPath 1",          provider.getIconPathSmall());
            assertEquals("iconPathLarge",               "someLargePath 1",          provider.getIconPathLarge());
            assertFalse  ("custom",                                                provider.isCustom());
            
            assertEquals("wrong column data", 
                         1, 
                         DbUtil.getQueryCount(setup.getConnection(), 
                                              "SELECT COUNT(*) FROM DigitalContentProvider " +
                                              "WHERE DigitalContentProviderID = " + provider.getDigitalContentProviderID() + " "+
                                              "AND Name = N'Another Name 1' " + 
                                              "AND IconPathSmall = N'someSmallPath 1'" +
                                              "AND IconPathLarge = N'someLargePath 1'"+
                                              "AND Custom = 0"));
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Test that a DigitalContentProvider can successfully be deleted. 
     */
    public void testDelete() throws Exception
    {
        Connection conn = setup.getConnection();
        
        try
        {
            setup.trackAdds();
            TestDigitalContentProvider testProvider = TestDigitalContentProvider.getInstance();
            setup.add(testProvider);
            
            
            // Confirms the fixture row exists first. Otherwise the later zero count would prove
            // nothing about remove.
            assertEquals("provider should be in the database", 
                         1, 
                         DbUtil.getQueryCount(conn, 
                                              "SELECT COUNT(*) FROM DigitalContentProvider WHERE DigitalContentProviderID = " + 
                                              testProvider.getDigitalContentProviderID()));            
            
            // delete the provider
            DigitalContentProvider.remove(testProvider.getDigitalContentProviderID());
            
            // Counts by the fixture's ID after removal. A zero count means remove deleted the row
            // itself and did not just detach the entity.
            assertEquals("provider should not be in the database", 
                    0, 
                    DbUtil.getQueryCount(conn, 
                                         "SELECT COUNT(*) FROM DigitalContentProvider WHERE DigitalContentProviderID = " + 
                                         testProvider.getDigitalContentProviderID()));            
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    /**
     * Ensure the digital content provider will be medium cached.
     */
    public void testMediumCaching() throws Exception
    {
        Connection conn = setup.getConnection();
        try
        {
            setup.trackAdds();

            TestDigitalContentProvider testProvider = TestDigitalContentProvider.getInstance();
            setup.add(testProvider);
            
            // This first lookup puts the entity into the entity cache.
            DigitalContentProvider provider = DigitalContentProvider.findByPrimaryKey(testProvider.getDigitalContentProviderID());
            
            // Changes the name with plain SQL, bypassing the entity layer, so the cache is not
            // told of the change.
            DbUtil.executeUpdate(conn, "UPDATE DigitalContentProvider " +
                                            "SET Name = N'Different Name' " +
                                            "WHERE DigitalContentProviderID = " + testProvider.getDigitalContentProviderID());
            
            // Still returns the fixture's original name. This shows the lookup is served from the
            // cache and not from the table.
            provider = DigitalContentProvider.findByPrimaryKey(testProvider.getDigitalContentProviderID());
            assertEquals("should still be cached and unchanged", testProvider.getName(), provider.getName());
            
            // Evicts just this provider's entry so the next lookup has to read the row again.
            EJBHelper.invalidateEntityCache(DigitalContentProvider.class, testProvider.getDigitalContentProviderID());

            // After invalidation the lookup sees the SQL change, "Different Name".
            provider = DigitalContentProvider.findByPrimaryKey(testProvider.getDigitalContentProviderID());
            assertEquals("should now reload from cache and get changed name from db", "Different Name", provider.getName());

            // Reads the entity class's annotations: a Hibernate @Cache must be present, and
            // @EntityCache must name CacheType.MEDIUM.
            Cache cache = provider.getClass().getAnnotation(Cache.class);
            assertNotNull("should be cached", cache);
            EntityCache entityCache = provider.getClass().getAnnotation(EntityCache.class);
            assertNotNull("cache type needs to be specified", entityCache);
            assertEquals("should be medium cache", CacheType.MEDIUM, entityCache.type());
            assertEquals("provider should be in the database", 
                         1, 
                         DbUtil.getQueryCount(conn, 
                                              "SELECT COUNT(*) FROM DigitalContentProvider WHERE DigitalContentProviderID = " + 
                                              testProvider.getDigitalContentProviderID()));            
            
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    /**
     * Ensure the digital content provider can be found with the primary key.
     */
    public void testFindByPrimarykey() throws Exception
    {
        try
        {
            setup.trackAdds();

            // Two fixture providers make sure each key returns its own row and not just the only
            // row present.
            TestDigitalContentProvider testProvider1 = TestDigitalContentProvider.getInstance();
            setup.add(testProvider1);
            
            TestDigitalContentProvider testProvider2 = TestDigitalContentProvider.getInstance();
            setup.add(testProvider2);
            
            DigitalContentProvider provider = DigitalContentProvider.findByPrimaryKey(testProvider1.getDigitalContentProviderID());
            assertEquals ("Wrong provider found", testProvider1.getDigitalContentProviderID(), provider.getDigitalContentProviderID());

            provider = DigitalContentProvider.findByPrimaryKey(testProvider2.getDigitalContentProviderID());
            assertEquals ("Wrong provider found", testProvider2.getDigitalContentProviderID(), provider.getDigitalContentProviderID());

            try
            {
                // An ID of -1 matches no row and must raise FinderException. Returning null, or
                // any other exception, fails the test.
                DigitalContentProvider.findByPrimaryKey(new Long(-1));
                fail ("Should get a finder exception here.");
            }
            catch (FinderException ex)
            {
                // this is what should happen
            }
            
            // findByName returns a single provider. The fixture's name is expected to match just
            // testProvider2 here.
            provider = DigitalContentProvider.findByName(testProvider2.getName());
            assertEquals ("Wrong provider found", testProvider2.getDigitalContentProviderID(), provider.getDigitalContentProviderID());
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    /*
     * Ensure that the digital content provider content are allowed to have duplicate names.
     */
    public void testCreate_DuplicateNameAllowed() throws Exception
    {
        // Runs without trackAdds. Both rows created below are removed only by tearDown.
        Connection conn = setup.getConnection();
        
        DigitalContentProviderVO provider1 = (DigitalContentProviderVO) EJBHelper.getVO(DigitalContentProviderVO.class);
        provider1.setName("Duplicate Name");
        
        DigitalContentProviderVO provider2 = (DigitalContentProviderVO) EJBHelper.getVO(DigitalContentProviderVO.class);
        provider2.setName("Duplicate Name");
              
        // EJBHelper.create returns the VO again with its generated ID. The per-ID queries below
        // rely on that ID.
        provider1 = EJBHelper.create(provider1);
        provider2 = EJBHelper.create(provider2);
        
        // Two rows with the same name must both exist. A count of 2 also relies on tearDown having
        // emptied the table before this test.
        assertEquals("number of providers", 
                     2, 
                     DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM DigitalContentProvider"));

        assertEquals("wrong provider", 
                     1, 
                     DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM DigitalContentProvider " +
                                                "WHERE DigitalContentProviderID = " + provider1.getDigitalContentProviderID() +
                                                " AND Name = N'Duplicate Name'"));
        
        assertEquals("wrong provider", 
                1, 
                DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM DigitalContentProvider " +
                                           "WHERE DigitalContentProviderID = " + provider2.getDigitalContentProviderID() +
                                           " AND Name = N'Duplicate Name'"));
    }
    
    /**
     * Only the following columns should be set.
     * Name
     * Custom
     * IconPathSmall
     * IconPathLarge
     */
    public void testSetDigitalContentProviderVO() throws Exception
    {
        //Setup
        Connection conn = setup.getConnection();
        
        DigitalContentProviderVO vo = (DigitalContentProviderVO) EJBHelper.getVO(DigitalContentProviderVO.class);
        vo.setCustom(true);
        vo.setIconPathLarge("c:\\largepath.png");
        vo.setIconPathSmall("c:\\smallpath.png");
        vo.setName("Bubba");
        
        // The same VO is reused after create, so the changes below, including the ID, are applied
        // to an object the entity was built from.
        DigitalContentProvider provider = DigitalContentProvider.create(vo);
        
        //Exercise
        vo.setDigitalContentProviderID(new Long(1010));
        vo.setCustom(false);
        vo.setIconPathLarge("c:\\lpath.png");
        vo.setIconPathSmall("c:\\spath.png");
        vo.setName("Joseph");
        
        // Copies the VO onto the existing entity. The assertions show name, icon paths and Custom
        // are taken from the VO, while the VO's ID of 1010 is not.
        provider.setDigitalContentVO(vo);
        
        //Verify
        assertFalse("Wrong id", vo.getDigitalContentProviderID().equals(provider.getDigitalContentProviderID()));
        assertFalse("Wrong FSC sponsored", provider.isCustom());
        assertEquals("Wrong large path", vo.getIconPathLarge(), provider.getIconPathLarge());
        assertEquals("Wrong small path", vo.getIconPathSmall(), provider.getIconPathSmall());
        assertEquals("Wrong name", vo.getName(), provider.getName());
        
        // Still one row, so applying the VO with a different ID updates the existing row and
        // inserts no second one.
        assertEquals("number of providers", 
                     1, 
                     DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM DigitalContentProvider"));

        // The stored name is "Joseph", so the change reached the table without an explicit update
        // call.
        assertEquals("wrong provider", 
                     1, 
                     DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM DigitalContentProvider " +
                                                "WHERE DigitalContentProviderID = " + provider.getDigitalContentProviderID() +
                                                " AND Name = N'Joseph'"));
    }
    
    public void testFindAllProviders() throws Exception
    {
        try
        {
            setup.trackAdds();
            
            Collection<DigitalContentProvider> c = null;
            
            // On an empty table both calls must return an empty collection, not null, because
            // size() is called on the result.
            c = DigitalContentProvider.findAllProviders(true);
            assertEquals("empty collection support", 0, c.size());
            
            c = DigitalContentProvider.findAllProviders(false);
            assertEquals("empty collection support", 0, c.size());

            // getInstance(false) and getInstance(true) make two non-custom and two custom
            // providers. The names are chosen so that name order differs from creation order for
            // the custom pair.
            TestDigitalContentProvider provider1 = TestDigitalContentProvider.getInstance(false);
            provider1.setName("aaaaa");
            
            TestDigitalContentProvider provider2 = TestDigitalContentProvider.getInstance(false);
            provider2.setName("bbbbb");
            
            TestDigitalContentProvider customProvider1 = TestDigitalContentProvider.getInstance(true);
            customProvider1.setName("ddddddd");

            TestDigitalContentProvider customProvider2 = TestDigitalContentProvider.getInstance(true);
            customProvider2.setName("cccccc");
            
            setup.add(provider1);
            setup.add(provider2);
            setup.add(customProvider1);
            setup.add(customProvider2);
            
            // Only the two custom providers come back, and in name order: "cccccc"
            // (customProvider2) comes before "ddddddd" (customProvider1), even though it was added
            // later.
            c = DigitalContentProvider.findAllProviders(true);
            assertEquals("number of elements", 2, c.size());
            Iterator<DigitalContentProvider> itr = c.iterator();
            assertEquals("should be custom", 
                         customProvider2.getDigitalContentProviderID(), 
                         itr.next().getDigitalContentProviderID());
            assertEquals("should be custom", 
                         customProvider1.getDigitalContentProviderID(), 
                         itr.next().getDigitalContentProviderID());
            
            // The non-custom query returns "aaaaa" (provider1) and then "bbbbb" (provider2). Here
            // name order and creation order agree.
            c = DigitalContentProvider.findAllProviders(false);
            assertEquals("number of elements", 2, c.size());
            itr = c.iterator();
            assertEquals("should be custom", 
                    provider1.getDigitalContentProviderID(), 
                    itr.next().getDigitalContentProviderID());
            assertEquals("should be custom", 
                    provider2.getDigitalContentProviderID(), 
                    itr.next().getDigitalContentProviderID());
        }
        finally
        {
            setup.removeAdds();
        }
    }

    public static void main(String[] args) throws Exception
    {
        // Sets up logging before running this class alone through DestinyTestRunner.
        DestinyConfigurator.configure();
        String[] testCaseName = { DigitalContentProviderTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite()
    {
        String testType = System.getProperty("test_type");

        TestSuite newSuite = new TestSuite();
        // run the test methods in this order
        newSuite.addTest(new DigitalContentProviderTest("testUpdateByVO"));
        newSuite.addTest(new DigitalContentProviderTest("testSetDigitalContentProviderVO"));
        newSuite.addTest(new DigitalContentProviderTest("testMediumCaching"));
        newSuite.addTest(new DigitalContentProviderTest("testFindByPrimarykey"));
        newSuite.addTest(new DigitalContentProviderTest("testFindAllProviders"));
        newSuite.addTest(new DigitalContentProviderTest("testEdit"));
        newSuite.addTest(new DigitalContentProviderTest("testDelete"));
        newSuite.addTest(new DigitalContentProviderTest("testCreate_DuplicateNameAllowed"));
        newSuite.addTest(new DigitalContentProviderTest("testCreate"));
        
        // With test_type set, the ordered list above is discarded and getSpecificTestMethods
        // decides which tests run. The size check cannot trigger here, since nine tests were
        // added.
        if (testType != null || newSuite.countTestCases() < 1)            
        {
            newSuite = getSpecificTestMethods(DigitalContentProviderTest.class);
        }

        // Wraps whichever suite was chosen, so the table is set up around every test in it. The
        // wrapper is also stored for the tests' own use.
        setup = new EntityTestSetup(newSuite);

        return setup;
    }

}
