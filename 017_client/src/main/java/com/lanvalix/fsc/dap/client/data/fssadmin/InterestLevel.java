/*
 * Names the interest level ranges a title can carry. Each constant has a display name, an
 * inclusive range on the InterestGrade scale and the strings it can be found by. Lookups map a
 * search string or an exact range back to a constant, and getFormKey turns the range into a
 * from-to key.
 */
package com.lanvalix.fsc.dap.client.data.fssadmin;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public enum InterestLevel {
    PRESCHOOL("Preschool", 1, 1, "Preschool", "Pre - K"),
    K_3("K-3", 2, 5, "K-3", "Grades K - 3"),
    RANGE_3_6("3-6", 5, 8, "3-6", "Grades 3 - 6"),
    RANGE_5_8("5-8", 7, 10, "5-8", "Grades 5 - 8"),
    JUVENILE("All Juvenile", 1, 11, "All Juvenile"),
    RANGE_7_10("7-10", 9, 12, "7-10"),
    RANGE_7_12("7-12", 9, 14, "7-12", "Grades 7 - 12"),
    SECONDARY("All Secondary", 11, 14, "All Secondary"),
    ALL_GRADES("All Grades", 1, 14, "All Grades"),
    YOUNG_ADULT("Young Adult", 15, 15, "Young Adult"),
    ADULT("Adult", 16, 16, "Adult"),
    PROFESSIONAL("Professional", 17, 17, "Professional"),
    UNUSED("None", 0, 0, "None");

    private static final String INDEX_FORM_KEY_SEPARATOR = "-";

    private List<String> searchNames;
    private String displayableName;
    private int indexFrom;
    private int indexTo;

    InterestLevel(String displayableName, int indexFrom, int indexTo, String... searchNames) {
        this.searchNames = Arrays.asList(searchNames);
        this.displayableName = displayableName;
        this.indexFrom = indexFrom;
        this.indexTo = indexTo;
    }

    public String getDisplayableName() {
        return displayableName;
    }

    public List<String> getSearchNames() {
        return searchNames;
    }

    public int getIndexFrom() {
        return indexFrom;
    }

    public int getIndexTo() {
        return indexTo;
    }

    /**
     * Gives from-to; for example, K_3 yields "2-5" and YOUNG_ADULT yields "15-15". UNUSED, whose
     * range starts at 0, yields just "0".
     */
    public String getFormKey() {
        if (indexFrom == 0) {
            return String.valueOf(InterestGrade.LEVEL_UNUSED);
        }
        return indexFrom + INDEX_FORM_KEY_SEPARATOR + indexTo;
    }

    /**
     * True when this range lies inside the other one: K_3 (2 to 5) against ALL_GRADES (1 to 14) is
     * true, and the reverse is false. A null argument throws NullPointerException.
     */
    public boolean isRespectiveInterestLevel(InterestLevel otherInterestLevel) {
        if (otherInterestLevel.getIndexFrom() <= indexFrom
           	&& otherInterestLevel.getIndexTo() >= indexTo) {
           	return true;
        } else {
           	return false;
        }
	}

   public static InterestLevel fromName(String searchName) {
        if (StringUtils.isEmpty(searchName)) {
            return null;
        }
        // Trimming lets " K-3 " match, but matching stays exact and case sensitive.
        // Whitespace-only input trims to empty, finds nothing and returns null.
        searchName = searchName.trim();
        for(InterestLevel existentLevel: values()) {
            if(existentLevel.getSearchNames().contains(searchName)) {
                return existentLevel;
            }
        }
        return null;
    }

    public static InterestLevel fromIndexes(int fromIndex, int toIndex) {
        // Both ends must match: (9, 14) gives RANGE_7_12, while (9, 10) matches no constant and
        // gives null.
        for(InterestLevel existentLevel: values()) {
            if(existentLevel.getIndexFrom() == fromIndex
                    && existentLevel.getIndexTo() == toIndex) {
                return existentLevel;
            }
        }
        return null;
    }
}
