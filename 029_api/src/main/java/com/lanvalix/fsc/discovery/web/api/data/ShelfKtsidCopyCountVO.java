package com.lanvalix.fsc.discovery.web.api.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Marshals as a "title" element with ktsid and total_copies attributes.
 */
@XmlRootElement(name="title")
public class ShelfKtsidCopyCountVO implements Serializable{
	

	private static final long serialVersionUID = 1L;

	private Long ktsID;
	private Integer totalCopies;
	
	public boolean isUnlimited() {
		// -1 means unlimited. A null total yields false rather than throwing.
		return Integer.valueOf(-1).equals(getTotalCopies());
	}

	/**
	 * Returns the value of the ktsID field.
	 * @return ktsID
	 */
	@XmlAttribute(name = "ktsid")
	public Long getKtsID() {
		return ktsID;
	}

	/**
	 * Sets the value for the ktsID field.
	 * @param ktsID the value to set
	 */
	public void setKtsID(Long ktsID) {
		this.ktsID = ktsID;
	}

	/**
	 * Returns the value of the totalCopies field.
	 * @return totalCopies
	 */
	@XmlAttribute(name = "total_copies")
	public Integer getTotalCopies() {
		return totalCopies;
	}

	/**
	 * Sets the value for the totalCopies field.
	 * @param totalCopies the value to set
	 */
	public void setTotalCopies(Integer totalCopies) {
		this.totalCopies = totalCopies;
	}

}
