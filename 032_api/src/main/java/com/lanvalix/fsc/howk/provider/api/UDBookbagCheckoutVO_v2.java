package com.lanvalix.fsc.howk.provider.api;

import com.lanvalix.fsc.howk.provider.api.enums.UDMaterialType;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One checkout in a patron's book bag.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UDBookbagCheckoutVO_v2 implements Serializable {
	private static final long serialVersionUID = 1L;

	private String documentID;
	private String title;
	private String sortableTitle;
	private String author;
	private UDMaterialType materialType;
	private List<String> isbns;
	private String dueDate;
	private boolean overdue;
	private boolean renewable;
	private String copyID;

	public UDBookbagCheckoutVO_v2() {
	}

	public UDBookbagCheckoutVO_v2(String documentID, String title, String sortableTitle, String author, UDMaterialType materialType, List<String> isbns, String dueDate, boolean overdue, boolean renewable, String copyID) {
		this.documentID = documentID;
		this.title = title;
		this.sortableTitle = sortableTitle;
		this.author = author;
		this.materialType = materialType;
		this.isbns = isbns;
		this.dueDate = dueDate;
		this.overdue = overdue;
		this.renewable = renewable;
		this.copyID = copyID;
	}

	public String getDocumentID() {
		return documentID;
	}

	public void setDocumentID(String documentID) {
		this.documentID = documentID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSortableTitle() {
		return sortableTitle;
	}

	public void setSortableTitle(String sortableTitle) {
		this.sortableTitle = sortableTitle;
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

	public String getDueDate() {
		return dueDate;
	}

	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}

	public boolean isOverdue() {
		return overdue;
	}

	public void setOverdue(boolean overdue) {
		this.overdue = overdue;
	}

	public boolean isRenewable() {
		return renewable;
	}

	public void setRenewable(boolean renewable) {
		this.renewable = renewable;
	}

	public String getCopyID() {
		return copyID;
	}

	public void setCopyID(String copyID) {
		this.copyID = copyID;
	}

}
