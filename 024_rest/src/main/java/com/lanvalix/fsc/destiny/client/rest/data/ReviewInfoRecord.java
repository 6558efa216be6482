/*
 * Turns a BibReviewValueList into serializable review data. Each BibReviewValue becomes a
 * ReviewRecord, with reviews without comments appended before those with comments. The list's
 * rounded average is stored as text. The constructors never set the two user flags, so they stay
 * false until a caller sets them.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.BibReviewValue;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.BibReviewValueList;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ReviewInfoRecord {
	private List<ReviewRecord> reviewList = new ArrayList<>();
	private String reviewAverage;
	private boolean alreadyReviewedByUser;
	private boolean myRatingApproved;
	
	public ReviewInfoRecord ( ) {
	}
	
	public ReviewInfoRecord ( BibReviewValueList bibReviewValueList ) {
		loadReviews ( bibReviewValueList );
	}
	
	/**
	 * Each rating goes through String.valueOf, so a rating of 4 becomes "4". getCreated() must not
	 * be null, because its toString() is called directly.
	 */
	private void addReviews ( List<BibReviewValue> bibReviewValueList ) {
		for ( BibReviewValue review : bibReviewValueList ) {
			reviewList.add ( new ReviewRecord( 
					String.valueOf( review.getRating() ),
					review.getCreated().toString(),
					review.getReviewerName (),
					review.getComment (),
					review.getFileName (),
					review.getFileDisplayName () ) );
		}
	}
	
	private void loadReviews ( BibReviewValueList bibReviewValueList ) {
		addReviews ( bibReviewValueList.getReviewsWithoutComments () );
		addReviews ( bibReviewValueList.getReviewsWithComments () );
		reviewAverage = String.valueOf( bibReviewValueList.getAverageTotalRoundedToNearestHalf () );
	}
	
	@XmlElementWrapper(name="reviewList")
	@XmlElement(name="review")
	public List<ReviewRecord> getReviewList() {
		// A null list, possible only after setReviewList(null), yields a fresh empty list that is
		// not stored, so anything added to it is lost.
		return reviewList == null ? new ArrayList<>() : reviewList;
	}
	public void setReviewList(List<ReviewRecord> reviewList) { this.reviewList = reviewList; }
	
	public String getReviewAverage() { return reviewAverage;	}
	public void setReviewAverage(String reviewAverage) { this.reviewAverage = reviewAverage; }
	
	public boolean isAlreadyReviewedByUser() {
		return alreadyReviewedByUser;
	}
	public void setAlreadyReviewedByUser(boolean alreadyReviewedByUser) {
		this.alreadyReviewedByUser = alreadyReviewedByUser;
	}
	
	public boolean isMyRatingApproved() {
		return myRatingApproved;
	}
	public void setMyRatingApproved(boolean myRatingApproved) {
		this.myRatingApproved = myRatingApproved;
	}
}
