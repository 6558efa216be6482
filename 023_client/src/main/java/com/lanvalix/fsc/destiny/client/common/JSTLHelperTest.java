/*
 * Checks that JSTLHelper.characterfy and unCharacterfy are inverses: each sample string, encoded
 * and then decoded, must equal the original, and null stays null in both directions. The samples
 * cover ordinary text, a lone space, the empty string, and RandomHelper alphabet characters
 * followed by non-ASCII symbols.
 */
package com.lanvalix.fsc.destiny.client.common;

import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public class JSTLHelperTest extends DestinyTestCase {

    public final static String TEST_ALL_TEST_TYPE = "UNIT";

    /***************************************************************************
     * Constructs a test case
     * 
     * @param name
     *            name of the test
     */
    public JSTLHelperTest(String name) {
        super(name);
    }

    /***************************************************************************
     * Set up method. Called before each test.
     */
    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    /***************************************************************************
     * Tear down method. Called after each test method.
     */
    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }
    
    public void testCharacterfy() throws Exception {
        final String[] TEST_CASES = {
                "Simple string wIth spaces.",
                " ",
                 "",
                 RandomHelper.getFullAlphabetChars(3) + "ýş£° © ® ¡¿"
        };
        for (int i=0; i<TEST_CASES.length; i++) {
            String byteString = JSTLHelper.characterfy(TEST_CASES[i]);
            // Only the round trip is asserted; the encoded form itself is never compared against a
            // literal.
            assertEquals(TEST_CASES[i], JSTLHelper.unCharacterfy(byteString));
        }
        
        assertNull(JSTLHelper.characterfy(null));
        assertNull(JSTLHelper.unCharacterfy(null));
    }
        
    public static void main(String[] args) {
        DestinyConfigurator.configure();
        String[] testCaseName = { JSTLHelperTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        
        // The new suite is empty, so countTestCases() < 1 always holds and the returned suite
        // always comes from getSpecificTestMethods.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            // if there is no testType setup this provides a _complete_ list of test cases
            newSuite = getSpecificTestMethods(JSTLHelperTest.class);
        }
        return newSuite;
    }

}
