/*
 * Holds document IDs and, optionally, a list of cache versions matched to them by position. It is
 * Serializable and can be read as JSON or as a JAXB root element. Both lists take part in equals
 * and hashCode.
 */
package com.lanvalix.fsc.howk.provider.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * A value object that captures a list of document IDs and,
 * optionally, their cache versions.
 * 
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@XmlRootElement
public class UDDocumentListVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<String> documentList;
	/**
	 * Null unless set through the three-arg constructor or the setter, and then left out of the
	 * JSON output.
	 */
	private List<Long> cacheVersionList_v5;

	/**
	 * Leaves cacheVersionList_v5 null, so add(String, Long) needs setCacheVersionList_v5 first;
	 * otherwise the ID is appended before the version append throws.
	 */
	public UDDocumentListVO() {
		this.documentList = new ArrayList<String>();
	}

	public UDDocumentListVO(List<String> documentList) {
		this.documentList = documentList;
	}

	/**
	 * Sets documentList through the one-arg constructor before the version list is stored.
	 */
	public UDDocumentListVO(List<String> documentList, List<Long> cacheVersionList_v5) {
		this(documentList);
		this.cacheVersionList_v5 = cacheVersionList_v5;
	}

	public List<String> getDocumentList() {
		return documentList;
	}

	public void setDocumentList(List<String> documentList) {
		this.documentList = documentList;
	}

	public void add(String documentId) {
		documentList.add(documentId);
	}
	
	/**
	 * Appends to both lists, so index i of versions matches index i of IDs only if they started
	 * equal in length. For example, ["a"] and [3] followed by add("b", 7) give ["a","b"] and
	 * [3,7].
	 */
	public void add(String documentId, Long cacheVersion_v5){
		documentList.add(documentId);
		cacheVersionList_v5.add(cacheVersion_v5);
	}

	public List<Long> getCacheVersionList_v5() {
		return cacheVersionList_v5;
	}

	public void setCacheVersionList_v5(List<Long> cacheVersionList_v5) {
		this.cacheVersionList_v5 = cacheVersionList_v5;
	}

	/**
	 * A default instance has an empty list with hash 1, so (31*1+1)*31 + 0 for the null versions
	 * gives 992.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((documentList == null) ? 0 : documentList.hashCode());
		result = prime * result + ((cacheVersionList_v5 == null) ? 0 : cacheVersionList_v5.hashCode());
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
		UDDocumentListVO other = (UDDocumentListVO) obj;
		// Each list counts as equal when both are null or when List.equals holds, so order and
		// duplicates matter.
		if (documentList == null) {
			if (other.documentList != null)
				return false;
		} else if (!documentList.equals(other.documentList))
			return false;
		if (cacheVersionList_v5 == null) {
			if (other.cacheVersionList_v5 != null)
				return false;
		} else if (!cacheVersionList_v5.equals(other.cacheVersionList_v5))
			return false;
		return true;
	}

}
