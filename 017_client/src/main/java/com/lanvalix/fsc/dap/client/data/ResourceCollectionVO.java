/*
 * An ArrayList of ResourceVO that JAXB maps to a Resources root element holding one Resource
 * element per entry.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "Resources")
public class ResourceCollectionVO extends ArrayList<ResourceVO> {

	private static final long serialVersionUID = 1L;
	
	public ResourceCollectionVO() {
		super();
	}
	
	/**
	 * The size is only the initial capacity, so the collection still starts empty.
	 */
	public ResourceCollectionVO(int size) {
		super(size);
	}
	
	/**
	 * Copies the elements of the given list into the new collection; a null list throws
	 * NullPointerException.
	 */
	public ResourceCollectionVO(List<ResourceVO> resources) {
		super(resources);
	}

	/**
	 * Returns the collection itself, so JAXB sees the entries as repeated Resource elements, and a
	 * change made through the returned list changes this collection.
	 */
	@XmlElement(name = "Resource")
    public List<ResourceVO> getResource() {
        return this;
    }
}
