/*
 * Tests that a HelpTicketResolution fixture created through EntityTestSetup can be read back by
 * primary key with the same name and name sort key. The single test registers its fixture after
 * trackAdds() and removes it with removeAdds() in a finally block. suite() builds the test list
 * and assigns the static setup that the test relies on.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestHelpTicketResolution;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class HelpTicketResolutionTest
    extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * This field is assigned only in suite(); if the test runs without suite(), it stays null and
     * the test fails on its first call.
     */
    private static EntityTestSetup setup = null;    

    /**
     * Constructor init's super
     * @param name
     */
    public HelpTicketResolutionTest(String name)
    {
        super(name);
    }

    public void setUp()
        throws Exception
    {
        super.setUp();
    }

    public void tearDown() 
        throws Exception
    {    
        super.tearDown();    
    } 

    public void testFindByPrimaryKey() throws Exception
    {    
        try {     
        	setup.trackAdds();
        	TestHelpTicketResolution r = TestHelpTicketResolution.getInstance();
        	setup.add(r);
        	// The entity is loaded by the fixture's ID, so the comparisons below read the stored
        	// row, not the fixture object.
        	HelpTicketResolution htr = HelpTicketResolution.findByPrimaryKey(r.getHelpTicketResolutionID());
        	
            assertEquals("Name", r.getName(), htr.getName());
            assertEquals("Name Sort Key", r.getNameSortKey(), htr.getNameSortKey());
        }
        finally        
        {
            setup.removeAdds();
        }
    }

    public static void main(String[] args) 
        throws Exception
    {    
        // run this class using DestinyTestRunner
        String[] testCaseName = { HelpTicketResolutionTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite()
    {        
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        
        // A new suite is neither null nor non-empty, so this branch always runs and
        // getSpecificTestMethods supplies the tests.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
        {
            // run this class using the typical junit test set up
            newSuite = getSpecificTestMethods(HelpTicketResolutionTest.class);
        }
        
        setup = new EntityTestSetup(newSuite);
        return setup;
    }
}
