/*
 * Checks HoldTitleGroup persistence. One test creates a group through EJBHelper and reads it back
 * by primary key. The other adds groups to two sites and checks that findBySiteID returns only one
 * site's groups, in name order. Both rely on the static EntityTestSetup built in suite(), which
 * provides the default site, the database connection and tracked adds. The group in the first test
 * is created directly, not through setup.add, so it is removed with a raw SQL delete.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestHoldTitleGroup;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Collection;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestSuite;

public class HoldTitleGroupTest extends DestinyTestCase 
{
    // We want this test to be run whenever
    // All Tests are run.
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    //Allow this test to run under district context
    public static final String TEST_MODE = "DISTRICT";
    
    /**
     * Assigned only in suite(); null until then, so the test methods need that suite to have run.
     */
    private static EntityTestSetup setup = null;

    public HoldTitleGroupTest(String name) 
    {
        super(name);
    }
    
    /* (non-Javadoc)
     * @see junit.framework.TestCase#setUp()
     */
    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    /* (non-Javadoc)
     * @see junit.framework.TestCase#tearDown()
     */
    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    public void testGetHoldTitleGroupVO() throws Exception
    {
        Long htgID = null;
        try
        {   
            setup.trackAdds();
            HoldTitleGroup htg = new HoldTitleGroup();
            htg.setName("Twilight");
            htg.setSiteID(setup.getSiteID());
            htg = EJBHelper.create(htg);
            htgID = htg.getHoldTitleGroupID();

            // Fetches the group again by primary key. Every field, including the derived sortable
            // name, must match what create returned.
            HoldTitleGroup vo =(HoldTitleGroup) EJBHelper.findByPK(HoldTitleGroup.class, htg.getPK());
            assertEquals("ID", htg.getHoldTitleGroupID(), vo.getHoldTitleGroupID());
            assertEquals("Name", htg.getName(), vo.getName());
            assertEquals("NameSort", htg.getSortableName(), vo.getSortableName());
            assertEquals("siteID", htg.getSiteID(), vo.getSiteID());
        }
        finally
        {
            // Deletes by the ID recorded after create, because this group was never passed to
            // setup.add.
            DbUtil.executeUpdate(setup.getConnection(), "DELETE FROM HoldTitleGroup WHERE HoldTitleGroupID = "+htgID);
        }
    }
    

    public void testFindBySiteID() throws Exception
    {
        TestSite ts = new TestSite();
        TestHoldTitleGroup[] htg = TestHoldTitleGroup.createArray(4);
        String[] titleNames={"Argonaut", "Twilight", "Harry Potter", "Phredd"};
        Collection<HoldTitleGroup> c = null;

        try
        {
            setup.trackAdds();
            setup.add(ts);
            // Runs parallel to htg and titleNames: the first three groups go to the default setup
            // site and the last to the newly added site ts.
            Long[] assignedSites = {setup.getSiteID(), setup.getSiteID(), setup.getSiteID(), ts.getSiteID()};
              
            // with no entries
            c = HoldTitleGroup.findBySiteID(ts.getSiteID());
            // The new site starts with no groups, so the finder must return an empty collection
            // rather than null.
            assertNotNull(c);
            assertEquals(0,c.size());
            
            // add four, assigning each to a certain site
            for(int i = 0; i < htg.length; i++)
            {
                htg[i].setName(titleNames[i]);
                // Registers each group under its site from assignedSites, so removeAdds in finally
                // also covers these groups.
                setup.add(htg[i], assignedSites[i]);
            }
            
            c = HoldTitleGroup.findBySiteID(setup.getSiteID());
            assertNotNull(c);
            // Only Argonaut, Twilight and Harry Potter belong to the default site. Phredd, at ts,
            // must be excluded, which gives 3.
            assertEquals(3,c.size());

            Iterator<HoldTitleGroup> itr = c.iterator();
            // Results come back sorted by name: Argonaut (htg[0]), Harry Potter (htg[2]), Twilight
            // (htg[1]), which is not insertion order.
            assertEquals("sorting", htg[0].getHoldTitleGroupID(), itr.next().getHoldTitleGroupID());
            assertEquals("sorting", htg[2].getHoldTitleGroupID(), itr.next().getHoldTitleGroupID());
            assertEquals("sorting", htg[1].getHoldTitleGroupID(), itr.next().getHoldTitleGroupID());
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    //-------------------------------------------------
    // the Test runners and listners are here
    //-------------------------------------------------  
  
  
    /**
     * Creates a test suite using special tests settings.
     * @return Test with test results information.
     */
    public static Test suite()
    {
      // override test method if this run is for all tests or just one type    
      String testType = System.getProperty("test_type");
      TestSuite newSuite = new TestSuite();
      // A new TestSuite counts 0 tests, so this branch always runs and getSpecificTestMethods
      // always builds the suite.
      if (testType != null ||
          (newSuite == null) ||
          (newSuite.countTestCases() < 1) )
      {
         newSuite = getSpecificTestMethods(HoldTitleGroupTest.class); // see DestinyTestCase
      }
     
      //Create test setup and return value
      setup = new EntityTestSetup(newSuite); 
      // The returned wrapper is also stored in the static field that the tests read.
      return setup;
    }
  
    /**
     * Runs the set of tests in this class.
     * @param args standard arguments for the runner
     */
    public static void main(String args[])
    {
        // run the test cases in this class
        String[] testCaseName = {HoldTitleGroupTest.class.getName()};
        // Runs only this class's tests through DestinyTestRunner.
        DestinyTestRunner.main(testCaseName);
    }

}
