package com.lanvalix.fsc.destiny.util.marc;

import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

/**LC Control Number
 * */
public class BibSubfieldTag010Test
        extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /** Constructor with name
     * @param name the method to test
     */    
    public BibSubfieldTag010Test(String name)
    {
        super(name);
    }

    /** suite
     * @return junit.framework.Test as the containing list of test cases
     */
    public static junit.framework.Test suite()
    {
        String testType = System.getProperty("test_type");

        junit.framework.TestSuite newSuite = new junit.framework.TestSuite();

        // The new TestSuite is empty, so this branch always runs.
        if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1))
        {
            newSuite = DestinyTestCase.getSpecificTestMethods(BibSubfieldTag010Test.class);
        }

        return newSuite;
    }

    
    /**  testImplementationWorks
     * @throws Exception as an exception thrown from the processing of this test case
     */
    public void testImplementationWorks() throws Exception
    {
        BibMarc marc = new BibMarc();
        // Tag 010 with both indicators blank and the control number in subfield a.
        SubfieldTag tag = marc.createSubfieldTag(
                          10, ' ',' ', new Subfield('a', "95156543"));

        // The sort key gains three leading spaces: "95156543" (8 characters) becomes an
        // 11-character key.
        assertEquals("   95156543", tag.getSortable());
        assertEquals("95156543", tag.getDisplayable());

        tag = marc.createSubfieldTag(
                          10, ' ',' ', new Subfield('a', "95-156543"));

        // The hyphen is dropped from the sort key only, so "95-156543" sorts like "95156543" but
        // displays as entered.
        assertEquals("   95156543", tag.getSortable());
        assertEquals("95-156543", tag.getDisplayable());

        // Each heading list holds one entry, equal to the sort key and display form checked above.
        java.util.List headingList = tag.getHeadingSortKey();
        assertEquals(1, headingList.size());
        assertEquals("   95156543", headingList.get(0).toString());
        headingList = tag.getHeadingDisplayable();
        assertEquals(1, headingList.size());
        assertEquals("95-156543", headingList.get(0).toString());
    }
    
    
    /** Runs the test case.
     * @param args as command line arguments.
     */
    public static void main(String[] args)
    {
        String[] testCaseName = { BibSubfieldTag010Test.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }
}
