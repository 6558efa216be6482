/*
 * Tests the Department finders findLocals and findNonLocals against departments attached to two
 * test sites. Each test adds sites and departments through the shared EntityTestSetup that suite()
 * stores in the static setup field, and attaches departments to sites by site ID. It then queries
 * for one site and, in a finally block, removes the departments before the sites. It never calls
 * trackAdds, so cleanup depends on these explicit remove calls.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestDepartment;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class DepartmentDPOTest extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final String TEST_MODE = "DISTRICT";

    private static EntityTestSetup setup = null;

    public DepartmentDPOTest ( String name )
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
        super.tearDown();
    }

    public void testFindLocals () throws Exception
    {
        // Departments 0 and 1 go to site 0 and department 2 to site 1, so findLocals for site 0
        // must return exactly 2.
        TestDepartment[] departments = TestDepartment.createArray( 3 );
        TestSite[] sites = TestSite.createArray( 2 );

        try
        {
            setup.add( sites );
            setup.add( departments[ 0 ], sites[ 0 ].getSiteID() );
            setup.add( departments[ 1 ], sites[ 0 ].getSiteID() );
            setup.add( departments[ 2 ], sites[ 1 ].getSiteID() );

            // test findLocals
            Collection col = Department.findLocals( sites[ 0 ].getSiteID() );
            assertEquals( "Invalid number of items in collection", 2, col.size() );

            Iterator iter = col.iterator();
            while ( iter.hasNext() )
            {
                Department dept = (Department) iter.next();
                // Each returned department must be one of the two attached to site 0, which rules
                // out department 2.
                assertTrue( "Invalid Department", dept.getDepartmentID().equals( departments[ 0 ].getDepartmentID() )
                                || dept.getDepartmentID().equals( departments[ 1 ].getDepartmentID() ) );
            }
        }
        finally
        {
            // Departments are removed before the sites they were attached to.
            setup.remove( departments );
            setup.remove( sites );
        }
    }

    public void testFindNonLocals () throws Exception
    {
        // Departments 0 and 1 are attached to site 0, and departments 2 and 3 to site 1.
        TestDepartment[] departments = TestDepartment.createArray( 4 );
        TestSite[] sites = TestSite.createArray( 2 );

        try
        {
            setup.add( sites );
            setup.add( departments[ 0 ], sites[ 0 ].getSiteID() );
            setup.add( departments[ 1 ], sites[ 0 ].getSiteID() );
            setup.add( departments[ 2 ], sites[ 1 ].getSiteID() );
            setup.add( departments[ 3 ], sites[ 1 ].getSiteID() );

            // Removes every SiteDeptJoin row found for department 3, which detaches it from site 1
            // as well.
            Collection c = SiteDeptJoin.findByDept( departments[3].getDepartmentID() );
            Iterator iter = c.iterator();
            while (iter.hasNext()) {
            	SiteDeptJoin element = (SiteDeptJoin) iter.next();
            	element.remove();
            }
            
            // test findNonLocals
            Collection col = Department.findNonLocals( sites[ 0 ].getSiteID() );
            // 19 is more than the four departments added here, so the result includes departments
            // this test did not create.
            assertEquals( "Invalid number of items in collection", 19, col.size() );

            Collection deptIDs = new ArrayList();

            Iterator iter1 = col.iterator();
            while ( iter1.hasNext() )
            {
                Department dept = (Department) iter1.next();
                deptIDs.add( dept.getDepartmentID() );
            }

            assertTrue( "Department should have been included in results", deptIDs.contains( departments[ 2 ].getDepartmentID() ) );
            // Department 3 is still expected after its join rows were removed, so a department
            // joined to no site counts as non-local to site 0.
            assertTrue( "Department should have been included in results", deptIDs.contains( departments[ 3 ].getDepartmentID() ) );
            // Departments 0 and 1 are attached to site 0 and must be absent.
            assertFalse( "Department should not have been included in results", deptIDs.contains( departments[ 0 ].getDepartmentID() ) );
            assertFalse( "Department should not have been included in results", deptIDs.contains( departments[ 1 ].getDepartmentID() ) );
        }
        finally
        {
            setup.remove( departments );
            setup.remove( sites );
        }
    }

    public static void main( String[] args ) throws Exception
    {
        String[] testCaseName =
            { DepartmentDPOTest.class.getName() };
        DestinyTestRunner.main( testCaseName );
    }

    public static Test suite ()
    {
        String testType = System.getProperty( "test_type" );
        TestSuite newSuite = new TestSuite();
        // newSuite is empty at this point, so the condition always holds and
        // getSpecificTestMethods supplies the tests.
        if ( ( testType != null ) || newSuite == null || newSuite.countTestCases() < 1 )
            newSuite = getSpecificTestMethods( DepartmentDPOTest.class );
        setup = new EntityTestSetup( newSuite );
        return setup;
    }

}
