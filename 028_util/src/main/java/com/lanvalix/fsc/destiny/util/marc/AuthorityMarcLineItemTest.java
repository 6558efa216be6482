/*
 * Unit tests for AuthorityMarcLineItem that check row-type labels, per-index values, equality
 * against MARC subfield tags, and the conversion back to a tag. Most tests build a fresh
 * AuthorityMarc, make a tag through createSubfieldTag, fill a line item by index with setValue,
 * and then compare the two. The index given to setValue lines up with the order of subfield codes
 * for the tag, as the switch in testEqualsAllSubfields spells out. main sets up logging before it
 * hands the class to DestinyTestRunner, and suite() collects the test methods through
 * getSpecificTestMethods.
 */
package com.lanvalix.fsc.destiny.util.marc;

import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AuthorityMarcLineItemTest
    extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    public AuthorityMarcLineItemTest(String s)
    {
        super(s);
    }

    @Override
    protected void setUp()
        throws Exception
    {
        super.setUp();
    }

    @Override
    protected void tearDown()
        throws Exception
    {
        super.tearDown();
    }

    public void testGetAndSetDataRowType()
        throws Exception
    {
        // The label read back at index 0 comes from the data row type stored at that same index,
        // shown as the spaced display text.
        AuthorityMarcLineItem.DataRowType TEST_VALUE = AuthorityMarcLineItem.DataRowType.ChronologicalTerm;

        AuthorityMarcLineItem item = new AuthorityMarcLineItem();
        item.setDataRowType(0, TEST_VALUE);
        assertEquals("Chronological Term", item.getLabel(0));
    }

    public void testGetAndSetValue()
        throws Exception
    {
        String TEST_VALUE = "HOWK!!!";

        AuthorityMarcLineItem item = new AuthorityMarcLineItem();
        item.setValue(0, TEST_VALUE);
        assertEquals(TEST_VALUE, item.getValue(0));
    }

    /**
     * A line item built from a tag but given a different type must not equal that tag; equality depends on more than
     * the tag number.
     * 
     * @throws Exception
     */
    public void testSameTagIDDifferentTagNumberIsNotEqual()
        throws Exception
    {
        AuthorityMarc marc = new AuthorityMarc();
        // The cast is needed because this line item constructor takes an AuthoritySubfieldTag, and
        // the tag gets subfield a set to "Test".
        AuthoritySubfieldTag tag = (AuthoritySubfieldTag) marc.createSubfieldTag(400, ' ', ' ', 'a', "Test");

        AuthorityMarcLineItem item = new AuthorityMarcLineItem(tag);
        // Changing the type after building from the tag is enough to break equality, even though
        // the tag number is unchanged.
        item.setType(2);

        assertTrue("AuthorityMarcLineItem should not equal the subfield tag", !item.equals(tag));
    }

    /**
     * Test the equals method for each authority type, 100, 110, etc. After setValue() one of the subfields with an empty string we verify that they are
     * not equal. 
     * 
     * @throws Exception
     */
    public void testEqualsAllSubfields()
        throws Exception
    {
        int[] TEST_TAGS = {100, 110, 111, 130, 148, 150, 151, 155};

        for (int x = 0; x < TEST_TAGS.length; x++)
        {
            int tagNum = TEST_TAGS[x];
            String subfields = null;

            // Each string lists the subfield codes in index order. For 111, "adc" maps index 0 to
            // a, index 1 to d and index 2 to c.
            switch (tagNum)
            {
                case 100:
                    subfields = "ad";
                    break;
                case 110:
                    subfields = "ab";
                    break;
                case 111:
                    subfields = "adc";
                    break;
                case 130:
                case 148:
                case 150:
                case 151:
                case 155:
                    subfields = "a";
                    break;
                default:
                    subfields = "?";
            }

            AuthorityMarc marc = new AuthorityMarc();
            AuthorityMarcLineItem item = new AuthorityMarcLineItem();
            SubfieldTag tag = marc.createSubfieldTag(tagNum, ' ', ' ');
            for (int index = 0; index < subfields.length(); index++)
            {
            	tag.addSubfield(new Subfield(subfields.charAt(index), "Sub " + subfields.charAt(index)));
            	// Each index is left blank while the tag gets a non-empty "Sub x" value, so every
            	// code present on the tag mismatches.
            	item.setValue(index, "");
            }
            assertTrue("VO should not equal the tag (missing subfield)" + tagNum, !item.equals(tag));

            // Now we set the subfields on the line item
            for (int index = 0; index < subfields.length(); index++)
            	item.setValue(index, "Sub " + subfields.charAt(index));

            // After every tracked index holds the same text as the tag, the two compare equal.
            assertTrue("VO should equal the tag", item.equals(tag));

            // A subfield the line item doesn't track
            tag.addSubfield(new Subfield('q', "King"));
            // Equality checks only the codes the line item tracks for this tag, so the extra q
            // subfield does not matter.
            assertTrue("VO should still equal the tag (ignore subfields we don't care about)", item.equals(tag));
        }
    }

    public void testEquals()
        throws Exception
    {
        AuthorityMarc marc = new AuthorityMarc();
        // For tag 100, index 0 pairs with subfield a and index 1 pairs with subfield d.
        SubfieldTag tag = marc.createSubfieldTag(100, ' ', ' ', 'a', "Dan");
        tag.addSubfield(new Subfield('d', "1979 - "));

        AuthorityMarcLineItem item = new AuthorityMarcLineItem();
        item.setValue(0, "Dan");
        item.setValue(1, "");
        assertTrue("VO should not equal the tag (missing _d)", !item.equals(tag));

        item.setValue(1, "1979 - ");
        assertTrue("VO should equal the tag", item.equals(tag));

        // A subfield the line item doesn't track
        tag.addSubfield(new Subfield('q', "King"));
        assertTrue("VO should still equal the tag (ignore subfields we don't care about)", item.equals(tag));
    }

    /**
     * A subfield left blank in the VO need not be on the 100 tag for the LineItem and the tag to be equal.
     * @throws Exception
     */
    public void testEqualsMissingSubfield()
        throws Exception
    {
        AuthorityMarc marc = new AuthorityMarc();
        SubfieldTag tag = marc.createSubfieldTag(100, ' ', ' ', 'a', "Dan");

        AuthorityMarcLineItem item = new AuthorityMarcLineItem();
        item.setValue(0, "Dan");
        item.setValue(1, "");
        // A blank value at index 1 matches a tag that has no d subfield at all, so these compare
        // equal.
        assertTrue("VO should not equal the tag (missing _d)", item.equals(tag));

        item.setValue(1, "1979 - ");
        // A non-blank value at index 1 with no d on the tag makes them unequal.
        assertTrue("VO should not equal the tag", !item.equals(tag));
    }

    /**
     * We should make sure that when calling AuthorityMarcLineItem.toSubfieldTag() that we don't add an empty subfield.
     * 
     * @throws Exception
     */
    public void testToSubfieldTagDoesntAddEmptySubfield()
        throws Exception
    {
        // Each heading tag appears together with its 4xx and 5xx forms, 24 tags in all.
        int[] TAG_TEST = {100, 400, 500, 110, 410, 510, 111, 411, 511, 130, 430, 530, 148, 448, 548, 150, 450, 550, 151, 451, 551, 155, 455, 555};
        char[] TAG_INDICATOR1 = {'1', '1', '1', '2', '2', '2', '2', '2', '2'};
        // There is one second indicator per tag. For example, index 9 (tag 130) gets '0'.
        char[] TAG_INDICATOR2 = {' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', '0', '0', '0', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', '0'};

        for (int index = 0; index < TAG_TEST.length; index++)
        {
            AuthorityMarc marc = new AuthorityMarc();
            char ind1 = ' ';
            char ind2 = TAG_INDICATOR2[index];

            if (index < TAG_INDICATOR1.length)
                ind1 = TAG_INDICATOR1[index];

            SubfieldTag tag = marc.createSubfieldTag(TAG_TEST[index], ind1, ind2, 'a', "Dan");

            AuthorityMarcLineItem item = new AuthorityMarcLineItem();
            item.setValue(0, "Dan");
            item.setValue(1, "");
            item.setValue(2, "");

            // The string forms match only if toSubfieldTag leaves out the blank values at indexes
            // 1 and 2 and produces these same indicators from the tag number alone.
            assertEquals("Tag number: " + TAG_TEST[index], tag.toString(), item.toSubfieldTag(TAG_TEST[index]).toString());
        }
    }

    public static void main(String args[])
    {
        // Logging is configured before the runner starts, so the tests run with it in place.
        DestinyConfigurator.configure();

        String testCaseName[] = {AuthorityMarcLineItemTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite()
    {
        // This reads the test_type system property, which may be null.
        String testType = System.getProperty("test_type");

        TestSuite newSuite = new TestSuite();

        // A newly made TestSuite holds no tests, so the count check is true and
        // getSpecificTestMethods supplies the suite.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
            newSuite = getSpecificTestMethods(AuthorityMarcLineItemTest.class);

        return newSuite;
    }
}
