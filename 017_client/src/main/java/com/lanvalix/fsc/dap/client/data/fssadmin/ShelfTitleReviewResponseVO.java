/*
 * Pairs one shelf title review with details about its reviewer and the reviewed book, bound to the
 * shelfTitleReviewResponse root. The review itself is the nested ShelfTitleReviewVO, and the
 * reviewer and book details sit beside it as flat strings.
 */
package com.lanvalix.fsc.dap.client.data.fssadmin;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "shelfTitleReviewResponse")
@XmlAccessorType(XmlAccessType.FIELD)
public class ShelfTitleReviewResponseVO implements Serializable {

	/**
	 * Fixed version id for Java serialization of this class.
	 */
	private static final long serialVersionUID = 1L;
	
	@XmlElement(name = "shelfTitleReview")
	private ShelfTitleReviewVO shelfTitleReview;
	/**
	 * The patron type is kept as a plain string, not as an enum, so any value is accepted.
	 */
	@XmlElement(name = "reviewerPatronType")
	private String reviewerPatronType;
	@XmlElement(name = "bookTitle")
	private String bookTitle;
	/**
	 * The barcode and the three name parts are separate strings, and any of them may be null;
	 * nothing here joins them into a full name.
	 */
	@XmlElement(name = "reviewerBarcode")
	private String reviewerBarcode;
	@XmlElement(name = "reviewerFirstName")
	private String reviewerFirstName;
	@XmlElement(name = "reviewerLastName")
	private String reviewerLastName;
	@XmlElement(name = "reviewerMiddleName")
	private String reviewerMiddleName;
	
	public ShelfTitleReviewVO getShelfTitleReview() {
		return shelfTitleReview;
	}
	public void setShelfTitleReview(ShelfTitleReviewVO shelfTitleReview) {
		this.shelfTitleReview = shelfTitleReview;
	}
	public String getReviewerPatronType() {
		return reviewerPatronType;
	}
	public void setReviewerPatronType(String reviewerPatronType) {
		this.reviewerPatronType = reviewerPatronType;
	}
	public String getBookTitle() {
		return bookTitle;
	}
	public void setBookTitle(String bookTitle) {
		this.bookTitle = bookTitle;
	}
	public String getReviewerBarcode() {
		return reviewerBarcode;
	}
	public void setReviewerBarcode(String reviewerBarcode) {
		this.reviewerBarcode = reviewerBarcode;
	}
	public String getReviewerFirstName() {
		return reviewerFirstName;
	}
	public void setReviewerFirstName(String reviewerFirstName) {
		this.reviewerFirstName = reviewerFirstName;
	}
	public String getReviewerLastName() {
		return reviewerLastName;
	}
	public void setReviewerLastName(String reviewerLastName) {
		this.reviewerLastName = reviewerLastName;
	}
	public String getReviewerMiddleName() {
		return reviewerMiddleName;
	}
	public void setReviewerMiddleName(String reviewerMiddleName) {
		this.reviewerMiddleName = reviewerMiddleName;
	}
	
}
