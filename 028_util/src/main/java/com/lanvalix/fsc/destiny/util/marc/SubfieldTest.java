/*
 * Unit tests for the two Subfield methods that read a site marker from a subfield's text. One
 * parses a numeric site ID out of Destiny(n), and the other returns the text inside
 * DestinyShortSiteName(...). Each test walks a series of well-formed and malformed values and
 * checks which ones give null.
 */
package com.lanvalix.fsc.destiny.util.marc;

import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public class SubfieldTest extends DestinyTestCase {
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    
    public SubfieldTest(String name) {
        super(name);
    }

    protected void setUp() throws Exception {
        super.setUp();
    }

    protected void tearDown() throws Exception {
        super.tearDown();
    }

    public void testGetSiteSpecificSiteID() throws Exception {
        Subfield subfield = new Subfield('a', "");
        assertNull(subfield.getSiteSpecificSiteID());
        
        subfield = new Subfield('5', "");
        assertNull(subfield.getSiteSpecificSiteID());
        
        // Only code 5 counts, and the ID must be digits inside Destiny(...). Letters, empty
        // parentheses, a missing bracket, text after the closing bracket or the upper-case DESTINY
        // prefix all give null.
        subfield = new Subfield('5', "Destiny(1a5)");
        assertNull(subfield.getSiteSpecificSiteID());
        
        subfield = new Subfield('z', "Destiny(107)");
        assertNull(subfield.getSiteSpecificSiteID());
        
        subfield = new Subfield('5', "Destiny()");
        assertNull(subfield.getSiteSpecificSiteID());
        
        subfield = new Subfield('5', "Destiny107)");
        assertNull(subfield.getSiteSpecificSiteID());
        
        subfield = new Subfield('5', "Destiny(107");
        assertNull(subfield.getSiteSpecificSiteID());
        
        subfield = new Subfield('5', "Destiny(107)x");
        assertNull(subfield.getSiteSpecificSiteID());
        
        // The well-formed Destiny(107) yields a number whose longValue is 107; a trailing space
        // after the bracket is still accepted, unlike the trailing x above.
        subfield = new Subfield('5', "Destiny(107)");
        assertNotNull(subfield.getSiteSpecificSiteID());
        assertEquals(107, subfield.getSiteSpecificSiteID().longValue());
        
        subfield = new Subfield('5', "DESTINY(107)");
        assertNull(subfield.getSiteSpecificSiteID());
        
        subfield = new Subfield('5', "Destiny(107) ");
        assertNotNull(subfield.getSiteSpecificSiteID());
        assertEquals(107, subfield.getSiteSpecificSiteID().longValue());
    }
    
    public void testGetSiteSpecificSiteShortName() throws Exception {
        Subfield subfield = new Subfield('a', "");
        assertNull(subfield.getSiteSpecificSiteShortName());
        
        subfield = new Subfield('5', "");
        assertNull(subfield.getSiteSpecificSiteShortName());
        
        // Unlike the site ID, the short name is not limited to digits, so 1a5 is returned here
        // although it gives null in the ID test.
        subfield = new Subfield('5', "DestinyShortSiteName(1a5)");
        assertEquals("1a5", subfield.getSiteSpecificSiteShortName());
        
        // Code z and empty parentheses both give null, as they do in the ID test.
        subfield = new Subfield('z', "DestinyShortSiteName(107)");
        assertNull(subfield.getSiteSpecificSiteShortName());
        
        subfield = new Subfield('5', "DestinyShortSiteName()");
        assertNull(subfield.getSiteSpecificSiteShortName());
        
        // The text inside the parentheses comes back as written, with its inner space kept, as WIS
        // ACAD shows; a trailing space after the bracket is dropped, so JHS is returned.
        subfield = new Subfield('5', "DestinyShortSiteName(WIS ACAD)");
        assertNotNull(subfield.getSiteSpecificSiteShortName());
        assertEquals("WIS ACAD", subfield.getSiteSpecificSiteShortName());
        
        subfield = new Subfield('5', "DestinyShortSiteName(JHS) ");
        assertNotNull(subfield.getSiteSpecificSiteShortName());
        assertEquals("JHS", subfield.getSiteSpecificSiteShortName());
    }
    
    public static void main(String[] args) {
        DestinyConfigurator.configure();
        String[] testCaseName = { SubfieldTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();

        // A fresh TestSuite counts zero tests, so getSpecificTestMethods always supplies the
        // returned suite.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = getSpecificTestMethods(SubfieldTest.class);
        }
        return newSuite;
    }
}
