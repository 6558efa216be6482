/*
 * Test shell for dashboard historical entries, built the same way as the dashboard entry test.
 * suite() stores an EntityTestSetup in the static setup field. tearDown uses that field to delete
 * all rows from DashboardEntry and DashboardHistoricalEntry after each test.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.lanvalix.fsc.test.ServerSideTest;

import junit.framework.Test;
import junit.framework.TestSuite;

@ServerSideTest
public class DashboardHistoricalEntryTest extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final String TEST_MODE = "DISTRICT";
    private static EntityTestSetup setup;

    public DashboardHistoricalEntryTest ( String name )
    {
        super( name );
    }

    @Override
    public void setUp() throws Exception
    {
        super.setUp();
    }

    @Override
    public void tearDown() throws Exception
    {
        setup.executeUpdate("DELETE FROM DashboardEntry");
        setup.executeUpdate("DELETE FROM DashboardHistoricalEntry");
        super.tearDown();
    }

    public void testCreate () throws Exception
    {
       
    }

    public static void main( String[] args ) throws Exception
    {
        String[] testCaseName =
            { DashboardHistoricalEntryTest.class.getName() };
        DestinyTestRunner.main( testCaseName );
    }

    public static Test suite ()
    {
        String testType = System.getProperty( "test_type" );
        TestSuite newSuite = new TestSuite();
        // Adding testCreate gives the suite one test, so getSpecificTestMethods replaces it only
        // when the test_type system property is set.
        newSuite.addTest( new DashboardHistoricalEntryTest("testCreate")  );
        if ( ( testType != null ) || newSuite.countTestCases() < 1 )
            newSuite = getSpecificTestMethods( DashboardHistoricalEntryTest.class );
        setup = new EntityTestSetup( newSuite );
        return setup;
    }

}
