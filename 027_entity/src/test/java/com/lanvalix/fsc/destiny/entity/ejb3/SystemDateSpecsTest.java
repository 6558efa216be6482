package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.util.EJBHelper;

import junit.framework.TestCase;

/**
 * The status of a loan period (Future, Current or Past) as the textbook screens show it.
 */
public class SystemDateSpecsTest extends TestCase {

    /** A period that has started and has no end date yet is current. */
    public void testStatusOfPeriodWithoutEndDate() throws Exception {
        SystemDateVO sdv = EJBHelper.getVO(SystemDateVO.class);
        sdv.setCheckOutStartDays(0);
        sdv.setStartDate(TimestampHelper.gimmeAWeekAgo());
        sdv.setEndDate(null);

        assertEquals("Current", SystemDateSpecs.getStatusDescription(sdv));
    }
}
