/*
 * Holds one review that a site user left for a book on a library shelf. It stores the rating, the
 * comment text, an attached file name and its display name, creation and update stamps and an
 * approval flag. It also holds the ids that tie the review to the shelf, the book and a resource.
 * The class is bound to the shelfTitleReview XML root and is also nested inside
 * ShelfTitleReviewResponseVO. toString renders every field in one line.
 */
package com.lanvalix.fsc.dap.client.data.fssadmin;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "shelfTitleReview")
@XmlAccessorType(XmlAccessType.FIELD)
public class ShelfTitleReviewVO implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * The XML names use an upper-case ID suffix, as in ID and siteUserID, and these names must
	 * match whatever reads this XML.
	 */
	@XmlElement(name = "ID")
	private Long id;
	
	@XmlElement(name = "siteUserID")
	private Long siteUserID;
	
	/**
	 * This is a primitive int, so a missing rating unmarshals as 0, and no range is enforced.
	 */
	@XmlElement(name = "rating")
	private int rating;
	
	@XmlElement(name = "comments")
	private String comments;
	
	@XmlElement(name = "fileName")
	private String fileName;
	
	@XmlElement(name = "fileDisplayName")
	private String fileDisplayName;
	
	/**
	 * Dates are kept as strings rather than Date objects, so they pass through in whatever format
	 * the sender used.
	 */
	@XmlElement(name = "dateCreated")
	private String dateCreated;
	
	@XmlElement(name = "dateUpdated")
	private String dateUpdated;
	
	/**
	 * This is a primitive boolean, so a missing element reads as false.
	 */
	@XmlElement(name = "approved")
	private boolean approved;

	/**
	 * The shelf, book and resource ids are boxed and may be null, in which case toString prints
	 * null for them.
	 */
	@XmlElement(name = "libraryShelfID")
	private Long libraryShelfID;

	@XmlElement(name = "bookID")
	private Long bookID;

	@XmlElement(name = "resourceID")
	private Long resourceID;
	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getSiteUserID() {
		return siteUserID;
	}

	public void setSiteUserID(Long siteUserID) {
		this.siteUserID = siteUserID;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileDisplayName() {
		return fileDisplayName;
	}

	public void setFileDisplayName(String fileDisplayName) {
		this.fileDisplayName = fileDisplayName;
	}

	public String getDateCreated() {
		return dateCreated;
	}

	public void setDateCreated(String dateCreated) {
		this.dateCreated = dateCreated;
	}

	public String getDateUpdated() {
		return dateUpdated;
	}

	public void setDateUpdated(String dateUpdated) {
		this.dateUpdated = dateUpdated;
	}

	public boolean isApproved() {
		return approved;
	}

	public void setApproved(boolean approved) {
		this.approved = approved;
	}

	@Override
	public String toString() {
		// Appends every field as a name: value pair, with nulls printed as null. For example, a
		// review with id 5 and rating 4 gives ShelfTitleReview = { ID: 5, siteUserID: ..., rating:
		// 4, ... }, with a trailing space after the brace.
		StringBuilder builder = new StringBuilder();
		builder.append("ShelfTitleReview = {");
		builder.append(" ID: ").append(this.id);
		builder.append(", siteUserID: ").append(this.siteUserID);
		builder.append(", rating: ").append(this.rating);
		builder.append(", comments: ").append(this.comments);
		builder.append(", fileName: ").append(this.fileName);
		builder.append(", fileDisplayName: ").append(this.fileDisplayName);
		builder.append(", dateCreated: ").append(this.dateCreated);
		builder.append(", dateUpdated: ").append(this.dateUpdated);
		builder.append(", approved: ").append(this.approved);
		builder.append(", libraryShelfID: ").append(this.libraryShelfID);
		builder.append(", bookID: ").append(this.bookID);
		builder.append(", resourceID: ").append(this.resourceID);
		builder.append(" } ");

		return builder.toString();
	}

	public Long getLibraryShelfID() {
		return libraryShelfID;
	}

	public void setLibraryShelfID(Long libraryShelfID) {
		this.libraryShelfID = libraryShelfID;
	}

	public Long getBookID() {
		return bookID;
	}

	public void setBookID(Long bookID) {
		this.bookID = bookID;
	}

	public Long getResourceID() {
		return resourceID;
	}

	public void setResourceID(Long resourceID) {
		this.resourceID = resourceID;
	}

}
