package com.lanvalix.fsc.destiny.session.backoffice.ejb;

import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.destiny.entity.AdvancedSearchQueryData;

/**
 * The search statistics that the district's reports count: which limiters narrowed a search.
 */
public class SearchStatisticsReportFacadeSpecs
{
    public static final String LIMITER_MATERIAL_TYPE = "materialType";
    public static final String LIMITER_READING_PROGRAM = "readingProgram";
    public static final String LIMITER_LEXILE = "lexile";
    public static final String LIMITER_FOUNTAS_PINNELL = "fountasPinnell";
    public static final String LIMITER_AWARD = "award";
    public static final String LIMITER_CALL_NUMBER = "callNumber";
    public static final String LIMITER_CIRC_TYPE = "circType";

    private SearchStatisticsReportFacadeSpecs()
    {
    }

    /**
     * @return the limiters the search used, comma separated in the order of the constants above;
     *         null when it used none
     */
    public static String buildSearchStatsLimiters(AdvancedSearchQueryData searchQueryData)
    {
        StringBuilder limiters = new StringBuilder();
        append(limiters, LIMITER_MATERIAL_TYPE, searchQueryData.materialType != 0);
        append(limiters, LIMITER_READING_PROGRAM, searchQueryData.readingProgramSearchType != AdvancedSearchQueryData.READING_PROGRAM_NONE);
        append(limiters, LIMITER_LEXILE, searchQueryData.isLexileRangeSet());
        append(limiters, LIMITER_FOUNTAS_PINNELL, searchQueryData.isFountasPinnellRangeSet());
        append(limiters, LIMITER_AWARD, searchQueryData.awardGroupID != null && searchQueryData.awardGroupID.longValue() != -1);
        append(limiters, LIMITER_CALL_NUMBER, !StringHelper.isEmpty(searchQueryData.getCallNumberRangeFrom())
            || !StringHelper.isEmpty(searchQueryData.getCallNumberRangeTo()));
        append(limiters, LIMITER_CIRC_TYPE, searchQueryData.circTypeIDs != null && !searchQueryData.circTypeIDs.isEmpty());
        return (limiters.length() == 0) ? null : limiters.toString();
    }

    private static void append(StringBuilder limiters, String limiter, boolean used)
    {
        if (used) {
            limiters.append((limiters.length() == 0) ? "" : ",").append(limiter);
        }
    }
}
