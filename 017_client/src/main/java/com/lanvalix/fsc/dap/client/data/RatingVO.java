/*
 * Carries the rating data for one resource as a JAXB bean under the ratings root element: average
 * and personal ratings, a count and a review status, each read and written through its annotated
 * getter and setter.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="ratings") 
public class RatingVO implements Serializable { 

	private static final long serialVersionUID = 1L;
	/**
	 * Marshalled as the resourceId element through getResouceId, so the XML name and the Java
	 * property name differ.
	 */
	protected String resouceId;
	/**
	 * The Float ratings may be null and are then left out of the XML. The primitive ratingCount
	 * starts at 0 and is always written.
	 */
	protected Float averageRating;
	protected Float personalRating;
	protected long ratingCount;	
	protected ShelfTitleReviewStatusType status;
	
	@XmlElement(name="averageRating")
	public Float getAverageRating(){
		return this.averageRating;
	}

	public void setAverageRating(Float averageRating) {
		this.averageRating = averageRating;
	}

	@XmlElement(name="personalRating")
	public Float getPersonalRating() {
		return this.personalRating;
	}

	public void setPersonalRating(Float personalRating) {
		this.personalRating = personalRating;
	}
	
	@XmlElement(name="resourceId")
	public String getResouceId() {
		return this.resouceId;
	}

	public void setResouceId(String resouceId) {
		this.resouceId = resouceId;
	}
	
	@XmlElement(name="ratingCount")
	public long getRatingCount() {
		return this.ratingCount;
	}
	
	public void setRatingCount(long ratingCount) {
		this.ratingCount = ratingCount;
	}
	
	@XmlElement(name="status")
	public ShelfTitleReviewStatusType getStatus() {
		return status;
	}

	public void setStatus(ShelfTitleReviewStatusType status) {
		this.status = status;
	}
}
