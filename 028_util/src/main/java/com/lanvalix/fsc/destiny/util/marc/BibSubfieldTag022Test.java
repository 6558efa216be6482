/*
 * Checks that an ISSN in subfield a of tag 22, built through BibMarc.createSubfieldTag, yields a
 * normalized sort key while the display value keeps the input as typed, with or without a hyphen.
 */
package com.lanvalix.fsc.destiny.util.marc;

import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

/**ISSN Control Number
 * */
public class BibSubfieldTag022Test
        extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /** Constructor with name
     * @param name the method to test
     */    
    public BibSubfieldTag022Test(String name)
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

        // A new TestSuite counts zero tests, so getSpecificTestMethods supplies the suite here.
        if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1))
        {
            newSuite = DestinyTestCase.getSpecificTestMethods(BibSubfieldTag022Test.class);
        }

        return newSuite;
    }
    
    public void testImplementationWorks() throws Exception
    {
        BibMarc marc = new BibMarc();
        SubfieldTag tag = marc.createSubfieldTag(22, ' ',' ', new Subfield('a', "0046225x"));

        // The sort key uppercases the trailing x to X, while the display text keeps the lowercase
        // input.
        assertEquals("0046225X", tag.getSortable());
        assertEquals("0046225x", tag.getDisplayable());

        // With a hyphen, 0046-225x sorts as 0046225X, the same key as the unhyphenated form, so
        // both spellings order together; the display still shows the hyphen.
        tag = marc.createSubfieldTag(22, ' ',' ', new Subfield('a', "0046-225x"));

        assertEquals("0046225X", tag.getSortable());
        assertEquals("0046-225x", tag.getDisplayable());

        // The heading sort-key and heading-display lists each hold one entry, matching getSortable
        // and getDisplayable for the last tag.
        java.util.List headingList = tag.getHeadingSortKey();
        assertEquals(1, headingList.size());
        assertEquals("0046225X", headingList.get(0).toString());
        headingList = tag.getHeadingDisplayable();
        assertEquals(1, headingList.size());
        assertEquals("0046-225x", headingList.get(0).toString());
    }
    
 
    /** Runs the test case.
     * @param args as command line arguments.
     */
    public static void main(String[] args)
    {
        String[] testCaseName = { BibSubfieldTag022Test.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }
}
