/*
 * Reports the outcome of pushing patron and circulation types to one site, which the siteName
 * attribute names. Five message lists record added and updated patron types, added and updated
 * circulation types, and errors. JAXB writes each list inside its own wrapper element, with one
 * child per message. hasPatronMessages and hasCircMessages tell callers whether either group holds
 * anything.
 */
package com.lanvalix.fsc.dap.client.data.internal;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "PatronPushResponse")
public class PatronPushResponseVO implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Written as an XML attribute on the root element rather than as a child element.
	 */
	private String siteName;
	/**
	 * Every list starts empty, so the has...Messages checks can call size() on a fresh instance.
	 */
	private List<String> patronTypesAddedMessages = new ArrayList<String>();
	private List<String> patronTypesUpdatedMessages = new ArrayList<String>();
	private List<String> circTypesAddedMessages = new ArrayList<String>();
	private List<String> circTypesUpdatedMessages = new ArrayList<String>();
	private List<String> errorMessages = new ArrayList<String>();

	@XmlAttribute(name = "siteName")
	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	@XmlElementWrapper(name = "patronTypesAddedMessages")
	@XmlElement(name = "patronTypesAddedMessage")
	public List<String> getPatronTypesAddedMessages() {
		return patronTypesAddedMessages;
	}

	public void setPatronTypesAddedMessages(List<String> patronTypesAddedMessages) {
		this.patronTypesAddedMessages = patronTypesAddedMessages;
	}

	@XmlElementWrapper(name = "patronTypesUpdatedMessages")
	@XmlElement(name = "patronTypesUpdatedMessage")
	public List<String> getPatronTypesUpdatedMessages() {
		return patronTypesUpdatedMessages;
	}

	public void setPatronTypesUpdatedMessages(List<String> patronTypesUpdatedMessages) {
		this.patronTypesUpdatedMessages = patronTypesUpdatedMessages;
	}

	@XmlElementWrapper(name = "circTypesAddedMessages")
	@XmlElement(name = "circTypesAddedMessage")
	public List<String> getCircTypesAddedMessages() {
		return circTypesAddedMessages;
	}

	public void setCircTypesAddedMessages(List<String> circTypesAddedMessages) {
		this.circTypesAddedMessages = circTypesAddedMessages;
	}

	@XmlElementWrapper(name = "circTypesUpdatedMessages")
	@XmlElement(name = "circTypesUpdatedMessage")
	public List<String> getCircTypesUpdatedMessages() {
		return circTypesUpdatedMessages;
	}

	public void setCircTypesUpdatedMessages(List<String> circTypesUpdatedMessages) {
		this.circTypesUpdatedMessages = circTypesUpdatedMessages;
	}
	
	@XmlElementWrapper(name = "errorMessages")
	@XmlElement(name = "errorMessage")
	public List<String> getErrorMessages() {
		return errorMessages;
	}

	public void setErrorMessages(List<String> errorMessages) {
		this.errorMessages = errorMessages;
	}
	
	/**
	 * True when either patron list holds at least one entry; no added messages and one updated
	 * message gives true. Error messages are not counted.
	 */
	public boolean hasPatronMessages(){
		return getPatronTypesAddedMessages().size() > 0 || getPatronTypesUpdatedMessages().size() > 0;
	}
	
	/**
	 * Same rule for the two circulation lists; error messages are ignored here too.
	 */
	public boolean hasCircMessages(){
		return getCircTypesAddedMessages().size() > 0 || getCircTypesUpdatedMessages().size() > 0;
	}
}
