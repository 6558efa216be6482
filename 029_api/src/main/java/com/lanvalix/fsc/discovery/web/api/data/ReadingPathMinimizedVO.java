package com.lanvalix.fsc.discovery.web.api.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Compact reading-path record that JAXB serializes as a root element. The owner name and both
 * dates are carried as strings that are already formatted.
 */
@XmlRootElement
public class ReadingPathMinimizedVO implements Serializable{
    private Long readingPathID;
    private String description;
    private Integer type;
    private Integer minNumBooksToFinish;
    /**
     * Both id lists start empty, so a new object serializes empty lists rather than null. A setter
     * can still store null.
     */
    private List<Long> ktsids = new ArrayList<Long>();
    private List<String> guids = new ArrayList<String>();
    private Integer studentCount;
    private Integer userGroupCount;
    private String formattedOwnerName;
    private String formattedDateAssigned;
    private String formattedDateCompleted;
    private String status;

        /**
         * JAXB needs this public no-argument constructor to create instances.
         */
        public ReadingPathMinimizedVO() {
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the readingPathID
	 */
	public Long getReadingPathID() {
		return readingPathID;
	}

	/**
	 * @param readingPathID the readingPathID to set
	 */
	public void setReadingPathID(Long readingPathID) {
		this.readingPathID = readingPathID;
	}

	/**
	 * @return the ktsids
	 */
	public List<Long> getKtsids() {
		// Returns the stored list itself, so a caller's changes show up in this object.
		return ktsids;
	}

	/**
	 * @param ktsids the ktsids to set
	 */
	public void setKtsids(List<Long> ktsids) {
		// Stores the given list as is; null is accepted.
		this.ktsids = ktsids;
	}

	/**
	 * @return the guids
	 */
	public List<String> getGuids() {
		return guids;
	}

	/**
	 * @param guids the guids to set
	 */
	public void setGuids(List<String> guids) {
		this.guids = guids;
	}

	/**
	 * @return the studentCount
	 */
	public Integer getStudentCount() {
		return studentCount;
	}

	/**
	 * @param studentCount the studentCount to set
	 */
	public void setStudentCount(Integer studentCount) {
		this.studentCount = studentCount;
	}
	

	/**
	 * @return the formattedDateAssigned
	 */
	public String getFormattedDateAssigned() {
		return formattedDateAssigned;
	}

	/**
	 * @param formattedDateAssigned the formattedDateAssigned to set
	 */
	public void setFormattedDateAssigned(String formattedDateAssigned) {
		this.formattedDateAssigned = formattedDateAssigned;
	}

	/**
	 * @return the formattedDateCompleted
	 */
	public String getFormattedDateCompleted() {
		return formattedDateCompleted;
	}

	/**
	 * @param formattedDateCompleted the formattedDateCompleted to set
	 */
	public void setFormattedDateCompleted(String formattedDateCompleted) {
		this.formattedDateCompleted = formattedDateCompleted;
	}

	/**
	 * @return the formattedOwnerName
	 */
	public String getFormattedOwnerName() {
		return formattedOwnerName;
	}

	/**
	 * @param formattedOwnerName the formattedOwnerName to set
	 */
	public void setFormattedOwnerName(String formattedOwnerName) {
		this.formattedOwnerName = formattedOwnerName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getMinNumBooksToFinish() {
		return minNumBooksToFinish;
	}

	public void setMinNumBooksToFinish(Integer minNumBooksToFinish) {
		this.minNumBooksToFinish = minNumBooksToFinish;
	}

	public Integer getUserGroupCount() {
		return userGroupCount;
	}

	public void setUserGroupCount(Integer userGroupCount) {
		this.userGroupCount = userGroupCount;
	}
}
