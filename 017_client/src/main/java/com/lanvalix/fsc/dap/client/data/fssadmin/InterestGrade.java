/*
 * Defines the numeric grade scale used by InterestLevel's index ranges, running from -1 for not
 * found up to 17 for professional.
 */
package com.lanvalix.fsc.dap.client.data.fssadmin;

class InterestGrade {
    public static final int LEVEL_NOT_FOUND = -1;
    public static final int LEVEL_UNUSED = 0;
    public static final int LEVEL_PRESCHOOL = 1;
    public static final int LEVEL_K = 2;
    /**
     * Grades 1 to 12 sit at the grade plus 2; for example, LEVEL_3 is 5, so K_3's range of 2 to 5
     * runs from LEVEL_K to LEVEL_3.
     */
    public static final int LEVEL_1 = 3;
    public static final int LEVEL_2 = 4;
    public static final int LEVEL_3 = 5;
    public static final int LEVEL_4 = 6;
    public static final int LEVEL_5 = 7;
    public static final int LEVEL_6 = 8;
    public static final int LEVEL_7 = 9;
    public static final int LEVEL_8 = 10;
    public static final int LEVEL_9 = 11;
    public static final int LEVEL_10 = 12;
    public static final int LEVEL_11 = 13;
    public static final int LEVEL_12 = 14;
    public static final int LEVEL_YOUNG_ADULT = 15;
    public static final int LEVEL_ADULT = 16;
    public static final int LEVEL_PROFESSIONAL = 17;
}
