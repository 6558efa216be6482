package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import com.lanvalix.fsc.commons.string.StringHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The approved reviews of a title, split into those with and those without a comment, with the
 * average rating of all of them.
 */
public class BibReviewValueList implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<BibReviewValue> reviewsWithComments = new ArrayList<BibReviewValue>();
    private final List<BibReviewValue> reviewsWithoutComments = new ArrayList<BibReviewValue>();
    private long ratingTotal;

    public BibReviewValueList(List<BibReviewValue> reviews) {
        for (BibReviewValue review : reviews) {
            if (StringHelper.isEmptyOrWhitespace(review.getComment())) {
                reviewsWithoutComments.add(review);
            } else {
                reviewsWithComments.add(review);
            }
            ratingTotal += review.getRating();
        }
    }

    public List<BibReviewValue> getReviewsWithComments() {
        return reviewsWithComments;
    }

    public List<BibReviewValue> getReviewsWithoutComments() {
        return reviewsWithoutComments;
    }

    /**
     * @return the average rating rounded to the nearest half (3.24 gives 3.0, 3.25 gives 3.5), 0
     *         when there is no review
     */
    public double getAverageTotalRoundedToNearestHalf() {
        int count = reviewsWithComments.size() + reviewsWithoutComments.size();
        if (count == 0) {
            return 0;
        }
        return Math.round(2.0 * ratingTotal / count) / 2.0;
    }
}
