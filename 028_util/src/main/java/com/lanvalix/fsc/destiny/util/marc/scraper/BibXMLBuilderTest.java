package com.lanvalix.fsc.destiny.util.marc.scraper;

import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Object that can be tested as a whole
 */
public final class BibXMLBuilderTest extends DestinyTestCase {

    // All the unit test cases

    public final static String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Constructor for the BibXMLBuilderTest object
     * 
     * @param name
     */
    public BibXMLBuilderTest(String name) {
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
        String expected = "<?xml version=\"1.0\" encoding=\"ISO_8859-1\"?>\r\n<TESTING>\r\n</TESTING>\r\n";
        // Without setEncoding the declaration names ISO_8859-1, and every line ends in CRLF; a
        // builder with no params or entries still writes the opening and closing root tags.
        BibXMLBuilder xml = new BibXMLBuilder("TESTING");

        // exercise and verify
        assertEquals(expected, xml.toString());

        // setup
        expected = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<TESTING>\r\n</TESTING>\r\n";
        xml = new BibXMLBuilder("TESTING");
        // setEncoding changes only the encoding attribute of the declaration; the rest of the
        // output matches the default case above.
        xml.setEncoding("UTF-8");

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
        String expected = "<?xml version=\"1.0\" encoding=\"ISO_8859-1\"?>\r\n<TESTING>\r\n<BOBO><![CDATA[FRED]]></BOBO>\r\n";
        BibXMLBuilder xml = new BibXMLBuilder("TESTING");
        // Params are written as CDATA elements right after the root opening tag, so they belong to
        // the header.
        xml.setParam("BOBO", "FRED");

        // exercise and verify
        xml.createEntry("INTERNAL");
        // The header stops after the params; the entry made by createEntry does not appear in it.
        assertEquals(expected, xml.getXMLHeader());

        // setup
        expected = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<TESTING>\r\n<BOBO><![CDATA[FRED]]></BOBO>\r\n";
        xml = new BibXMLBuilder("TESTING");
        xml.setEncoding("UTF-8");
        xml.setParam("BOBO", "FRED");

        // exercise and verify
        xml.createEntry("INTERNAL");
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
        BibXMLBuilder xml = new BibXMLBuilder("TESTING");
        // The footer is only the closing root tag, whatever entries were created before it.
        xml.createEntry("INTERNAL");

        // exercise and verify
        assertEquals(expected, xml.getXMLFooter());

    }

    /**
     * main method
     * 
     * @param args
     */
    public static void main(String[] args) {
        DestinyConfigurator.configure();

        String[] testCaseName = { BibXMLBuilderTest.class.getName()};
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
        // still empty; a new suite holds no tests, so that path is taken here. The cast fails if
        // that call returns anything but a TestSuite.
        if ((testType != null || newSuite == null || newSuite.countTestCases() < 1)) {
            newSuite = getSpecificTestMethods(BibXMLBuilderTest.class);
        }

        return newSuite;
    }
}
