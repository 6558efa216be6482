package com.lanvalix.fsc.discovery.web.api.data;

import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacWebPathSearchState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Internal class for setting Limiter values.
 */
public class WebPathLimiterType implements Serializable {
    //these constants are used on the client side
    public static final String DOMAIN_ID = "domainLimiter";

    public static final String FORMAT_ID = "formatLimiter";

    public static final String GRADE_ID = "gradeLimiter";

    public static final String LANGUAGE_ID = "languageLimiter";

    public static final String LEXILE_ID = "wpeLexileLimiter";

    public static final String SOURCE_ID = "sourceLimiter";

    public static final String TOPIC_ID = "topicLimiter";

    /**
     * The value getLimiterTypeLabel switches on. buildLimiters only ever uses 24, 6, 25, 9, 2, 26
     * and 27.
     */
    private int limiterType;

    private String displayableName;

    private String id;

    /**
     *
     * @param displayableName will appear as <label> contents on the FE, plural form
     * @param id HTML elemento ID for FE actions
     * @param limiterType index value in the WebPathSearchResults.historyElements array
     */
    public WebPathLimiterType(String displayableName, String id, int limiterType) {
        this.displayableName = displayableName;
        this.id = id;
        this.limiterType = limiterType;
    }

    /**
     * Returns the singular form of a WebPathLimiter. Input values are meant to mimic those
     * used in LimiterHistoryElement.
     * 
     * @param limiterType the limiter type index
     * @return a string label, or null for an unknown type
     */
    public static String getLimiterTypeLabel(int limiterType) {
        String result = null;
        switch (limiterType) {
        // These cases match the limiterType values passed in buildLimiters, so every built limiter
        // has a singular label. Any other value returns null.
        case 27:
            result = "Topic: ";
            break;
        case 26:
            result = "Source: ";
            break;
        case 25:
            result = "Grade: ";
            break;
        case 2: 
            result = "Lexile: ";
            break;
        case 6:
            result = "Format: ";
            break;
        case 9:
            result = "Language: ";
            break;
        case 24:
            result = "Domain: ";
            break;
        }
        return result;
    }

    /**
     * 
     * @param searchState
     * @return the list consistent with the limiter menu order in JPA
     */
    public static List<WebPathLimiterType> buildLimiters(VopacWebPathSearchState searchState) {
        // A new list on each call. If nothing qualifies, the result is empty, never null.
        // searchState itself must be non-null because its lists are read without a check.
        List<WebPathLimiterType> result = new ArrayList<>();

        // A limiter is added only when its list is non-null and non-empty. The order of these
        // blocks is the menu order the tests check.
        if (searchState.getDomainList() !=null && searchState.getDomainList().size() > 0) {
            result.add(new WebPathLimiterType("Domain", DOMAIN_ID, 24));
        }

        if (searchState.getFormatTypeList() !=null &&  searchState.getFormatTypeList().size() > 0) {
            result.add(new WebPathLimiterType("Format Type", FORMAT_ID, 6));
        }

        if (searchState.getGradeList() != null && searchState.getGradeList().size() > 0) {
            result.add(new WebPathLimiterType("Grade Level", GRADE_ID, 25));
        }

        if (searchState.getLanguageList() !=null && searchState.getLanguageList().size() > 0) {
            result.add(new WebPathLimiterType("Language", LANGUAGE_ID, 9));
        }
        if (searchState.getLexileList() !=null && searchState.getLexileList().size() > 0) {
            result.add(new WebPathLimiterType("Lexile", LEXILE_ID, 2));
        }
        if (searchState.getSourceTypeList() !=null && searchState.getSourceTypeList().size() > 0) {
            result.add(new WebPathLimiterType("Source", SOURCE_ID, 26));
        }
        if (searchState.getTopicList() !=null && searchState.getTopicList().size() > 0) {
            result.add(new WebPathLimiterType("Topic", TOPIC_ID, 27));
        }

        return result;
    }

    public String getDisplayableName() {
        return displayableName;
    }

    public void setDisplayableName(String displayableName) {
        this.displayableName = displayableName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getLimiterType() {
        return limiterType;
    }

    public void setLimiterType(int limiterType) {
        this.limiterType = limiterType;
    }

}
