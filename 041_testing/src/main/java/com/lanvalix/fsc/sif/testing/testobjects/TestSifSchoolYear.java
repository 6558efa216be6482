package com.lanvalix.fsc.sif.testing.testobjects;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A set of timestamps around one school year. The constructor is private, so instances come only
 * from getInstance.
 */
public class TestSifSchoolYear implements Serializable {
    private Timestamp dateJustBeforeStartOfSchoolYear = null;
    private Timestamp dateAtStartOfSchoolYear = null;
    private Timestamp dateJustAfterStartOfSchoolYear = null;
    private Timestamp dateJustBeforeEndOfSchoolYear = null;
    private Timestamp dateAtEndOfSchoolYear = null;
    private Timestamp dateJustAfterEndOfSchoolYear = null;
    
    private Integer schoolYear = null;

    private TestSifSchoolYear() {
    }

    /**
     * Creates a TestSifSchoolYear starting 6 months in the past
     * and ending 5 months in the future.
     *
     * @return a TestSifSchoolYear starting 6 months in the past
     * and ending 5 months in the future.
     */
    public static TestSifSchoolYear getInstance() {
        Calendar cal = GregorianCalendar.getInstance();

        // Start from "now", without the milliseconds
        cal.setTimeInMillis(System.currentTimeMillis());
        // Drops milliseconds so the start and end are built from the same whole-second instant.
        cal.set(Calendar.MILLISECOND, 0);

        cal.add(Calendar.MONTH, -6);
        Timestamp dateAtStart = new Timestamp(cal.getTimeInMillis());

        // Adding 11 months after subtracting 6 puts the end 5 months after now. Month arithmetic
        // clamps the day: day 31 minus 6 months may land on day 30, and that clamped day carries
        // into the end date.
        cal.add(Calendar.MONTH, 11);
        Timestamp dateAtEnd = new Timestamp(cal.getTimeInMillis());

        return getInstance(dateAtStart, dateAtEnd);
    }

    /**
     * Creates a TestSifSchoolYear starting on the day of the given
     * startDate and ending on the day of the given endDate, or 11 months
     * after the start date if endDate is null. The school year is the
     * calendar year of the end date; the "just before" and "just after"
     * dates lie 7 days before and after the start and end dates.
     *
     * @param startDate
     *        a Timestamp representing the beginning of the school year
     * @param endDate
     *        a Timestamp representing the end of the school year, or null
     * @return a TestSifSchoolYear for the given dates
     */
    public static TestSifSchoolYear getInstance(
            Timestamp startDate, Timestamp endDate) {
        TestSifSchoolYear sy = new TestSifSchoolYear();

        // All day and year arithmetic uses the default time zone and locale.
        Calendar cal = Calendar.getInstance();

        if (endDate == null) {
            // With a null endDate, a null startDate throws NullPointerException here.
            cal.setTimeInMillis(startDate.getTime());
            cal.add(Calendar.MONTH, 11); 
            endDate = new Timestamp(cal.getTimeInMillis());
        }

        sy.setDateAtStartOfSchoolYear(
                SifTestHelper.getFirstSecondOfDay(startDate));
        sy.setDateAtEndOfSchoolYear(
                SifTestHelper.getLastSecondOfDay(endDate));

        cal.setTimeInMillis(sy.getDateAtEndOfSchoolYear().getTime());
        // The school year takes the calendar year of the end date, so a year running from
        // September to the following August gets the later year.
        sy.setSchoolYear(new Integer(cal.get(Calendar.YEAR)));



        // Each offset restarts from the stored start or end value, so the 7-day shifts do not
        // accumulate.
        cal.setTimeInMillis(sy.getDateAtStartOfSchoolYear().getTime());
        cal.add(Calendar.DAY_OF_YEAR, -7);
        sy.setDateJustBeforeStartOfSchoolYear(new Timestamp(cal.getTimeInMillis()));

        cal.setTimeInMillis(sy.getDateAtStartOfSchoolYear().getTime());
        cal.add(Calendar.DAY_OF_YEAR, 7);
        sy.setDateJustAfterStartOfSchoolYear(new Timestamp(cal.getTimeInMillis()));

        cal.setTimeInMillis(sy.getDateAtEndOfSchoolYear().getTime());
        cal.add(Calendar.DAY_OF_YEAR, -7);
        sy.setDateJustBeforeEndOfSchoolYear(new Timestamp(cal.getTimeInMillis()));

        cal.setTimeInMillis(sy.getDateAtEndOfSchoolYear().getTime());
        cal.add(Calendar.DAY_OF_YEAR, 7);
        sy.setDateJustAfterEndOfSchoolYear(new Timestamp(cal.getTimeInMillis()));
 
        return sy;
    }

    public Timestamp getDateJustBeforeStartOfSchoolYear() {
        return dateJustBeforeStartOfSchoolYear;
    }

    public void setDateJustBeforeStartOfSchoolYear(
            Timestamp dateJustBeforeStartOfSchoolYear) {
        this.dateJustBeforeStartOfSchoolYear = dateJustBeforeStartOfSchoolYear;
    }

    public Timestamp getDateAtStartOfSchoolYear() {
        return dateAtStartOfSchoolYear;
    }

    public void setDateAtStartOfSchoolYear(Timestamp dateAtStartOfSchoolYear) {
        this.dateAtStartOfSchoolYear = dateAtStartOfSchoolYear;
    }

    public Timestamp getDateJustAfterStartOfSchoolYear() {
        return dateJustAfterStartOfSchoolYear;
    }

    public void setDateJustAfterStartOfSchoolYear(
            Timestamp dateJustAfterStartOfSchoolYear) {
        this.dateJustAfterStartOfSchoolYear = dateJustAfterStartOfSchoolYear;
    }

    public Timestamp getDateJustBeforeEndOfSchoolYear() {
        return dateJustBeforeEndOfSchoolYear;
    }

    public void setDateJustBeforeEndOfSchoolYear(
            Timestamp dateJustBeforeEndOfSchoolYear) {
        this.dateJustBeforeEndOfSchoolYear = dateJustBeforeEndOfSchoolYear;
    }

    public Timestamp getDateAtEndOfSchoolYear() {
        return dateAtEndOfSchoolYear;
    }

    public void setDateAtEndOfSchoolYear(Timestamp dateAtEndOfSchoolYear) {
        this.dateAtEndOfSchoolYear = dateAtEndOfSchoolYear;
    }

    public Timestamp getDateJustAfterEndOfSchoolYear() {
        return dateJustAfterEndOfSchoolYear;
    }

    public void setDateJustAfterEndOfSchoolYear(
            Timestamp dateJustAfterEndOfSchoolYear) {
        this.dateJustAfterEndOfSchoolYear = dateJustAfterEndOfSchoolYear;
    }

    public Integer getSchoolYear() {
        return schoolYear;
    }

    public void setSchoolYear(Integer schoolYear) {
        this.schoolYear = schoolYear;
    }
}
