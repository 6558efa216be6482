/*
 * Wraps a list of award records for XML output. The list-taking constructor converts each AwardVO
 * into a group-name/award-name pair, keeping their order. The getter replaces a null list with an
 * empty one.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import com.lanvalix.fsc.destiny.session.cataloging.data.AwardVO;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Top level object for a list of award tags.
 * 
 * 
 */
@XmlRootElement
public class AwardInfoRecord {

	/**
	 * Starts out empty, so a no-arg instance serializes an empty awardList; it becomes null only
	 * through the setter.
	 */
	private List<AwardRecord> awardList = new ArrayList<AwardRecord>();

	public AwardInfoRecord() {}
	
	public AwardInfoRecord(List<AwardVO> awards) {
		addAwards(awards);
	}

	// Converts each award VO into an award record.
	private void addAwards(List<AwardVO> awards) {
		// The awards argument must not be null. Each VO adds one record, in order.
		for (AwardVO vo : awards) {
			awardList.add(new AwardRecord(vo.getGroupName(), vo.getAwardName()));
		}
	}
	
	/**
	 * Getters and setters.
	 */
	@XmlElementWrapper(name = "awardList")
	@XmlElement(name = "award")
	public List<AwardRecord> getAwardList() {
		// The fresh list returned for a null field is not stored.
		if (awardList == null) {
			return new ArrayList<AwardRecord>();
		}
		return awardList;
	}

	public void setAwardList(List<AwardRecord> awardList) {
		this.awardList = awardList;
	}
	
	
}
