/*
 * Holds review comments for an item, an array of user comments plus one personal comment, for JSON
 * and XML binding; unknown JSON properties are skipped.
 */
package com.lanvalix.fsc.howk.provider.api;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * VO for Universal Discovery review information
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@XmlRootElement
public class UDReviewVO_v5 {
	
	private UDCommentVO_v5[] userComments;
	
	private UDCommentVO_v5 personalComment;

	public UDReviewVO_v5() {
	}

	/**
	 * The array is stored as passed, not copied, so later changes the caller makes to it show
	 * through getUserComments.
	 */
	public UDReviewVO_v5(final UDCommentVO_v5[] userComments, final UDCommentVO_v5 personalComment) {
		super();
		this.userComments = userComments;
		this.personalComment = personalComment;
	}

	public UDCommentVO_v5[] getUserComments() {
		return userComments;
	}

	public void setUserComments(UDCommentVO_v5[] userComments) {
		this.userComments = userComments;
	}

	public UDCommentVO_v5 getPersonalComment() {
		return personalComment;
	}

	public void setPersonalComment(UDCommentVO_v5 personalComment) {
		this.personalComment = personalComment;
	}

}
