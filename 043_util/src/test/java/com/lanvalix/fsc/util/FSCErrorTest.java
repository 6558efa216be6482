package com.lanvalix.fsc.util;

import junit.framework.TestCase;

/**
 * FSCError's XML form, written by toXML and read back through XML.getElementBody.
 */
public class FSCErrorTest extends TestCase
{
    public void testXmlRoundTrip()
    {
        FSCError err = new FSCError();
        assertEquals("<ERROR/>", err.toXML());
        err.add(FSCError.FSCERR_NOTFOUND, "no patron");
        err.add(FSCError.FSCERR_TIMEOUT, "slow");

        FSCError back = new FSCError();
        back.addByXML(err.toXML());
        assertEquals(2, back.getErrorCount());
        assertEquals(err.toXML(), back.toXML());
        assertEquals(FSCError.FSCERR_TIMEOUT, back.getLastErrorCode());
    }

    public void testBadCodeBecomesFailure()
    {
        FSCError back = new FSCError();
        back.addByXML("<ERROR><ERROR_CODE_0>x1</ERROR_CODE_0></ERROR>");
        assertEquals(FSCError.FSCERR_FAILURE, back.getLastErrorCode());
        assertEquals(1, back.getErrorCount());
    }
}
