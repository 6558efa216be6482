/*
 * Runs this class's test methods inside an EntityTestSetup that suite() builds and stores in the
 * static setup field; main hands the class name to DestinyTestRunner. testIsUsingLegacySystem has
 * no body, so it passes whenever setUp and tearDown succeed.
 */
package com.lanvalix.fsc.destiny.entity.ejb;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class LanvalixEBookSpecsTest extends DestinyTestCase {
    
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    private static EntityTestSetup setup = null;
    
    public LanvalixEBookSpecsTest(String s){ super(s);}
    
    public void setUp() throws Exception{
        super.setUp();
    }
    
    public void tearDown() throws Exception{
        super.tearDown();
    }
    
    public void testIsUsingLegacySystem() throws Exception {
    }

    /**
     * Defer this method to the DestinyTestRunner.
     */
    public static void main(String[] args) throws Exception {
        String[] testCaseName = new String[] { LanvalixEBookSpecsTest.class
                .getName() };
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // The new suite is empty, so countTestCases() is 0 and this condition always holds. The
        // suite therefore always comes from getSpecificTestMethods, whether or not test_type is
        // set.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            // /CLOVER:OFF
            newSuite = getSpecificTestMethods(LanvalixEBookSpecsTest.class);
            // /CLOVER:ON
        }
        setup = new EntityTestSetup(newSuite);
        return setup;
    }
}
