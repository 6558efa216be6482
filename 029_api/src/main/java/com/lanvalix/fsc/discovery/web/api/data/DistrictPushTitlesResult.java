package com.lanvalix.fsc.discovery.web.api.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * District and/or school push bib records request result object.
 */
@XmlRootElement(name="DistrictPushTitlesResult")
public class DistrictPushTitlesResult implements Serializable {

	/**
	 * Fixed version number for Java serialization; changing it makes previously serialized
	 * instances unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * These two fields echo the request inputs; the four lists below carry the outcome.
	 */
	private String flrCustomerNumber; // input
	private Integer divisionID; //input
	
	/**
	 * The lists start empty, so a result with nothing to report yields empty lists rather than
	 * null, unless a setter stores null.
	 */
	private List<String> addeds = new ArrayList<String>();
    private List<String> warnings = new ArrayList<String>();
    private List<String> skippeds = new ArrayList<String>();
    private List<String> erroreds = new ArrayList<String>();
	
    public DistrictPushTitlesResult() {
    	super();
    }
    
    
	/**
	 * @return the flrCustomerNumber
	 */
    @XmlElement(name="flrCustomerNumber")
	public String getFlrCustomerNumber() {
		return flrCustomerNumber;
	}


	/**
	 * @param flrCustomerNumber the flrCustomerNumber to set
	 */
	public void setFlrCustomerNumber(String flrCustomerNumber) {
		this.flrCustomerNumber = flrCustomerNumber;
	}


	/**
	 * @return the divisionID
	 */
	@XmlElement(name="divisionID")
	public Integer getDivisionID() {
		return divisionID;
	}


	/**
	 * @param divisionID the divisionID to set
	 */
	public void setDivisionID(Integer divisionID) {
		this.divisionID = divisionID;
	}


	/**
	 * @return the addeds
	 */
	@XmlElement(name="addeds")
	public List<String> getAddeds() {
		// Returns the live list, so callers can append entries directly without calling the
		// setter.
		return addeds;
	}

	/**
	 * @param addeds the addeds to set
	 */
	public void setAddeds(List<String> addeds) {
		// Keeps the caller's list itself, not a copy, so later changes to that list show in this
		// result. The other list setters behave the same.
		this.addeds = addeds;
	}

	/**
	 * @return the warnings
	 */
	@XmlElement(name="warnings")
	public List<String> getWarnings() {
		return warnings;
	}

	/**
	 * @param warnings the warnings to set
	 */
	public void setWarnings(List<String> warnings) {
		this.warnings = warnings;
	}

	/**
	 * @return the skippeds
	 */
	@XmlElement(name="skippeds")
	public List<String> getSkippeds() {
		return skippeds;
	}

	/**
	 * @param skippeds the skippeds to set
	 */
	public void setSkippeds(List<String> skippeds) {
		this.skippeds = skippeds;
	}

	/**
	 * @return the erroreds
	 */
	@XmlElement(name="erroreds")
	public List<String> getErroreds() {
		return erroreds;
	}

	/**
	 * @param erroreds the erroreds to set
	 */
	public void setErroreds(List<String> erroreds) {
		this.erroreds = erroreds;
	}

}
