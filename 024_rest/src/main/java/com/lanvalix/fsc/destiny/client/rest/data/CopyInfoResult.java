/*
 * Describes one copy's status for XML: identifying details, circulation type, status, location,
 * notes and, when there is one, the current checkout. The main constructor reads every field from
 * a CopyStatusValue and turns each CopyNoteVO into a NoteResult. The no-arg constructor, which
 * copyNotFound also uses, leaves everything empty with success false. Neither constructor sets
 * success or coverImage, so callers must set them through their setters.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import com.lanvalix.fsc.destiny.entity.ejb3.CopyNoteVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.CopyStatusValue;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

// Result of a copy info / copy status lookup.
@XmlRootElement(name = "copyInfoResult")
public class CopyInfoResult {

	// List of notes (CopyNoteVO).
	private List<NoteResult> notes = new ArrayList<NoteResult>();
	
	private String barcode;
	private String title;
	private String author;
	/**
	 * No constructor fills this field; it is set only through setCoverImage.
	 */
	private String coverImage;
	private String circType;
	private String isbn;
	private String status;
	private String followettEBookURL;
	private String callNumber;
	private String location;
	private String department;
	private String custodian;
	/**
	 * Neither constructor sets this to true, so it reads true only after setSuccess(true).
	 */
	private boolean success;
	private Long bibId;
	
	private CheckoutValue currentCheckout;
	
	/**
	 * Constructors.
	 */
	public CopyInfoResult() {
		this.success = false;
	}
	
	/**
	 * Requires getCopyInfo() and its getCopyValue() to be non-null, since most fields are read
	 * through them, and noteList must also be non-null. The siteId is passed only to the checkout
	 * conversion.
	 */
	public CopyInfoResult(CopyStatusValue copyStatusValue, List<CopyNoteVO> noteList, Long siteId) {
		this.barcode = copyStatusValue.getCopyInfo().getCopyValue().getCopyBarcode();
		this.title = copyStatusValue.getCopyInfo().getTitle();
		this.author = copyStatusValue.getCopyInfo().getAuthor();
		this.followettEBookURL = copyStatusValue.getCopyInfo().getCopyValue().getLanvalixEBookURL();
		this.circType = copyStatusValue.getCopyInfo().getCircTypeDescription();
		this.isbn = copyStatusValue.getCopyInfo().getIsbn();
		this.status = copyStatusValue.getCopyInfo().getStatus();
		this.callNumber = copyStatusValue.getCopyInfo().getCopyValue().getCallNumber();
		this.location = copyStatusValue.getCopyInfo().getLocationDescription();
		this.department = copyStatusValue.getCopyInfo().getDepartmentName();
		this.custodian = copyStatusValue.getCopyInfo().getCustodianName();
		this.bibId = copyStatusValue.getCopyInfo().getCopyValue().getBibID();
		
		// Without a current checkout this field stays null, and JAXB then leaves the
		// currentCheckout element out by default.
		if (copyStatusValue.getCurrentCheckout() != null) {
			this.currentCheckout = new CheckoutValue(copyStatusValue.getCurrentCheckout(), siteId);
		}
		
		// Iterate over the notes list.
		for (CopyNoteVO vo : noteList) {
			// Each note becomes a NoteResult, appended in list order to the empty list made at
			// field initialization.
			notes.add(new NoteResult(vo));
		}
	}
	
	/**
	 * Getters and setters.
	 */
	@XmlElementWrapper(name = "notes")
	@XmlElement(name = "note")
	public List<NoteResult> getNotes() {
		return notes;
	}

	public void setNotes(List<NoteResult> notes) {
		this.notes = notes;
	}

	public String getBarcode() {
		return barcode;
	}
	public void setBarcode(String barcode) {
		this.barcode = barcode;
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
	public String getCoverImage() {
		return coverImage;
	}
	public void setCoverImage(String coverImage) {
		this.coverImage = coverImage;
	}
	public String getCircType() {
		return circType;
	}
	public void setCircType(String circType) {
		this.circType = circType;
	}
	public String getIsbn() {
		return isbn;
	}
	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	/**
	 * The field is spelled followettEBookURL, but JAXB binds through this public getter/setter
	 * pair, so the XML element is lanvalixEBookURL.
	 */
	public String getLanvalixEBookURL() {
		return followettEBookURL;
	}
	public void setLanvalixEBookURL(String followettEBookURL) {
		this.followettEBookURL = followettEBookURL;
	}
	public CheckoutValue getCurrentCheckout() {
		return currentCheckout;
	}
	public void setCurrentCheckout(CheckoutValue currentCheckout) {
		this.currentCheckout = currentCheckout;
	}
	public String getCallNumber() {
		return callNumber;
	}
	public void setCallNumber(String callNumber) {
		this.callNumber = callNumber;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
	
	/**
	 * Returns an empty result, with all fields null, no notes and success false, as the reply when
	 * no copy is found.
	 */
	public static CopyInfoResult copyNotFound() {
		return new CopyInfoResult();
	}
	public String getDepartment() {
		return department;
	}
	public void setDepartment(String department) {
		this.department = department;
	}
	public String getCustodian() {
		return custodian;
	}
	public void setCustodian(String custodian) {
		this.custodian = custodian;
	}

	/**
	 * The bibId field is exposed through the getBibID/setBibID pair, whose name differs in case
	 * from the field.
	 */
	public Long getBibID() {
		return bibId;
	}

	public void setBibID(Long bibId) {
		this.bibId = bibId;
	}
    
}
