/*
 * Holds the parameters of a title and copy list job as a JAXB root element, so one object can be
 * marshalled to XML and passed to the remote shelfapi calls that take it. Each field has a getter
 * tagged with an XmlElement name equal to the field name, plus a plain setter, and the fields
 * themselves carry no annotations. equals and hashCode use the same eight fields, so two jobs
 * holding equal values behave as the same key in hashed collections.
 */
package com.lanvalix.fsc.shelfapi.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TitleCopyListJobVO implements Serializable {
	
	/**
	 * Both title bounds start null and are stored exactly as given; nothing in this class checks
	 * or orders them.
	 */
	private String titleFrom = null;
	private String titleTo = null;
	/**
	 * Starts as an empty list, but setGuids can replace it with null, so equals, hashCode and
	 * toString each test for null before touching it.
	 */
	private List<String> guids = new ArrayList<String>();
	private boolean withCheckedOutCopies = false;
	private boolean withAvailableCopies = false;
	/**
	 * Stays at the int default of 0 when never set; this class gives no meaning to particular
	 * values.
	 */
	private int limitToCircOperator;
	private int circulatedCount;
	/**
	 * Kept as a plain string, and no date format is parsed or checked here.
	 */
	private String checkedOutSinceDate = null;
	
	@XmlElement(name = "titleFrom")
	public String getTitleFrom() {
		return titleFrom;
	}
	public void setTitleFrom(String titleFrom) {
		this.titleFrom = titleFrom;
	}
	
	@XmlElement(name = "titleTo")
	public String getTitleTo() {
		return titleTo;
	}
	public void setTitleTo(String titleTo) {
		this.titleTo = titleTo;
	}
	
	@XmlElement(name = "guids")
	public List<String> getGuids() {
		// Returns the stored list itself, so a caller that adds guids to it changes this job and
		// its hash code.
		return guids;
	}
	public void setGuids(List<String> guids) {
		this.guids = guids;
	}
	
	@XmlElement(name = "withCheckedOutCopies")
	public boolean isWithCheckedOutCopies() {
		return withCheckedOutCopies;
	}
	public void setWithCheckedOutCopies(boolean withCheckedOutCopies) {
		this.withCheckedOutCopies = withCheckedOutCopies;
	}
	
	@XmlElement(name = "withAvailableCopies")
	public boolean isWithAvailableCopies() {
		return withAvailableCopies;
	}
	public void setWithAvailableCopies(boolean withAvailableCopies) {
		this.withAvailableCopies = withAvailableCopies;
	}
	
	
	@XmlElement(name = "limitToCircOperator")
	public int getLimitToCircOperator() {
		return limitToCircOperator;
	}
	public void setLimitToCircOperator(int limitToCircOperator) {
		this.limitToCircOperator = limitToCircOperator;
	}
	
	@XmlElement(name = "circulatedCount")
	public int getCirculatedCount() {
		return circulatedCount;
	}
	public void setCirculatedCount(int circulatedCount) {
		this.circulatedCount = circulatedCount;
	}


	@XmlElement(name = "checkedOutSinceDate")
	public String getCheckedOutSinceDate() {
		return checkedOutSinceDate;
	}
	public void setCheckedOutSinceDate(String checkedOutSinceDate) {
		this.checkedOutSinceDate = checkedOutSinceDate;
	}
	
	
	@Override
	public int hashCode() {
		// Mixes every field with the multiplier 31, and int overflow simply wraps. For example,
		// with checkedOutSinceDate null and circulatedCount 0, result goes from 1 to 31 and then
		// to 961 before the list is mixed in.
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((checkedOutSinceDate == null) ? 0 : checkedOutSinceDate
						.hashCode());
		result = prime * result + circulatedCount;
		
		// An empty list hashes as 1 while a null list adds 0, so empty and null guids give
		// different hashes, which matches equals because it also tells them apart.
		result = prime * result + ((guids == null) ? 0 : guids.hashCode());
		
		result = prime * result + limitToCircOperator;
		result = prime * result
				+ ((titleFrom == null) ? 0 : titleFrom.hashCode());
		result = prime * result
				+ ((titleTo == null) ? 0 : titleTo.hashCode());
		// The booleans add 1231 for true and 1237 for false, the same constants Boolean.hashCode
		// uses.
		result = prime * result + (withAvailableCopies ? 1231 : 1237);
		result = prime * result + (withCheckedOutCopies ? 1231 : 1237);
		return result;
	}
	
	
	@Override
	public String toString() {
		// Labels and values are joined with no separator between the scalar fields; only each guid
		// entry ends with a newline.
		String result = "checkedOutSinceDate: " + checkedOutSinceDate; 
		result += "circulatedCount: " + circulatedCount;
		result += "limitToCircOperator: " + limitToCircOperator;
		result += "titleFrom: " + titleFrom;
		result += "titleTo: " + titleTo;
		result += "withAvailableCopies: " + withAvailableCopies;
		result += "withCheckedOutCopies: " + withCheckedOutCopies;
		
		if (guids != null) {
			Iterator<String> guidIterator = guids.iterator();
			while(guidIterator.hasNext()) {
				String guid = guidIterator.next();
				result += "guid: " + guid + "\n";
			}
		}
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Compares exact classes rather than using instanceof, so an instance of a subclass is
		// never equal to a plain TitleCopyListJobVO.
		if (getClass() != obj.getClass())
			return false;
		TitleCopyListJobVO other = (TitleCopyListJobVO) obj;
		if (checkedOutSinceDate == null) {
			if (other.checkedOutSinceDate != null)
				return false;
		} else if (!checkedOutSinceDate.equals(other.checkedOutSinceDate))
			return false;
		if (circulatedCount != other.circulatedCount)
			return false;
		
		// List equality goes element by element in order, so the same guids in a different order
		// make two jobs unequal.
		if (guids == null) {
			if (other.guids != null)
				return false;
		} else if (!guids.equals(other.guids))
			return false;
		if (limitToCircOperator != other.limitToCircOperator)
			return false;
		if (titleFrom == null) {
			if (other.titleFrom != null)
				return false;
		} else if (!titleFrom.equals(other.titleFrom))
			return false;
		if (titleTo == null) {
			if (other.titleTo != null)
				return false;
		} else if (!titleTo.equals(other.titleTo))
			return false;
		if (withAvailableCopies != other.withAvailableCopies)
			return false;
		if (withCheckedOutCopies != other.withCheckedOutCopies)
			return false;
		return true;
	}
	

}
