/*
 * Tests the ForecastDepartment entity under a TestForecast fixture made by getInstance(). The
 * tests cover the sort key made from the name, including the "Undefined" case, cutting long names
 * to 50 characters, and finding departments by forecast. Each test adds the fixture between
 * setup.trackAdds and setup.removeAdds and removes the department it made in its finally block.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestForecast;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Collection;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class ForecastDepartmentTest extends DestinyTestCase {

    public ForecastDepartmentTest(String name) {
        super(name);
    }

    public void setUp() throws Exception {
        super.setUp();
    }

    public void tearDown() throws Exception {
        super.tearDown();
    }

    public void testCreate() throws Exception {
        TestForecast f = TestForecast.getInstance();
        ForecastDepartment fd = null;
        
        try
        {
            setup.trackAdds();
            setup.add(f);
            
            // The expected sort key is whatever StringHelper.makeSortKey gives for "Test 1" with a
            // limit of 99.
            fd = ForecastDepartment.create(f.getForecastID(), "Test 1");
            assertEquals("Name sort key", StringHelper.makeSortKey(
                    "Test 1", 99),
                    fd.getNameSortKey());
        }
        finally
        {
            EJBHelper.removeNoThrow(fd);
            setup.removeAdds();
        }
    }

    public void testSortKey() throws Exception {
        TestForecast f = TestForecast.getInstance();
        ForecastDepartment fd = null;
        ForecastDepartment fd2 = null;

        try
        {
            setup.trackAdds();
            setup.add(f);

            // "joe" is expected to give the sort key JOE, and the name "Undefined" is expected to
            // give an empty sort key.
            fd = ForecastDepartment.create(f.getForecastID(), "joe");
            fd2 = ForecastDepartment.create(f.getForecastID(), "Undefined");
            assertEquals("JOE", fd.getNameSortKey());
            assertEquals("", fd2.getNameSortKey());
        }
        finally
        {
            EJBHelper.removeNoThrow(fd);
            setup.removeAdds();
        }
    }

   /**
     * The name is expected to be truncated to 50 chars.
     */
    public void testNameTruncation() throws Exception {
        TestForecast f = TestForecast.getInstance();
        ForecastDepartment fd = null;

        try
        {
            setup.trackAdds();
            setup.add(f);
            
            // A 2000-character random name must come back exactly 50 characters long.
            fd = ForecastDepartment.create(f.getForecastID(), RandomHelper.getChars(2000));
            assertEquals("Name length", 50, fd.getName().length());
        }
        finally
        {
            EJBHelper.removeNoThrow(fd);
            setup.removeAdds();
        }
    }

    public void testFindByForecastID() throws Exception {
        TestForecast f = TestForecast.getInstance();
        ForecastDepartment fd = null;
        
        try
        {
            setup.trackAdds();
            setup.add(f);

            // The new forecast starts with no departments, so the finder returns zero, and after
            // one create it returns one.
            Collection c = ForecastDepartment.findDepartmentsForForecast(f.getForecastID());
            assertEquals(0, c.size());

            fd = ForecastDepartment.create(f.getForecastID(), "Test2");
            
            c = ForecastDepartment.findDepartmentsForForecast(f.getForecastID());
            assertEquals(1, c.size());
        }
        finally
        {
            EJBHelper.removeNoThrow(fd);
            setup.removeAdds();
        }
    }

    public static void main(String[] args) throws Exception {
        String testCaseName[] = { ForecastDepartmentTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    private static EntityTestSetup setup = null;

    public final static String TEST_ALL_TEST_TYPE = "UNIT";

    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();

        // newSuite is never null and starts empty, so getSpecificTestMethods always supplies the
        // tests before they are wrapped in EntityTestSetup.
        if ((testType != null) || (newSuite == null)
                || (newSuite.countTestCases() < 1)) {
            newSuite = getSpecificTestMethods(ForecastDepartmentTest.class);
        }

        setup = new EntityTestSetup(newSuite);
        return setup;
    }

}
