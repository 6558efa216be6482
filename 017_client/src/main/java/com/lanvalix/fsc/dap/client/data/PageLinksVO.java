/*
 * Carries the self, first, previous, next and last links of a paged result, bound to the PageLinks
 * element. Field access is set, so JAXB reads and writes the annotated fields directly. The plain
 * getters and setters below are not separately bound.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "PageLinks")
@XmlAccessorType(XmlAccessType.FIELD)
public class PageLinksVO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Element names differ from field names: self maps to selfLink, first to firstLink, and so on
	 * for the rest.
	 */
	@XmlElement(name = "self")
	private String selfLink;
	
	@XmlElement(name = "first")
	private String firstLink;
	
	@XmlElement(name = "previous")
	private String previousLink;
	
	@XmlElement(name = "next")
	private String nextLink;
	
	@XmlElement(name = "last")
	private String lastLink;
	

	/**
	 * Each getter returns the value as read, or null when that element was absent.
	 */
	public String getSelfLink() {
		return selfLink;
	}

	public void setSelfLink(String selfLink) {
		this.selfLink = selfLink;
	}

	public String getFirstLink() {
		return firstLink;
	}

	public void setFirstLink(String firstLink) {
		this.firstLink = firstLink;
	}

	public String getPreviousLink() {
		return previousLink;
	}

	public void setPreviousLink(String previousLink) {
		this.previousLink = previousLink;
	}

	public String getNextLink() {
		return nextLink;
	}

	public void setNextLink(String nextLink) {
		this.nextLink = nextLink;
	}

	public String getLastLink() {
		return lastLink;
	}

	public void setLastLink(String lastLink) {
		this.lastLink = lastLink;
	}
	
	
}
