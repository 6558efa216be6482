/*
 * Wraps a list of RightVO so that JAXB maps it to a rights root element holding one right element
 * per entry.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "rights")
public class RightCollectionVO implements Serializable {

	private static final long serialVersionUID = -4010791705856382550L;

	/**
	 * Starts as an empty list, so getRights returns null only after setRights(null).
	 */
	private List<RightVO> rights = new ArrayList<RightVO>();
	
	/**
	 * Returns the live list, so JAXB fills it during unmarshalling and any caller edits change
	 * this collection.
	 */
	@XmlElement(name = "right")
	public List<RightVO> getRights() {
		return rights;
	}

	public void setRights(List<RightVO> rights) {
		this.rights = rights;
	}

	/**
	 * The list's own toString renders each right inside the brackets.
	 */
	@Override
	public String toString() {
		return "RightCollectionVO [rights=" + rights + "]";
	}

	
}
