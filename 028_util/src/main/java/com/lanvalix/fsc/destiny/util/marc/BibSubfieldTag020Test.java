package com.lanvalix.fsc.destiny.util.marc;

import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

/**ISBN Control Number
 * */
public class BibSubfieldTag020Test
        extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /** Constructor with name
     * @param name the method to test
     */    
    public BibSubfieldTag020Test(String name)
    {
        super(name);
    }
    
    /**implementation tests for the creation of the subfield tag. */
    public void testImplementation() throws Exception
    {
        BibMarc marc = new BibMarc();
        // Tag 020 with blank indicators; the ISBN goes in subfield a.
        SubfieldTag tag = marc.createSubfieldTag(20, ' ',' ', new Subfield('a', "0937175595"));

        // Unlike tag 010, the sort key gets no leading spaces.
        assertEquals("0937175595", tag.getSortable());
        assertEquals("0937175595", tag.getDisplayable());

        tag = marc.createSubfieldTag(20, ' ',' ', new Subfield('a', "0-937175-59-5"));

        // Hyphens are removed for sorting only: "0-937175-59-5" sorts as "0937175595" and displays
        // unchanged.
        assertEquals("0937175595", tag.getSortable());
        assertEquals("0-937175-59-5", tag.getDisplayable());

        // Each heading list has exactly one entry, matching the single subfield a.
        java.util.List headingList = tag.getHeadingSortKey();
        assertEquals(1, headingList.size());
        assertEquals("0937175595", headingList.get(0).toString());
        headingList = tag.getHeadingDisplayable();
        assertEquals(1, headingList.size());
        assertEquals("0-937175-59-5", headingList.get(0).toString());
    }

    /** suite
     * @return junit.framework.Test  as the containing list of test cases
     */
    public static junit.framework.Test suite()
    {
        String testType = System.getProperty("test_type");

        junit.framework.TestSuite newSuite = new junit.framework.TestSuite();

        // The new TestSuite is empty, so this branch always runs.
        if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1))
        {
            newSuite = DestinyTestCase.getSpecificTestMethods(BibSubfieldTag020Test.class);
        }

        return newSuite;
    }


    
    /** Runs the test case.
     * @param args as command line arguments.
     */
    public static void main(String[] args)
    {
        String[] testCaseName = { BibSubfieldTag020Test.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }
}
