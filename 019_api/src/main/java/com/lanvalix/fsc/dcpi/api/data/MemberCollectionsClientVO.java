/*
 * Returns a batch of member collections together with the GUIDs that could not be found,
 * marshalled under a collectionVO root element. The constructor creates both lists so
 * addCollection and addCollectionNotFound work at once. The setters replace the lists with the
 * caller's references, and after a null is set the matching add method throws
 * NullPointerException. Equality and hash use both lists in order, and a null list equals only a
 * null list.
 */
package com.lanvalix.fsc.dcpi.api.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="collectionVO")
public class MemberCollectionsClientVO implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private List<MemberCollectionClientVO> collections;

	private List<String> collectionsNotFound;
	
	public MemberCollectionsClientVO() {
		this.collections = new ArrayList<MemberCollectionClientVO>();
		this.collectionsNotFound = new ArrayList<String>();
	}

	public void addCollection(MemberCollectionClientVO collection) {
		collections.add(collection);
	}

	public void addCollectionNotFound(String guid) {
		collectionsNotFound.add(guid);
	}
	
	/**
	 * Each collection is written as a repeated collections element with no wrapper, and each
	 * missing GUID as a repeated collectionsNotFound element.
	 */
	@XmlElement(name="collections")
	public List<MemberCollectionClientVO> getCollections() {
		return collections;
	}

	public void setCollections(List<MemberCollectionClientVO> collections) {
		this.collections = collections;
	}

	@XmlElement(name="collectionsNotFound")
	public List<String> getCollectionsNotFound() {
		return collectionsNotFound;
	}

	public void setCollectionsNotFound(List<String> collectionsNotFound) {
		this.collectionsNotFound = collectionsNotFound;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Example: two empty lists (hash 1 each) give 31*1+1 = 32, then 31*32+1 = 993.
		result = prime * result + ((collections == null) ? 0 : collections.hashCode());
		result = prime * result + ((collectionsNotFound == null) ? 0 : collectionsNotFound.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MemberCollectionsClientVO other = (MemberCollectionsClientVO) obj;
		if (collections == null) {
			if (other.collections != null)
				return false;
		} else if (!collections.equals(other.collections))
			return false;
		if (collectionsNotFound == null) {
			if (other.collectionsNotFound != null)
				return false;
		} else if (!collectionsNotFound.equals(other.collectionsNotFound))
			return false;
		return true;
	}
	
	
	

}
