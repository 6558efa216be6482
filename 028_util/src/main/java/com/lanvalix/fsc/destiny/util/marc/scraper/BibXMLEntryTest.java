package com.lanvalix.fsc.destiny.util.marc.scraper;

import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Object that can be tested as a whole
 */
public final class BibXMLEntryTest extends DestinyTestCase {

    // All the unit test cases

    public final static String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Constructor for the BibXMLEntryTest object
     * 
     * @param name
     */
    public BibXMLEntryTest(String name) {
        super(name);
    }

    /*
     * @see TestCase#setUp()
     */
    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    /*
     * @see TestCase#tearDown()
     */
    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * Test for toString method
     * 
     * @throws Exception
     */
    public void testToString() throws Exception {

        // setup
        String expected = "<TESTING Color=\"Green\">\r\n   <PARAM><![CDATA[5]]></PARAM>\r\n</TESTING>\r\n";
        BibXMLEntry xml = new BibXMLEntry();
        xml.setName("TESTING");
        xml.setParam("PARAM", "5");
        // Attributes go on the opening tag; each param becomes a child element indented three
        // spaces, with its value wrapped in CDATA.
        xml.setAttribute("Color", "Green");

        // exercise and verify
        assertEquals(expected, xml.toString());

    }

    /**
     * Test for toString method with HTML tags
     * 
     * @throws Exception
     */
    public void testToStringWithHTMLTags() throws Exception {

        // setup
        String expected = "<TESTING Color=\"Green\">\r\n   <PARAM><![CDATA[<b><u>Hi</u></b>]]></PARAM>\r\n</TESTING>\r\n";
        BibXMLEntry xml = new BibXMLEntry();
        xml.setName("TESTING");
        // Markup in a param value is kept as written inside CDATA, not escaped as entities.
        xml.setParam("PARAM", "<b><u>Hi</u></b>");
        xml.setAttribute("Color", "Green");

        // exercise and verify
        assertEquals(expected, xml.toString());

    }

    /**
     * Test for getXMLHeader method
     * 
     * @throws Exception
     */
    public void testGetXMLHeader() throws Exception {

        // setup
        String expected = "<TESTING Color=\"Green\">\r\n<PARAM><![CDATA[5]]></PARAM>\r\n";
        BibXMLEntry xml = new BibXMLEntry();
        xml.setName("TESTING");
        xml.setParam("PARAM", "5");
        // Unlike toString, the header writes params without the three-space indent.
        xml.setAttribute("Color", "Green");

        // exercise and verify
        assertEquals(expected, xml.getXMLHeader());

    }

    /**
     * Test for getXMLFooter method
     * 
     * @throws Exception
     */
    public void testGetXMLFooter() throws Exception {

        // setup
        String expected = "</TESTING>\r\n";
        BibXMLEntry xml = new BibXMLEntry();
        xml.setName("TESTING");
        xml.setParam("PARAM", "5");
        // The footer is only the closing tag; params and attributes do not change it.
        xml.setAttribute("Color", "Green");

        // exercise and verify
        assertEquals(expected, xml.getXMLFooter());

    }

    /**
     * Test for getXMLHeader and getXMLFooter methods when no params are
     * present: the header is a self-closing element and the footer is empty
     * 
     * @throws Exception
     */
    public void testGetXMLHeaderAndFooterNoParams() throws Exception {

        // setup
        String expected = "<TESTING Color=\"Green\" Shape=\"Square\"/>\r\n";
        BibXMLEntry xml = new BibXMLEntry();
        xml.setName("TESTING");
        xml.setAttribute("Color", "Green");
        // Attributes appear in the order they were set.
        xml.setAttribute("Shape", "Square");

        // exercise and verify
        assertEquals(expected, xml.getXMLHeader());
        // With no params the header closes the element itself, so the footer must stay empty or
        // the element would be closed twice.
        assertEquals("", xml.getXMLFooter());

    }

    // *******************************************************************
    // MAIN & SUITE

    /**
     * main method
     * 
     * @param args
     */
    public static void main(String[] args) {
        DestinyConfigurator.configure();

        String[] testCaseName = { BibXMLEntryTest.class.getName()};
        DestinyTestRunner.main(testCaseName);

    }

    /**
     * suite method
     * 
     * @return
     */
    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();

        // Tests come from getSpecificTestMethods when a test_type property is set or the suite is
        // still empty; a new suite holds no tests, so that path is taken here.
        if ((testType != null || newSuite == null || newSuite.countTestCases() < 1)) {
            newSuite = getSpecificTestMethods(BibXMLEntryTest.class);
        }

        return newSuite;
    }
}
