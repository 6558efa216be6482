/*
 * Holds one hold in a bookbag: the same document fields as a history item, plus the hold's
 * expiration date, its HoldStatus_v2 status and whether it can be removed. It is filled either by
 * the nine-argument constructor or by the no-arg constructor and setters, as Jackson does when
 * reading JSON. Unknown JSON properties are ignored, and no field is validated.
 */
package com.lanvalix.fsc.howk.provider.api;

import com.lanvalix.fsc.howk.provider.api.enums.HoldStatus_v2;
import com.lanvalix.fsc.howk.provider.api.enums.UDMaterialType;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UDBookbagHoldVO_v2 {

	// Document data follows
	/**
	 * Document identification string
	 */	
	
	private String documentID;
	/**
	 * Document title
	 */	
	private String title;
	/**
	 * Sortable title, as opposed to the standard title
	 */
	private String sortableTitle;
	/**
	 * Document Author
	 */	
	private String author;
	/**
	 * Document material type.
	 */	
	private UDMaterialType materialType;
	/**
	 * List of ISBN numbers.
	 */

	private List<String> isbns;

	// Circ related stuff follows
	/**
	 * Hold Expiration date
	 */	
	private String expirationDate;
	/**
	 * Hold status code.  See {@link HoldStatus_v2}
	 */	
	private HoldStatus_v2 status;
	/**
	 * Hold removeable flag.
	 */	

	private boolean removeable;
	
	/**
	 * Jackson needs this no-arg constructor to build an instance before calling the setters.
	 */
	public UDBookbagHoldVO_v2() {
	}
	
	 
	/**
	 * The boolean argument isRemoveable goes into the field removeable. The isbns list is stored
	 * by reference, not copied.
	 */
	public UDBookbagHoldVO_v2(String documentId, String title, String sortableTitle, String author, UDMaterialType materialType,
			List<String> isbns, String expirationDate, HoldStatus_v2 status, boolean isRemoveable) {
		super();
		this.documentID = documentId;
		this.title = title;
		this.sortableTitle = sortableTitle;
		this.author = author;
		this.materialType = materialType;
		this.isbns = isbns;
		this.expirationDate = expirationDate;
		this.status = status;
		this.removeable = isRemoveable;
	}

	public String getDocumentID() {
		return documentID;
	}

	public void setDocumentID(String documentId) {
		this.documentID = documentId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public UDMaterialType getMaterialType() {
		return materialType;
	}

	public void setMaterialType(UDMaterialType materialType) {
		this.materialType = materialType;
	}

	public List<String> getIsbns() {
		return isbns;
	}

	public void setIsbns(List<String> isbns) {
		this.isbns = isbns;
	}

	public String getSortableTitle() {
		return sortableTitle;
	}

	public void setSortableTitle(String sortableTitle) {
		this.sortableTitle = sortableTitle;
	}

	/**
	 * The expiration date is an unparsed string, so nothing here compares or checks it.
	 */
	public String getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}

	public HoldStatus_v2 getStatus() {
		return status;
	}

	public void setStatus(HoldStatus_v2 status) {
		this.status = status;
	}

	/**
	 * With the "is" prefix on a boolean getter, the bean property is named removeable. An absent
	 * value reads as false.
	 */
	public boolean isRemoveable() {
		return removeable;
	}

	public void setRemoveable(boolean isRemoveable) {
		this.removeable = isRemoveable;
	} 
	
}
