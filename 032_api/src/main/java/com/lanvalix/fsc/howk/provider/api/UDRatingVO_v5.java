/*
 * Holds one item's rating summary for JSON and XML binding: the ktsId key, average and personal
 * scores, a status code and a rating count. Getters and setters only read or write fields, and
 * unknown JSON properties are skipped on read.
 */
package com.lanvalix.fsc.howk.provider.api;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * VO for Universal Discovery rating information
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@XmlRootElement
public class UDRatingVO_v5 {
	
	private String ktsId;
	
	private Float averageRating;
	
	private Float personalRating;
	
	private Integer status;
	
	/**
	 * A primitive int reads as 0 when never set, while the Float and Integer fields stay null and
	 * can mark a missing value.
	 */
	private int ratingCount;

	/**
	 * JAXB and Jackson need this no-argument constructor to create the object before filling it.
	 */
	public UDRatingVO_v5(){
		
	}
	
	public UDRatingVO_v5(final String ktsId, final Float averageRating, final Float personalRating, final Integer status, final int ratingCount) {
		super();
		this.ktsId=ktsId;
		this.averageRating = averageRating;
		this.personalRating = personalRating;
		this.status = status;
		this.ratingCount = ratingCount;
	}

	public Float getAverageRating() {
		return averageRating;
	}

	public void setAverageRating(Float averageRating) {
		this.averageRating = averageRating;
	}

	public Float getPersonalRating() {
		return personalRating;
	}

	public void setPersonalRating(Float personalRating) {
		this.personalRating = personalRating;
	}
	
	public String getKtsId() {
		return ktsId;
	}
	
	public void setKtsId(final String ktsId) {
		this.ktsId = ktsId;
	}

	public Integer getStatus() {
		return status;
	}
	
	public void setStatus(final Integer status) {
		this.status = status;
	}
	
	public int getRatingCount() {
		return ratingCount;
	}
	
	public void setRatingCount(final int ratingCount) {
		this.ratingCount = ratingCount;
	}
}
