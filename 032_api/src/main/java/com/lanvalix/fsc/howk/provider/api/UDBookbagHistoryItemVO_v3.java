/*
 * Holds one entry of a bookbag's checkout history: the document's ID, titles, author, material
 * type, ISBN list and the date it was checked out. Either the all-field constructor fills it, or
 * the no-arg constructor followed by setters, which is how Jackson builds it from JSON. The
 * setters don't check their values.
 */
package com.lanvalix.fsc.howk.provider.api;

import com.lanvalix.fsc.howk.provider.api.enums.UDMaterialType;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Jackson skips JSON properties that have no matching setter instead of failing the read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UDBookbagHistoryItemVO_v3 {

	protected String documentID;
	protected String title;
	protected String sortableTitle;
	protected String author;
	protected UDMaterialType materialType;
	protected List<String> isbns;

	/**
	 * The date is kept as the string it arrived as and is never parsed, so any format passes
	 * through unchanged.
	 */
	protected String checkedOutDate;

	public UDBookbagHistoryItemVO_v3() {
	}

	public UDBookbagHistoryItemVO_v3(String documentId, String title, String sortableTitle, String author, UDMaterialType materialType,
			List<String> isbns, String checkedOutDate) {
		super();
		this.documentID = documentId;
		this.title = title;
		this.sortableTitle = sortableTitle;
		this.author = author;
		this.materialType = materialType;
		// The caller's list is stored, not copied, so later changes to it show in this item.
		this.isbns = isbns;
		this.checkedOutDate = checkedOutDate;
	}

	public String getDocumentID() {
		return documentID;
	}

	/**
	 * The parameter is spelled documentId, but the bean property comes from the accessor names, so
	 * JSON uses documentID.
	 */
	public void setDocumentID(String documentId) {
		this.documentID = documentId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the sortableTitle
	 */
	public String getSortableTitle() {
		return sortableTitle;
	}

	/**
	 * @param sortableTitle the sortableTitle to set
	 */
	public void setSortableTitle(String sortableTitle) {
		this.sortableTitle = sortableTitle;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	/**
	 * @return the materialType
	 */
	public UDMaterialType getMaterialType() {
		return materialType;
	}

	/**
	 * @param materialType the materialType to set
	 */
	public void setMaterialType(UDMaterialType materialType) {
		this.materialType = materialType;
	}

	public List<String> getIsbns() {
		return isbns;
	}

	public void setIsbns(List<String> isbns) {
		this.isbns = isbns;
	}

	/**
	 * @return the checkedOutDate
	 */
	public String getCheckedOutDate() {
		return checkedOutDate;
	}

	/**
	 * @param checkedOutDate the checkedOutDate to set
	 */
	public void setCheckedOutDate(String checkedOutDate) {
		this.checkedOutDate = checkedOutDate;
	}

}
