/*
 * Holds the external link values that JAXB writes as repeated EXTERNALLINK elements.
 */
package com.lanvalix.fsc.webpath.clientjar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

/**
 * The set of external links for the Book for viewing elsewhere (possibly).
 *
 */
public class WPEExternalLinks implements Serializable {

	private static final long serialVersionUID = 1L;

	/** List of external links that can be found on the page. */
	private List<WPEURLStringValue> externalLink = new ArrayList<WPEURLStringValue>();

	
	@XmlElement(name="EXTERNALLINK")
	public List<WPEURLStringValue> getExternalLink() {
		return externalLink;
	}

	/**
	 * The list starts empty rather than null, so addExternalLink works at once, but passing null
	 * here makes later addExternalLink calls throw NullPointerException.
	 */
	public void setExternalLinks(List<WPEURLStringValue> externalLink) {
		this.externalLink = externalLink;
	}

	public void addExternalLink(WPEURLStringValue link) {
		this.externalLink.add(link);
	}
	
}
