/*
 * Describes one patron record and the messages about it: name, barcode, type and GUID, bound by
 * JAXB under a userImportRecordsResponse root. Messages are written inside a messages wrapper, one
 * message element each.
 */
package com.lanvalix.fsc.dap.client.data.internal;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "userImportRecordsResponse")
public class UserDeleteResponseRecordVO implements Serializable {
	private static final long serialVersionUID = 1L;

	private String patronName;
	private String patronBarcode;
	private String patronType;
	private String patronGUID;

	/**
	 * Starts empty so a record with no messages yields an empty list rather than null.
	 */
	private List<String> messages = new ArrayList<String>();
	

	@XmlElementWrapper(name = "messages")
	@XmlElement(name = "message")
	public List<String> getMessages() {
		return messages;
	}

	/**
	 * Replaces the whole list, so a caller still holding the old list no longer sees this record's
	 * messages.
	 */
	public void setMessage(List<String> messages) {
		this.messages = messages;
	}

	@XmlElement(name = "patronName")
	public String getPatronName() {
		return patronName;
	}

	public void setPatronName(String patronName) {
		this.patronName = patronName;
	}

	@XmlElement(name = "patronBarcode")
	public String getPatronBarcode() {
		return patronBarcode;
	}

	public void setPatronBarcode(String patronBarcode) {
		this.patronBarcode = patronBarcode;
	}

	@XmlElement(name = "patronGUID")
	public String getPatronGUID() {
		return patronGUID;
	}

	public void setPatronGUID(String patronGUID) {
		this.patronGUID = patronGUID;
	}

	@XmlElement(name = "patronType")
	public String getPatronType() {
		return patronType;
	}

	public void setPatronType(String patronType) {
		this.patronType = patronType;
	}
}
