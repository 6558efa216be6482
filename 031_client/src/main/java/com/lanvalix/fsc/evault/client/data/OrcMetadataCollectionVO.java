/*
 * Holds OrcMetadataVO entries as a list that JAXB writes under an orcMetaDatas root element.
 */
package com.lanvalix.fsc.evault.client.data;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="orcMetaDatas")
public class OrcMetadataCollectionVO extends ArrayList<OrcMetadataVO> {

    public OrcMetadataCollectionVO() {
	}

	public OrcMetadataCollectionVO(Collection<? extends OrcMetadataVO> c) {
		super(c);
	}

	public OrcMetadataCollectionVO(int initialCapacity) {
		super(initialCapacity);
	}

	/**
	 * Returns the list itself, so JAXB reads and writes this collection's own entries as repeated
	 * orcMetaData child elements.
	 */
	@XmlElement(name="orcMetaData")
	public OrcMetadataCollectionVO getMetadatas() {
	    return this;
	}
}
