/*
 * Tests BibMarc's e-book check on records built in memory. Each record gets a blank character
 * coding scheme, a material type and a 245 title, and the check is then flipped by adding 856 tags
 * or changing the material type. isLanvalixEBook is asserted after each change, so within a block
 * one record is reused across several asserts.
 */
package com.lanvalix.fsc.destiny.util.marc;

import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

/**
 * Unit tests for the Lanvalix eBook detection of the BibMarc object.
 */
public class BibMarcDPOTest extends DestinyTestCase {

    public static final Logger logger = Logger.getLogger(BibMarcDPOTest.class);

    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    public static final String TEST_ENCODING = "ASCII7";

    /**
     * Holds the UtilTestSetup built by suite; it is reassigned each time suite runs.
     */
    private static UtilTestSetup setup = null;

    /**
     * Constructor
     * 
     * @param name
     */
    public BibMarcDPOTest(String name) {
        super(name);
    }

    /**
     * @see com.lanvalix.fsc.test.DestinyTestCase#setUp()
     */
    protected void setUp() throws Exception {
        super.setUp();
    }

    /**
     * @see com.lanvalix.fsc.test.DestinyTestCase#tearDown()
     */
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * isLanvalixEBook needs both the ebook material type and an 856 whose subfield u holds the
     * expected host. Removing either one makes it false.
     */
    public void testIsLanvalixEBook() throws Exception {
        try {

            List subfields = new ArrayList();
            BibMarc record = new BibMarc();
            // Coding scheme and material type are set before any tag is added. In these asserts
            // material type 4 is the e-book case and 3 is not.
            record.setCharacterCodingScheme(' ');
            record.setMaterialType(4);
            record.addTag(record.createSubfieldTag(245, '0', '0', new Subfield('a', "Test Lanvalix Ebook")));
            // With only the 245 title present, the check must be false.
            assertTrue("not a valid Lanvalix EBook yet cause 856 doesn't have string", !record.isLanvalixEBook());
            subfields.add(new Subfield('u',".lanvalixEBooks.com/"));
            // The list holding one u subfield is passed to createSubfieldTag, and adding that 856
            // makes the check true.
            record.addTag(record.createSubfieldTag(856, ' ', ' ', subfields));
            assertTrue("should always be a Lanvalix eBook", record.isLanvalixEBook());
            
            // Changing the material type after the tags exist turns the result false again. The
            // check therefore follows the current material type, not the value set when the tags
            // were made.
            record.setMaterialType(3);
            assertTrue("not a valid Lanvalix EBook cause not an ebook maeterial", !record.isLanvalixEBook());
            
            // The second block repeats the first on a new record and a new subfield list, so its
            // asserts do not depend on state left by the first.
            subfields = new ArrayList();
            record = new BibMarc();
            record.setCharacterCodingScheme(' ');
            record.setMaterialType(4);
            record.addTag(record.createSubfieldTag(245, '0', '0', new Subfield('a', "Test Lanvalix Ebook")));
            assertTrue("not a valid Lanvalix EBook yet cause 856 doesn't have string", !record.isLanvalixEBook());
            subfields.add(new Subfield('u',".lanvalixEBooks.com/"));
            record.addTag(record.createSubfieldTag(856, ' ', ' ', subfields));
            assertTrue("not a valid Lanvalix EBook", record.isLanvalixEBook());
            record.setMaterialType(3);
            assertTrue("not a valid Lanvalix EBook cause not an ebook", !record.isLanvalixEBook());
            
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Builds a record with two 856 tags whose u subfields hold different URLs. The check is
     * expected to be true with both present.
     */
    public void testIsLanvalixEBookMulti() throws Exception {

        try {

            List subfields = new ArrayList();
            BibMarc record = new BibMarc();
            record.setCharacterCodingScheme(' ');
            record.setMaterialType(4);
            record.addTag(record.createSubfieldTag(245, '0', '0', new Subfield('a', "Test Lanvalix Ebook")));
            subfields.add(new Subfield('u', "http://www.follettsdfEBooks.com/farts"));
            record.addTag(record.createSubfieldTag(856, ' ', ' ', subfields));
            // A new list is built so the second 856 gets only its own u subfield.
            subfields = new ArrayList();
            subfields.add(new Subfield('u', "http://www.follettebooks.com/farts"));
            record.addTag(record.createSubfieldTag(856, ' ', ' ', subfields));
            assertTrue("should always be a Lanvalix eBook", record.isLanvalixEBook());
            
            // Repeats the same two-856 setup on a fresh record and expects the same true result.
            subfields = new ArrayList();
            record = new BibMarc();
            record.setCharacterCodingScheme(' ');
            record.setMaterialType(4);
            record.addTag(record.createSubfieldTag(245, '0', '0', new Subfield('a', "Test Lanvalix Ebook")));
            subfields.add(new Subfield('u', "http://www.follettsdfEBooks.com/farts"));
            record.addTag(record.createSubfieldTag(856, ' ', ' ', subfields));
            subfields = new ArrayList();
            subfields.add(new Subfield('u', "http://www.follettebooks.com/farts"));
            record.addTag(record.createSubfieldTag(856, ' ', ' ', subfields));
            
            assertTrue("not a valid Lanvalix EBook", record.isLanvalixEBook());
                        
        } catch (Throwable e) {
            throw e;
        }
    }
    
    /**
     * Configures logging before handing the class name to DestinyTestRunner, which runs this
     * suite.
     */
    public static void main(String[] args) {
        DestinyConfigurator.configure();
        String[] testCaseName = { BibMarcDPOTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite() {

        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // An empty TestSuite counts zero cases, so getSpecificTestMethods always supplies the
        // suite.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = getSpecificTestMethods(BibMarcDPOTest.class);
        }

        // The suite is wrapped in a UtilTestSetup and kept in the static field before being
        // returned.
        setup = new UtilTestSetup(newSuite);
        return setup;

    }
    
    

}
