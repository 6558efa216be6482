/*
 * Checks that a DashboardGizmoDataValue survives a round trip through
 * DashboardGizmoDataValueParser. testRoundTrip builds a value with a graph type, a title and two
 * line entries, marshals it to a string, parses that string back, and compares the title, the
 * graph type and the number of entries. main applies the configurator and then runs the class
 * through DestinyTestRunner; suite() builds the suite that JUnit runs.
 */
package com.lanvalix.fsc.destiny.util.dashboard;

import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

public class DashboardGizmoDataValueTest extends DestinyTestCase
{
   public static final String TEST_ALL_TEST_TYPE = "UNIT";

    public DashboardGizmoDataValueTest(String name)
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
    
    public void testRoundTrip() throws Exception
    {
        DashboardGizmoDataValue val = new DashboardGizmoDataValue();
        val.setGraphType(2);
        val.setTitle("Stupid test report");
        
        // Two entries are built, so the count comparison at the end expects 2 on both sides.
        List<DashboardGizmoLineEntry> entries = new ArrayList<DashboardGizmoLineEntry>();
        DashboardGizmoLineEntry dre = new DashboardGizmoLineEntry();
        dre.setEntryTitle("Entry 1");
        dre.setEntryValue(100L);
        entries.add(dre);
        
		// The same variable is reused for a second, separate entry object; the list already holds
		// the first one.
		dre = new DashboardGizmoLineEntry();
        dre.setEntryTitle("Entry 2");
        dre.setEntryValue(200L);
        entries.add(dre);
        
        val.setReportEntries(entries);
        
        // The marshalled string must be non-null before it is handed back to unmarshall.
        String xml = DashboardGizmoDataValueParser.marshall(val);
        assertNotNull(xml);
        
        DashboardGizmoDataValue drv = DashboardGizmoDataValueParser.unmarshall(xml);
        assertNotNull(drv);
        
        assertEquals(val.getTitle(), drv.getTitle());
        assertEquals(val.getGraphType(), drv.getGraphType());
        // Entries are compared by count only; their titles and values are not checked after
        // parsing.
        assertEquals(val.getReportEntries().size(), drv.getReportEntries().size());
    }

    public static void main(java.lang.String [] args) throws Exception 
    {
        // Configuration is applied before the runner starts, so the test runs with the
        // configurator's settings in place.
        DestinyConfigurator.configure();
        String [] testCaseName = new String[] { DashboardGizmoDataValueTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    } 

    public static Test suite()
    {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // A new TestSuite holds no tests, so countTestCases() is 0 and this branch is always
        // taken; the returned suite always comes from getSpecificTestMethods.
        if ( testType != null || newSuite == null || newSuite.countTestCases() < 1 )
        {
            newSuite = getSpecificTestMethods(DashboardGizmoDataValueTest.class);
        }
        return newSuite;
    }
}
