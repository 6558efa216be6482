/*
 * A group-name/award-name pair, written out as an award element. The getters turn null into an
 * empty string, so a no-arg instance reports two blanks rather than nulls.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import com.lanvalix.fsc.commons.string.StringHelper;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Awards for an item supported in the destiny data model.
 * 
 * 
 */
@XmlRootElement(name = "award")
public class AwardRecord {
	private String groupName = null;
	private String awardName = null;
	
	public AwardRecord() {}
	
	/**
	 * Stores the values as given; the blank substitution happens only when they are read back.
	 */
	public AwardRecord(String groupName, String awardName) {
		this.groupName = groupName;
		this.awardName = awardName;
	}
	/**
	 * Getters and setters.
	 */
	public String getGroupName() {
		return StringHelper.convertNullToBlank(groupName);
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public String getAwardName() {
		return StringHelper.convertNullToBlank(awardName);
	}
	public void setAwardName(String awardName) {
		this.awardName = awardName;
	}
	
	
}
