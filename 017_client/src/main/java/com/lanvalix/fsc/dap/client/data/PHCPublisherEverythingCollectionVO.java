/*
 * Wraps a list of PHCPublisherEverythingVO entries under the root element phcPublisherEverythings,
 * with each entry written as a phcPublisherEverything element.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "phcPublisherEverythings")
public class PHCPublisherEverythingCollectionVO implements Serializable {
	private static final long serialVersionUID = -7980061241441714270L;
	private List<PHCPublisherEverythingVO> phcPublisherEverythings;

	/**
	 * Starts with an empty list, so callers can add entries right away without a null check.
	 */
	public PHCPublisherEverythingCollectionVO() {
		this(new ArrayList<PHCPublisherEverythingVO>());
	}

	/**
	 * Keeps the given list reference as it is; a null argument leaves the collection null.
	 */
	public PHCPublisherEverythingCollectionVO(List<PHCPublisherEverythingVO> phcPublisherEverythings) {
		this.phcPublisherEverythings = phcPublisherEverythings;
	}

	@XmlElement(name = "phcPublisherEverything")
	public List<PHCPublisherEverythingVO> getPHCPublisherEverythings() {
		return phcPublisherEverythings;
	}

	public void setPHCPublisherEverythings(List<PHCPublisherEverythingVO> phcPublisherEverythings) {
		this.phcPublisherEverythings = phcPublisherEverythings;
	}
}
