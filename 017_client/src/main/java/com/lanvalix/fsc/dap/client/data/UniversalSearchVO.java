/*
 * Carries one search hit: a record id plus five can-flags for hold, open, checkout, remove-hold
 * and checkin, bound under a UniversalSearchVO root.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "UniversalSearchVO")
public class UniversalSearchVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String recordID;
	/**
	 * All five are primitives starting false, so an unset flag or one absent from the XML reads
	 * false.
	 */
	private boolean canHold;
	private boolean canOpen;
	private boolean canCheckout;
	private boolean canRemoveHold;
	private boolean canCheckin;

	/**
	 * The element is named recordId, in different case from the Java property recordID, so XML
	 * producers and consumers must use recordId.
	 */
	@XmlElement(name = "recordId")
	public String getRecordID() {
		return recordID;
	}

	public void setRecordID(String recordID) {
		this.recordID = recordID;
	}

	@XmlElement(name = "canHold")
	public boolean isCanHold() {
		return canHold;
	}

	public void setCanHold(boolean canHold) {
		this.canHold = canHold;
	}

	@XmlElement(name = "canOpen")
	public boolean isCanOpen() {
		return canOpen;
	}

	public void setCanOpen(boolean canOpen) {
		this.canOpen = canOpen;
	}

	@XmlElement(name = "canCheckout")
	public boolean isCanCheckout() {
		return canCheckout;
	}

	public void setCanCheckout(boolean canCheckout) {
		this.canCheckout = canCheckout;
	}

	@XmlElement(name = "canRemoveHold")
	public boolean isCanRemoveHold() {
		return canRemoveHold;
	}

	public void setCanRemoveHold(boolean canRemoveHold) {
		this.canRemoveHold = canRemoveHold;
	}

	@XmlElement(name = "canCheckin")
	public boolean isCanCheckin() {
		return canCheckin;
	}

	public void setCanCheckin(boolean canCheckin) {
		this.canCheckin = canCheckin;
	}
}
