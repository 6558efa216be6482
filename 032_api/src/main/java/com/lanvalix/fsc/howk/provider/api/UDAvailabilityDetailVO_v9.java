package com.lanvalix.fsc.howk.provider.api;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
@XmlRootElement
public class UDAvailabilityDetailVO_v9 implements Serializable {
	
	/**
	 * Serial Version ID
	 */
	private static final long serialVersionUID = 1L;

	private String documentId;

	/**
	 * Booleans default to false and are always written. The Integer counts may be null, and
	 * NON_NULL then leaves them out of the JSON.
	 */
	private boolean unlimitedCopies;

	/**
	 * No relation between total, checked-out and available counts is enforced here. Each is stored
	 * exactly as given.
	 */
	private Integer totalCopies;

	private Integer checkedOutCopies;
	
	private boolean hiddenFromUser;
	
	private Integer availableCopies;
	
	/**
	 * Constructor
	 */
	public UDAvailabilityDetailVO_v9() {
		super();
	}
	
	/**
	 * Constructor
	 * @param documentId VO Argument
	 * @param unlimitedCopies VO Argument
	 * @param totalCopies VO Argument
	 * @param checkedOutCopies VO Argument
	 * @param hiddenFromUser VO Argument
	 * @param availableCopies VO Argument
	 */
	public UDAvailabilityDetailVO_v9(final String documentId, final boolean unlimitedCopies, final Integer totalCopies, final Integer checkedOutCopies, final boolean hiddenFromUser, final Integer availableCopies) {
		// Arguments are stored unchanged, including nulls for the three counts.
		super();
		this.documentId = documentId;
		this.unlimitedCopies = unlimitedCopies;
		this.totalCopies = totalCopies;
		this.checkedOutCopies = checkedOutCopies;
		this.hiddenFromUser = hiddenFromUser;
		this.availableCopies = availableCopies;
	}

	/**
	 * Get
	 * @return Text
	 */
	public String getDocumentId() {
		return this.documentId;
	}
	/**
	 * Set with the value passed in
	 * @param documentId String 
	 */
	public void setDocumentId(final String documentId) {
		this.documentId = documentId;
	}
	
	/**
	 * Get
	 * @return boolean
	 */
	public boolean isUnlimitedCopies() {
		return this.unlimitedCopies;
	}
	/**
	 * Set with the value passed in
	 * @param unlimitedCopies boolean 
	 */
	public void setUnlimitedCopies(final boolean unlimitedCopies) {
		this.unlimitedCopies = unlimitedCopies;
	}

	/**
	 * Get
	 * @return Integer
	 */
	public Integer getTotalCopies() {
		return this.totalCopies;
	}
	/**
	 * Set with the value passed in
	 * @param totalCopies Integer 
	 */
	public void setTotalCopies(final Integer totalCopies) {
		this.totalCopies = totalCopies;
	}

	/**
	 * Get
	 * @return Integer
	 */
	public Integer getCheckedOutCopies() {
		return this.checkedOutCopies;
	}
	/**
	 * Set with the value passed in
	 * @param checkedOutCopies Integer 
	 */
	public void setCheckedOutCopies(final Integer checkedOutCopies) {
		this.checkedOutCopies = checkedOutCopies;
	}

	/**
	 * Get
	 * @return boolean
	 */
	public boolean isHiddenFromUser() {
		return this.hiddenFromUser;
	}
	/**
	 * Set with the value passed in
	 * @param hiddenFromUser boolean 
	 */
	public void setHiddenFromUser(final boolean hiddenFromUser) {
		this.hiddenFromUser = hiddenFromUser;
	}
	
	/**
	 * Get
	 * @return Integer
	 */
	public Integer getAvailableCopies() {
		return this.availableCopies;
	}
	/**
	 * Set with the value passed in
	 * @param availableCopies Integer 
	 */
	public void setAvailableCopies(final Integer availableCopies) {
		this.availableCopies = availableCopies;
	}
}
