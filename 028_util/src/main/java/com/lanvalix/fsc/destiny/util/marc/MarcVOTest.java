/*
 * Unit tests for MarcVO's help lookup. One test pins the static collection of tag numbers that
 * have help. The other checks which help number a MarcVO reports for a tag it wraps, using
 * FixedTag and BibSubfieldTag objects built in place.
 */
package com.lanvalix.fsc.destiny.util.marc;

import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class MarcVOTest extends DestinyTestCase {
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    
    public MarcVOTest(String name) {
        super(name);
    }
    
    protected void setUp() throws Exception {
        super.setUp();
    }
    
    protected void tearDown() throws Exception {
        super.tearDown();
    }
    
    public void testHelpTagCollection() throws Exception {
        String[] valuesToTest = { "010","015","020","022","024","028","037","040","041","050","082","100","110","111","130","240","245","246","250","255","256","260","264","300","336","337","338","344","345","346","347","377","385","386","440","490","500","504","505","508","510","511","520","521","526","530","533","538","546","586","600","610","611","630","648","650","651","655","658","","700","710","711","730","740","753","800","810","811","830","856","883" };
        
        // Matching the size and then finding each listed number fixes the collection to exactly
        // this list, so adding or dropping a help tag in MarcVO means editing this array too.
        assertEquals("The available help tag list has an unexpected number of help tags",
                valuesToTest.length, MarcVO.availableHelpForTagNumber.size());
        
        for (String tagNumber : valuesToTest)
        {
            assertTrue("Tag Number: " + tagNumber + " was not found",
                    MarcVO.availableHelpForTagNumber.contains(tagNumber));
        }
    }

    public void testGetTagNumberForHelp() throws Exception {
        // Tag 8 has no help entry, so null is expected; tag 10 shows the number comes back as a
        // three-digit string with leading zeros, 10 giving "010".
        FixedTag tag = new FixedTag(8);
        MarcVO vo = new MarcVO(tag);
        assertNull("No help for 008 tag", vo.getTagNumberForHelp());

        tag = new FixedTag(10);
        vo = new MarcVO(tag);
        assertEquals("Should be help for 010 tag", "010", vo.getTagNumberForHelp());
        
        List subs = new ArrayList();
        subs.add(new Subfield('a', "Subjectx"));
        subs.add(new Subfield('2', "Sears"));
        subs.add(new Subfield('5', "Destiny(108)"));
        // A 690 subject tag with a Sears $2 and a $5 site marker, passed through the four-argument
        // constructor, checks that 69X numbers are converted rather than reported as 690, which is
        // absent from the help list.
        SubfieldTag tag690 = new BibSubfieldTag(690,0,0,' ' ,' ', subs);
        vo = new MarcVO(tag690, true, true, false);
        assertEquals("Help for 69X should be converted.", "", vo.getTagNumberForHelp());
    }
    
    public static void main(String[] args) {
        DestinyConfigurator.configure();
        String[] testCaseName = {MarcVOTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // A freshly built TestSuite counts zero tests, so this condition always holds and the
        // returned suite always comes from getSpecificTestMethods.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = getSpecificTestMethods(MarcVOTest.class);
        }
        return newSuite;
    }
}
