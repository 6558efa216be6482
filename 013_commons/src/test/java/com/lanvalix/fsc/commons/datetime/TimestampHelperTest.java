package com.lanvalix.fsc.commons.datetime;

import java.util.Calendar;
import java.util.GregorianCalendar;

import junit.framework.TestCase;

/**
 * Dates worked out from a given day.
 */
public class TimestampHelperTest extends TestCase
{
    public void testNextMondayFollowsTheGivenDay() {
        Calendar wednesday = new GregorianCalendar(2020, Calendar.JANUARY, 8, 10, 0);
        Calendar monday = new GregorianCalendar(2020, Calendar.JANUARY, 13, 23, 59, 59);
        assertEquals(monday.getTimeInMillis(), TimestampHelper.gimmeNextMonday(wednesday).getTime());
    }
}
