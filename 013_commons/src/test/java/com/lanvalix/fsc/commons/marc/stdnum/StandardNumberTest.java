package com.lanvalix.fsc.commons.marc.stdnum;

import junit.framework.TestCase;

/**
 * The standard numbers of MARC tags 010, 020 and 022 as the factory makes them.
 */
public class StandardNumberTest extends TestCase
{
    public void testIsbnOfTenAndThirteenDigitsMatch() {
        StandardNumber ten = StandardNumberFactory.create(20, "0-937175-59-5 (pbk.)");
        assertTrue(ten instanceof ISBN);
        assertEquals(0, ten.getErrNo());
        assertEquals("0937175595", ten.getSortable());
        assertEquals("9780937175590", ten.getSortableExtended());
        assertEquals(ten.getSortableExtended(), new ISBN("978-0-937175-59-0").getSortableExtended());
        assertEquals("189311502X", new ISBN("1-893115-02-x").getSortable());
    }

    public void testInvalidNumbersHaveAnErrorAndNoSearchForm() {
        ISBN badCheckDigit = new ISBN("0-937175-59-4");
        assertEquals(StandardNumber.ERR_CHECK_DIGIT, badCheckDigit.getErrNo());
        assertNull(badCheckDigit.getSortableExtended());
        assertEquals(StandardNumber.ERR_FORMAT, new ISBN("00001").getErrNo());
        assertEquals(StandardNumber.ERR_EMPTY, new ISSN(null).getErrNo());
    }

    public void testIssnAndLccnForms() {
        StandardNumber issn = StandardNumberFactory.create(22, "03785955");
        assertEquals("0378-5955", issn.getDisplayable());
        assertEquals(0, issn.getErrNo());

        StandardNumber lccn = StandardNumberFactory.create(10, " 99-2923 ");
        assertEquals("99002923", lccn.getSortableExtended());
        assertEquals("99-2923", lccn.getDisplayable());
        assertEquals("n78890351", new LCCN("n 78890351 /AC").getSortable());
    }
}
