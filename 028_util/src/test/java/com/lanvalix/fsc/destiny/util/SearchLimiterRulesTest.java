package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.destiny.util.dcpi.DcpiSpecs;

import junit.framework.TestCase;

/** The limiters a keyword search builds: call number ranges, interest grade levels, DCPI fields. */
public class SearchLimiterRulesTest extends TestCase {

    /** Bounds are compared as sortable call numbers; an open end leaves that side of the range out. */
    public void testCallNumberRange() {
        assertTrue(CallNumber.requiresSwapping("FIC 900", "FIC 100"));
        assertFalse(CallNumber.requiresSwapping("100", "99"));
        assertFalse(CallNumber.requiresSwapping(null, "100"));

        String both = CallNumber.buildCallNumberRangeLimiterClause("500", "600", "c", false);
        assertTrue(both, both.startsWith("c.SortableCallNumber >= N'" + new CallNumber("500").getSortableCallNumber() + "'"));
        assertTrue(both, both.contains(" AND c.SortableCallNumber <= N'"));
        String from = CallNumber.buildCallNumberRangeLimiterClause("O'Neil", null, "c", true);
        assertTrue(from, from.startsWith(" AND c.SortableCallNumber >= N'O''NEIL"));
        assertFalse(from, from.contains("<="));
    }

    /** A level's value is its grade plus one, as the index holds it; "Any" sets no limit. */
    public void testInterestGradeLevels() {
        assertEquals(1, InterestGradeLevels.getInterestGradeLevelIndexFromQueryString("k"));
        assertEquals(4, InterestGradeLevels.getInterestGradeLevelIndexFromQueryString("03"));
        assertEquals(-1, InterestGradeLevels.getInterestGradeLevelIndexFromQueryString("adult"));
        InterestGradeLevels.InterestGradeLevel[] levels = InterestGradeLevels.getDisplayInterestGradeLevelRangesArray();
        assertFalse(InterestGradeLevels.isInterestGradeLevelSet(levels[0].getRangeFrom()));
        assertEquals("K", InterestGradeLevels.getInterestGradeLevelDisplayable(levels[2].getRangeFrom()));
        assertEquals(Long.valueOf(3), InterestGradeLevels.getMarcInterestGradeLevelRangesArray()[1].getRangeFrom());
    }

    public void testDcpiQueryFields() {
        assertEquals("<fd>Publication Year</fd>", DcpiSpecs.DcpiTagName.PUBYEAR.getLuceneField(false));
        assertEquals("<fd sw=\"1\">Title</fd>", DcpiSpecs.DcpiTagName.TITLE.getLuceneField(true));
    }
}
