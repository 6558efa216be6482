package com.lanvalix.fsc.discovery.web.api.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Marshals as a "title" element with flrid and total_copies attributes.
 */
@XmlRootElement(name="title")
public class ShelfFollettidCopyCountVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String lanvalixID;
	private Integer totalCopies;

	public boolean isUnlimited() {
		// A total of -1 marks unlimited copies. Comparing through Integer.equals makes a null
		// total give false instead of an unboxing exception.
		return Integer.valueOf(-1).equals(getTotalCopies());
	}

	/**
	 * Returns the value of the lanvalixID field.
	 * @return lanvalixID
	 */
	@XmlAttribute(name = "flrid")
	public String getLanvalixID() {
		return lanvalixID;
	}

	/**
	 * Sets the value for the lanvalixID field.
	 * @param lanvalixID the value to set
	 */
	public void setLanvalixID(String lanvalixID) {
		this.lanvalixID = lanvalixID;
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
