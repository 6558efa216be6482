/*
 * Checks the three finders of ExcludedDcpiCollection: by primary key, by site ID and user type,
 * and by site ID alone. Every test builds rows in the shared EntityTestSetup, which suite()
 * creates, with tracking turned on. It then calls the finder and removes what it added in a
 * finally block. The last two tests place one row on a second site to prove that the finders
 * filter by site.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestExcludedDcpiCollection;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Collection;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class ExcludedDcpiCollectionTest extends DestinyTestCase
{
    public final static String TEST_ALL_TEST_TYPE = "UNIT";
    /**
     * Assigned only in suite(); null until then.
     */
    private static EntityTestSetup setup = null;

    public ExcludedDcpiCollectionTest(final String name)
    {
        super(name);
    }

    public void setUp() throws Exception
    {
        super.setUp();
    }

    public void tearDown() throws Exception
    {
        super.tearDown();
    }

    /**
     * Round trip: a row added by setup must be found by its excludeID and carry the same
     * collection GUID.
     */
    public void testFindByPrimaryKey() throws Exception
    {
        final TestExcludedDcpiCollection coll = TestExcludedDcpiCollection.getInstance(0, "blah");
        try
        {
            setup.trackAdds();
            setup.add(coll);
            final ExcludedDcpiCollection fromEntity = ExcludedDcpiCollection.findByPrimaryKey(coll.getExcludeID());
            assertEquals(fromEntity.getCollectionGuid(), coll.getCollectionGuid());
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Adds three rows: two of user type 0, one of them on a second site, and one of type 1. Only
     * coll1 is both on the setup site and of type 0, so exactly one result is expected.
     */
    public void testFindBySiteIDAndDcpiUserType() throws Exception
    {
        TestExcludedDcpiCollection coll1 = TestExcludedDcpiCollection.getInstance(0, "blah");
        TestExcludedDcpiCollection coll2 = TestExcludedDcpiCollection.getInstance(0, "blah2");
        TestExcludedDcpiCollection coll3 = TestExcludedDcpiCollection.getInstance(1, "blah3");
        try
        {
            setup.trackAdds();
            TestSiteLibrary site2 = new TestSiteLibrary();

            setup.add(site2);
            setup.add(coll1);
            // coll2 is added under site2, placing it outside the setup site.
            setup.add(coll2, site2);
            setup.add(coll3);

            final Collection<ExcludedDcpiCollection> fromEntity = ExcludedDcpiCollection.findBySiteIDAndUserType(setup.getSiteID(), 0);
            assertEquals("One result", 1, fromEntity.size());
            assertEquals(fromEntity.iterator().next().getCollectionGuid(), coll1.getCollectionGuid());
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Same three rows; filtering by the setup site alone leaves coll1 and coll3, whatever their
     * user type, and the test expects them in that order.
     */
    public void testFindBySiteID() throws Exception
    {
        TestExcludedDcpiCollection coll1 = TestExcludedDcpiCollection.getInstance(0, "blah");
        TestExcludedDcpiCollection coll2 = TestExcludedDcpiCollection.getInstance(0, "blah2");
        TestExcludedDcpiCollection coll3 = TestExcludedDcpiCollection.getInstance(1, "blah3");
        try
        {
            setup.trackAdds();
            TestSiteLibrary site2 = new TestSiteLibrary();

            setup.add(site2);
            setup.add(coll1);
            setup.add(coll2, site2);
            setup.add(coll3);

            final Collection<ExcludedDcpiCollection> fromEntity = ExcludedDcpiCollection.findBySiteID(setup.getSiteID());
            assertEquals("One result", 2, fromEntity.size());
            Iterator<ExcludedDcpiCollection> itr = fromEntity.iterator();
            assertEquals(itr.next().getCollectionGuid(), coll1.getCollectionGuid());
            assertEquals(itr.next().getCollectionGuid(), coll3.getCollectionGuid());
        }
        finally
        {
            setup.removeAdds();
        }
    }

    public static void main(final String[] args)
    throws Exception
    {
        // Logging is configured before the runner starts, since this path bypasses the usual
        // harness.
        DestinyConfigurator.configure();
        final String[] testCaseName = {ExcludedDcpiCollectionTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }


    public static Test suite()
    {
        // The new suite is always empty at this check, so it is always replaced by the methods
        // from getSpecificTestMethods.
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        if (testType != null ||
            newSuite == null ||
            newSuite.countTestCases() < 1)
        {
            newSuite = getSpecificTestMethods(ExcludedDcpiCollectionTest.class);
        }

        // Stores the wrapping setup in the static field the tests rely on.
        setup = new EntityTestSetup(newSuite);
        return setup;
    }
}
