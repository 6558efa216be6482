/*
 * An ArrayList of ResourceResultVO that JAXB maps to a ResourceResults root element holding one
 * ResourceResult element per entry.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "ResourceResults")
public class ResourceResultCollectionVO extends ArrayList<ResourceResultVO> {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as an empty list, through the implicit super() call.
	 */
	public ResourceResultCollectionVO() {
		//default constructor
	}
	
	public ResourceResultCollectionVO(int size) {
		super(size);
	}
	
	/**
	 * Copies the given entries into the new collection; a null list throws NullPointerException.
	 */
	public ResourceResultCollectionVO(List<ResourceResultVO> Resources) {
		super(Resources);
	}

	/**
	 * Returns this same object rather than a copy, so edits through the returned list change the
	 * collection that gets marshalled.
	 */
	@XmlElement(name = "ResourceResult")
	public List<ResourceResultVO> getResources() {
		return this;
	}
	
	
}
