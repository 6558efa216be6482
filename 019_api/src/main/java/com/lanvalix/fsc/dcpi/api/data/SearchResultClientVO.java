/*
 * Carries search output: the matched metadata records plus collection GUIDs reported as invalid
 * and as expired, under a searchResults root element. Each GUID collection is marshalled in its
 * own wrapper, and records appear as record elements inside a records wrapper. Equality and hash
 * use only the invalid GUIDs and the records, so two results that differ only in expired GUIDs
 * compare equal.
 */
package com.lanvalix.fsc.dcpi.api.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "searchResults")
public class SearchResultClientVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Collection<MetaRecordClientVO> records;
	
	@XmlElement(name = "InvalidCollectionGUID")
    @XmlElementWrapper(name = "InvalidCollectionGUIDs")
	public Collection<String> getInvalidCollectionGuids() {
		return invalidCollectionGuids;
	}

	public void setInvalidCollectionGuids(Collection<String> invalidCollectionGuids) {
		this.invalidCollectionGuids = invalidCollectionGuids;
	}


	@XmlElement(name = "ExpiredCollectionGUID")
    @XmlElementWrapper(name = "ExpiredCollectionGUIDs")
	public Collection<String> getExpiredCollectionGuids() {
		return expiredCollectionGuids;
	}

	public void setExpiredCollectionGuids(Collection<String> expiredCollectionGuids) {
		this.expiredCollectionGuids = expiredCollectionGuids;
	}

	/**
	 * Field initializers give both GUID collections empty lists under either constructor,
	 * including the one that takes records.
	 */
	private Collection<String> invalidCollectionGuids = new ArrayList<String>();
	private Collection<String> expiredCollectionGuids = new ArrayList<String>();	


	public SearchResultClientVO() {
		records = new ArrayList<>();
	}

	/**
	 * Stores the given collection as is, so passing null leaves records null, which equals and
	 * hashCode both handle.
	 */
	public SearchResultClientVO(Collection<MetaRecordClientVO> records) {
		this.records = records;
	}

	@XmlElementWrapper(name = "records")
	@XmlElement(name = "record")
	public Collection<MetaRecordClientVO> getRecords() {
		return records;
	}

	public void setRecords(Collection<MetaRecordClientVO> records) {
		this.records = records;
	}

	@Override
	public int hashCode() {
	   final int prime = 31;
	   int result = 1;
	   result = prime * result + ((invalidCollectionGuids == null) ? 0 : invalidCollectionGuids.hashCode());
	   result = prime * result + ((records == null) ? 0 : records.hashCode());
	   return result;
	}

	/**
	 * Each collection is compared with its own equals. For the ArrayList defaults this is
	 * order-sensitive, and a list never equals a collection that is not a List, such as a Set.
	 */
	@Override
	public boolean equals(Object obj) {
	   if (this == obj)
	      return true;
	   if (obj == null)
	      return false;
	   if (getClass() != obj.getClass())
	      return false;
	   SearchResultClientVO other = (SearchResultClientVO) obj;
	   if (invalidCollectionGuids == null) {
	      if (other.invalidCollectionGuids != null)
	         return false;
	   } else if (!invalidCollectionGuids.equals(other.invalidCollectionGuids))
	      return false;
	   if (records == null) {
	      if (other.records != null)
	         return false;
	   } else if (!records.equals(other.records))
	      return false;
	   return true;
	}
	
	
	
}
