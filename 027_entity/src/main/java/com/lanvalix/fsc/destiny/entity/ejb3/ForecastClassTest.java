/*
 * Tests the ForecastClass entity against a TestForecast fixture. The tests cover the sort key made
 * from the name, cutting long names to 50 characters, finding classes by department, and checking
 * that removing a forecast makes its department, class and section unfindable. Each test registers
 * the fixture with the shared setup between trackAdds and removeAdds, creates any class under the
 * fixture's first department, and removes that class in its finally block before removeAdds runs.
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

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class ForecastClassTest extends DestinyTestCase {

    public ForecastClassTest(String name) {
        super(name);
    }

    public void setUp() throws Exception {
        super.setUp();
    }

    public void tearDown() throws Exception {
        super.tearDown();
    }

    public void testCreate() throws Exception {
        TestForecast f = TestForecast.getInstance(1);
        ForecastClass fc = null;

        try
        {
            setup.trackAdds();
            setup.add(f);
            
            // The expected sort key is whatever StringHelper.makeSortKey gives for the same name
            // with a limit of 99.
            fc = ForecastClass.create(f.getForecastID(), f.dept[0].getDepartmentID(), "Test 1");
            assertEquals("Name sort key", StringHelper.makeSortKey(
                    "Test 1", 99),
                    fc.getNameSortKey());
        }
        finally
        {
            EJBHelper.removeNoThrow(fc);
            setup.removeAdds();
        }
    }

    /**
     * The name is expected to be truncated to 50 chars.
     */
    public void testNameTruncation() throws Exception {
        TestForecast f = TestForecast.getInstance(1);
        ForecastClass fc = null;

        try
        {
            setup.trackAdds();
            setup.add(f);
            
            // A 2000-character random name must come back exactly 50 characters long.
            fc = ForecastClass.create(f.getForecastID(), f.dept[0].getDepartmentID(),
                    RandomHelper.getChars(2000));
            assertEquals("Name length", 50, fc.getName().length());
        }
        finally
        {
            EJBHelper.removeNoThrow(fc);
            setup.removeAdds();
        }
    }

    public void testFindByDepartmentID() throws Exception {
        TestForecast f = TestForecast.getInstance(1);
        ForecastClass fc = null;

        try
        {
            setup.trackAdds();
            setup.add(f);
            
            // The fixture's first department has no classes yet, so the finder returns an empty
            // collection, and after one create it returns one.
            Collection c = ForecastClass.findClassesForDepartment(f.dept[0].getDepartmentID());
            assertEquals(0, c.size());
            
            fc = ForecastClass.create(f.getForecastID(), f.dept[0].getDepartmentID(), "Test 1");
            
            c = ForecastClass.findClassesForDepartment(f.dept[0].getDepartmentID());
            assertEquals(1, c.size());
        }
        finally
        {
            EJBHelper.removeNoThrow(fc);
            setup.removeAdds();
        }
    }
    
    public void testRemoveFlushesCache() throws Exception {
        // This form of the fixture is used so that dept[0].classes[0].sections[0] exists for the
        // lookups below.
        TestForecast tf = TestForecast.getInstance(1, new int[] {1}, new int[][]{{1}});

        try
        {
            setup.trackAdds();
            setup.add(tf);
            
            // prime the cache
            ForecastDepartment.findByPrimaryKey(tf.dept[0].getDepartmentID());
            ForecastClass.findByPrimaryKey(tf.dept[0].classes[0].getClassID());
            ForecastSection.findByPrimaryKey(tf.dept[0].classes[0].sections[0].getSectionID());

            // removing the forecast must make its departments, classes and sections unfindable
            Forecast.findByPrimaryKey(tf.getForecastID()).remove();

            try {
                // After the remove, each of the four lookups must throw FinderException; fail runs
                // if an entity can still be found.
                Forecast.findByPrimaryKey(tf.getForecastID());
                fail("Exception expected");
            } catch(FinderException fex) {}

            try {
                ForecastDepartment.findByPrimaryKey(tf.dept[0].getDepartmentID());
                fail("Exception expected");
            } catch(FinderException fex) {}

            try {
                ForecastClass.findByPrimaryKey(tf.dept[0].classes[0].getClassID());
                fail("Exception expected");
            } catch(FinderException fex) {}

            try {
                ForecastSection.findByPrimaryKey(tf.dept[0].classes[0].sections[0].getSectionID());
                fail("Exception expected");
            } catch(FinderException fex) {}
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    public static void main(String[] args) throws Exception {
        String testCaseName[] = { ForecastClassTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    private static EntityTestSetup setup = null;

    public final static String TEST_ALL_TEST_TYPE = "UNIT";

    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();

        // A TestSuite made with new is never null and starts empty, so getSpecificTestMethods
        // always supplies the tests before they are wrapped in EntityTestSetup.
        if ((testType != null) || (newSuite == null)
                || (newSuite.countTestCases() < 1)) {
            newSuite = getSpecificTestMethods(ForecastClassTest.class);
        }

        setup = new EntityTestSetup(newSuite);
        return setup;
    }

}
