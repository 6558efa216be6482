/*
 * Tests BibFixedTag's conversion between fixed MARC fields and tag data on a fresh BibMarc. The
 * default fields must pass validation and rebuild a known string, while an over-filled field must
 * fail with exactly one message.
 */
package com.lanvalix.fsc.destiny.util.marc;

import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

public class BibFixedTagTest extends DestinyTestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    public BibFixedTagTest(String name) {
        super(name);
    }
    
    
// CHECKSTYLE:OFF     
    class TestStruct {
        int bibType;
        String template;
        
        TestStruct(int bibType, String template) {
            this.bibType = bibType;
            this.template = template;
        }
    }
// CHECKSTYLE:ON    
    
    public void testGetFixedMarcFieldsNoProblems() throws Exception {

        BibMarc marc = new BibMarc();
        BibFixedTag tag = (BibFixedTag) marc.createFixedTag(6);
        List fields = tag.getFixedMarcFields();
        assertNotNull(fields);
        assertTrue("Should have no validation errors",tag.setTagDataFromFields(fields));
        // The default fields of fixed tag 6, written back without changes, must produce exactly
        // this string, spaces included.
        assertEquals("a           000 0 ",tag.getTagData());
    }
    
    public void testGetFixedMarcFieldsWithProblems() throws Exception {
        BibMarc marc = new BibMarc();
        BibFixedTag tag = (BibFixedTag) marc.createFixedTag(6);
        List fields = tag.getFixedMarcFields();
        assertNotNull(fields);
        
        // The field at index 1 is the one whose message names Illustrations. Setting five
        // characters exceeds the limit of four given in that message, so setTagDataFromFields
        // returns false and records one error.
        FixedMarcField field = (FixedMarcField) fields.get(1);
        field.setValue("abcde");
        assertEquals("Should have one validation error",false,tag.setTagDataFromFields(fields));
        assertEquals("Should have one validation error",1,tag.getErrorMessages().size());
        assertEquals("Too many checkboxes selected for field: Illustrations (up to 4)",(Object) tag.getErrorMessages().get(0));
        
    }
    
    public static void main(String[] args) {
        String[] testCaseName = { BibFixedTagTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }
    
    public static Test suite()
    {
        
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // An empty TestSuite counts zero cases, so getSpecificTestMethods always supplies the
        // suite.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
        {
            newSuite = getSpecificTestMethods(BibFixedTagTest.class);
        }
        
        // Returned directly, without the UtilTestSetup wrapper the other suites here use.
        return newSuite;
        
    }

}
