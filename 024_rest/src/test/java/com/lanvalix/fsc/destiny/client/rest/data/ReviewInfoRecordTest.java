package com.lanvalix.fsc.destiny.client.rest.data;

import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.BibReviewValue;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.BibReviewValueList;

import java.sql.Timestamp;
import java.util.Arrays;

import junit.framework.TestCase;

/**
 * A title's reviews as the catalog sends them: those without a comment first, and the average
 * rating rounded to the nearest half.
 */
public class ReviewInfoRecordTest extends TestCase {

    private static BibReviewValue review(int rating, String comment) {
        return new BibReviewValue(rating, new Timestamp(0L), "Ann", comment, null, null);
    }

    public void testReviewsWithoutCommentsComeFirst() {
        ReviewInfoRecord record = new ReviewInfoRecord(new BibReviewValueList(Arrays.asList(
            review(5, "Loved it"), review(4, null), review(2, "  "), review(3, "Slow start"))));
        assertEquals(4, record.getReviewList().size());
        assertEquals("4", record.getReviewList().get(0).getRating());
        assertEquals("2", record.getReviewList().get(1).getRating());
        assertEquals("Loved it", record.getReviewList().get(2).getComment());
        assertEquals("Slow start", record.getReviewList().get(3).getComment());
        // 14 / 4 = 3.5
        assertEquals("3.5", record.getReviewAverage());
    }

    public void testAverageRoundsToTheNearestHalf() {
        // 10 / 3 = 3.33
        assertEquals("3.5", new ReviewInfoRecord(new BibReviewValueList(Arrays.asList(
            review(3, null), review(3, null), review(4, null)))).getReviewAverage());
        // 9 / 4 = 2.25
        assertEquals("2.5", new ReviewInfoRecord(new BibReviewValueList(Arrays.asList(
            review(2, null), review(2, null), review(2, null), review(3, null)))).getReviewAverage());
        // 13 / 6 = 2.17
        assertEquals("2.0", new ReviewInfoRecord(new BibReviewValueList(Arrays.asList(
            review(2, null), review(2, null), review(2, null), review(2, null), review(2, null), review(3, null)))).getReviewAverage());
        assertEquals("0.0", new ReviewInfoRecord(new BibReviewValueList(Arrays.<BibReviewValue>asList())).getReviewAverage());
    }
}
