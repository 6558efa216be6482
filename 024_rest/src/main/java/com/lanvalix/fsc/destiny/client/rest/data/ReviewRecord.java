/*
 * Holds one review as six strings for XML binding under the element "review". Every getter passes
 * its field through StringHelper.convertNullToBlank instead of returning it raw. The fields have
 * package access, so other classes in this package can read or set them directly without that
 * conversion.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import com.lanvalix.fsc.commons.string.StringHelper;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="review")
public class ReviewRecord {

	String rating = null;
	
	String createdAt = null;
	
	String comment = null;
	
	String digitalContentPath = null;
	
	String digitalContentDisplayName = null;
	
	String reviewerName = null;
	
	public ReviewRecord ( ) {
	}

	/**
	 * Parameter order differs from field order: reviewerName comes third, before comment.
	 * ReviewInfoRecord.addReviews passes its values in exactly this order, so reordering
	 * parameters here would silently swap names and comments.
	 */
	public ReviewRecord ( String rating, String createdAt, String reviewerName, String comment, String digitalContentPath, String digitalContentDisplayName ) {
		this.rating = rating;
		this.createdAt = createdAt;
		this.reviewerName = reviewerName;
		this.comment = comment;
		this.digitalContentPath = digitalContentPath;
		this.digitalContentDisplayName = digitalContentDisplayName;
	}

	
	public String getRating() {
		return StringHelper.convertNullToBlank ( rating );
	}

	public void setRating(String rating) {
		this.rating = rating;
	}
	
	public String getCreatedAt() {
		return StringHelper.convertNullToBlank ( createdAt );
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getComment() {
		return StringHelper.convertNullToBlank ( comment );
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getDigitalContentPath() {
		return StringHelper.convertNullToBlank ( digitalContentPath );
	}

	public void setDigitalContentPath(String digitalContentPath) {
		this.digitalContentPath = digitalContentPath;
	}

	public String getDigitalContentDisplayName() {
		return StringHelper.convertNullToBlank ( digitalContentDisplayName );
	}

	public void setDigitalContentDisplayName(String digitalContentDisplayName) {
		this.digitalContentDisplayName = digitalContentDisplayName;
	}

	public String getReviewerName() {
		return StringHelper.convertNullToBlank ( reviewerName );
	}

	public void setReviewerName(String reviewerName) {
		this.reviewerName = reviewerName;
	}
	
	
}
