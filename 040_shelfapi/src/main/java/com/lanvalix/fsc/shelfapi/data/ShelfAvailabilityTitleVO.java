/*
 * Describes one title's availability, marshalled as a title element with attributes. The copies
 * count drives the derived views: -1 means unlimited and 0 means none on hand. getAvailability and
 * getAvailabilityString turn copies, totalCopies and inUse into a status code or into display
 * text.
 */
package com.lanvalix.fsc.shelfapi.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement (name = "title")
public class ShelfAvailabilityTitleVO implements Serializable 
{
	private static final long serialVersionUID = 1L;
	// Status codes returned by getAvailability.
	public final static Integer AVAILABILITY_IN_USE = 0;
	public final static Integer AVAILABILITY_IN = 1;
	public final static Integer AVAILABILITY_OUT = 2;
	private Long ktsID;
	private Integer copies;
	private Integer totalCopies;
	private boolean inUse;
	private boolean canDownload;
	private Integer current_checkouts;
	
	// Compares through Integer.equals, so a null copies count is simply not unlimited rather than
	// an error.
	public boolean isUnlimited()
	{
		return Integer.valueOf(-1).equals(getCopies());
	}
	
	// Any copies value other than 0, including null and the unlimited -1, yields AVAILABILITY_IN.
	// Only exactly 0 falls through to inUse, which picks AVAILABILITY_IN_USE when true and
	// AVAILABILITY_OUT when false.
	public Integer getAvailability()
	{
		Integer result = null;
		if (! Integer.valueOf(0).equals(getCopies()))
		{
			result = AVAILABILITY_IN;
		} else {
			result = inUse ? ShelfAvailabilityTitleVO.AVAILABILITY_IN_USE : ShelfAvailabilityTitleVO.AVAILABILITY_OUT;
		}
		return result;
	}
	
	// Unlimited takes precedence over the counts. Otherwise a non-negative total gives text such
	// as 2 of 5 available, with a null copies count printed as 0; a null or negative total leaves
	// the empty string.
	public String getAvailabilityString()
	{
		String result = "";
		if (isUnlimited())
		{
			result = "Unlimited Access";
		} else if (getTotalCopies() != null && getTotalCopies().intValue()>=0)
		{
			result = (getCopies() != null ? getCopies() : "0") + " of " + getTotalCopies() + " available";
		}
		return result;
	}

	@XmlAttribute (name = "ktsid")
	public Long getKtsID() 
	{
		return ktsID;
	}

	public void setKtsID(Long ktsID) 
	{
		this.ktsID = ktsID;
	}
	
	@XmlAttribute (name = "copies")
	public Integer getCopies() 
	{
		return copies;
	}
	
	public void setCopies(Integer copies) 
	{
		this.copies = copies;
	}
	
	@XmlAttribute (name = "total_copies")
	public Integer getTotalCopies() 
	{
		return totalCopies;
	}
	
	public void setTotalCopies(Integer totalCopies) 
	{
		this.totalCopies = totalCopies;
	}

	@XmlAttribute (name = "in_use")
	public boolean isInUse() {
		return inUse;
	}

	public void setInUse(boolean inUse) {
		this.inUse = inUse;
	}

	@XmlAttribute (name = "can_download")
	public boolean isCanDownload() {
		return canDownload;
	}

	public void setCanDownload(boolean canDownload) {
		this.canDownload = canDownload;
	}

	@XmlAttribute (name = "current_checkouts")
	public Integer getCurrent_checkouts() {
		return current_checkouts;
	}

	public void setCurrent_checkouts(Integer current_checkouts) {
		this.current_checkouts = current_checkouts;
	}
	
}
