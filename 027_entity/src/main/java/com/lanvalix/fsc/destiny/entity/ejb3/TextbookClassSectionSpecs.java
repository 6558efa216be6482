/*
 * Holds length and range limits for textbook class sections and turns a section's seven
 * meeting-day flags into two strings: a readable abbreviation and a sort key.
 * convertDaysOfWeekToAbbreviation packs the VO's flags Sunday-first into an array and hands it to
 * processDaysOfWeek, which scans it once and collapses runs of three or more consecutive days into
 * a range. convertDaysOfWeekToSortKey emits one letter per meeting day, so keys compare in week
 * order. All members are static and the constructor is private, so other code cannot instantiate
 * the class.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

public class TextbookClassSectionSpecs {
    public static final int PERIOD_RANGE_MIN = 0;
    public static final int PERIOD_RANGE_MAX = 99;
    /**
     * Length cap TextbookClasses passes to StringHelper.makeSortKey both when storing a catalog
     * designation's sort key and when building one to search by, so the two keys match.
     */
    public static final int MAX_CATALOG_DESIGNATION_SORT_LENGTH = 100;
    public static final int MAX_SECTION_CATALOG_SUFFIX_SORT_LENGTH = 500;
    public static final int MAX_SECTION_CATALOG_SUFFIX = 100;

    private TextbookClassSectionSpecs() {
    }

    /**
     * Indexed in step with the day array, Sunday at 0 through Saturday at 6; the blank at 7 lines
     * up with the sentinel slot, which is always false, so it is never appended.
     */
    private static final String[] DAYS_ABBREVIATION = {"SU", "M", "T", "W", "TH", "F", "SA", " "};

    /**
     * Keeps the first day of the current run in start, its latest day in end and its length in
     * consecInARow; each false day flushes and resets them. A run of three or more prints as
     * start-end, a run of two as both days, and one as a single day. Example: Monday, Tuesday,
     * Wednesday and Friday give "M-W F", while Monday and Tuesday give "M T". Saturday and Sunday
     * are never joined across the week's end.
     */
    private static String processDaysOfWeek(boolean[] sevenDaysOfWeek) {
        // an extra trailing day that is always off makes the last run of days get written out
        boolean[] daysOfWeek = new boolean[8];
        // Copies only as many flags as the caller gave; with fewer than seven, the remaining days
        // stay false.
        for (int x = 0; x < sevenDaysOfWeek.length; x++) {
            daysOfWeek[x] = sevenDaysOfWeek[x];
        }
        daysOfWeek[7] = false; // clear any possible true

        StringBuffer result = new StringBuffer(1024);
        String start = null;
        String end = null;
        int consecInARow = 0;

        for (int x = 0; x < daysOfWeek.length; x++) {
            if (daysOfWeek[x]) {
                if (start == null) {
                    start = DAYS_ABBREVIATION[x];
                    consecInARow = 1;
                } else {
                    end = DAYS_ABBREVIATION[x];
                    consecInARow++;
                }
            } else {
                // now output day or day range
                if (start != null) {
                    if (end != null) { // have a range
                        if (consecInARow > 2) {
                            result.append(start);
                            result.append("-");
                            result.append(end);
                            result.append(" ");
                        } else {
                            result.append(start);
                            result.append(" ");
                            result.append(end);
                            result.append(" ");
                        }
                    } else { // just a single day
                        result.append(start);
                        result.append(" ");
                    }
                }

                end = null;
                start = null;
                consecInARow = 0;
            }
        } // for each DOW

        // strip off trailing whitespace
        return result.toString().trim();
    }

    public static String convertDaysOfWeekToAbbreviation(TextbookClassSectionVO value) {
        boolean[] daysOfWeek = {
            value.isSunday(),
            value.isMonday(),
            value.isTuesday(),
            value.isWednesday(),
            value.isThursday(),
            value.isFriday(),
            value.isSaturday()
        };

        return processDaysOfWeek(daysOfWeek);
    }

    /**
     * Appends one letter per meeting day, A for Sunday through G for Saturday, so Monday and
     * Wednesday give "BD", and a null VO or no days give an empty string. Keys compare as strings,
     * so "BD" sorts before "C" (Tuesday only).
     */
    public static String convertDaysOfWeekToSortKey(TextbookClassSectionVO value) {
        StringBuffer sortKey = new StringBuffer(7);
        if (value != null) {
            if (value.isSunday()) {
                sortKey.append('A');
            }
            if (value.isMonday()) {
                sortKey.append('B');
            }
            if (value.isTuesday()) {
                sortKey.append('C');
            }
            if (value.isWednesday()) {
                sortKey.append('D');
            }
            if (value.isThursday()) {
                sortKey.append('E');
            }
            if (value.isFriday()) {
                sortKey.append('F');
            }
            if (value.isSaturday()) {
                sortKey.append('G');
            }
        }
        return sortKey.toString();
    }
}
