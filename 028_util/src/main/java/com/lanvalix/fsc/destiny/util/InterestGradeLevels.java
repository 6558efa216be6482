package com.lanvalix.fsc.destiny.util;

import java.io.Serializable;

/**
 * The interest grade levels a search can be limited to. A level's value is the grade plus one
 * (P 0, K 1, grade 1 is 2 ... grade 12 is 13), the number the keyword index holds for a title's
 * 521 interest grade level; UNLIMITED_INTEREST_GRADE_LEVEL means no limit.
 */
public final class InterestGradeLevels {

    public static final Long UNLIMITED_INTEREST_GRADE_LEVEL = Long.valueOf(-1);

    private static final String[] GRADES = { "P", "K", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12" };
    private static final String[] MARC_RANGES = { "K-2", "2-5", "3-6", "5-8", "6-9", "9-12" };

    private InterestGradeLevels() {
    }

    /** One level, or a range of levels, and its description. */
    public static class InterestGradeLevel implements Serializable {

        private static final long serialVersionUID = 1L;

        private final String rangeDescription;
        private final Long rangeFrom;
        private final Long rangeTo;

        public InterestGradeLevel(String description, Long value) {
            this(description, value, value);
        }

        public InterestGradeLevel(String description, Long from, Long to) {
            this.rangeDescription = description;
            this.rangeFrom = from;
            this.rangeTo = to;
        }

        public String getRangeDescription() {
            return rangeDescription;
        }

        public Long getRangeFrom() {
            return rangeFrom;
        }

        public Long getRangeTo() {
            return rangeTo;
        }
    }

    /** @return "Any" (no limit), then the single levels P, K, 1 to 12. */
    public static InterestGradeLevel[] getDisplayInterestGradeLevelRangesArray() {
        InterestGradeLevel[] result = new InterestGradeLevel[GRADES.length + 1];
        result[0] = new InterestGradeLevel("Any", UNLIMITED_INTEREST_GRADE_LEVEL);
        for (int i = 0; i < GRADES.length; i++) {
            result[i + 1] = new InterestGradeLevel(GRADES[i], Long.valueOf(i));
        }
        return result;
    }

    /** @return the grade ranges as catalogers write them in a 521 interest grade level ($a). */
    public static InterestGradeLevel[] getMarcInterestGradeLevelRangesArray() {
        InterestGradeLevel[] result = new InterestGradeLevel[MARC_RANGES.length];
        for (int i = 0; i < MARC_RANGES.length; i++) {
            String[] ends = MARC_RANGES[i].split("-");
            result[i] = new InterestGradeLevel(MARC_RANGES[i], Long.valueOf(valueOf(ends[0])), Long.valueOf(valueOf(ends[1])));
        }
        return result;
    }

    public static boolean isInterestGradeLevelSet(Long level) {
        return level != null && !UNLIMITED_INTEREST_GRADE_LEVEL.equals(level);
    }

    /** @return the level's description ("K", "3" ...), or "" for no or an unknown level. */
    public static String getInterestGradeLevelDisplayable(Long level) {
        if (!isInterestGradeLevelSet(level) || level.longValue() >= GRADES.length) {
            return "";
        }
        return GRADES[level.intValue()];
    }

    /** @return the value of a level as a search names it ("K", "3", "PK"), -1 when it names none. */
    public static int getInterestGradeLevelIndexFromQueryString(String level) {
        return valueOf(level);
    }

    private static int valueOf(String grade) {
        String g = grade == null ? "" : grade.trim().toUpperCase();
        if (g.equals("PK")) {
            g = "P";
        }
        for (int i = 0; i < GRADES.length; i++) {
            if (GRADES[i].equals(g) || (g.matches("0\\d") && GRADES[i].equals(g.substring(1)))) {
                return i;
            }
        }
        return -1;
    }
}
