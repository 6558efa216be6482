/*
 * Describes one resource, with two identifiers, a type code, title, publisher, an unlimited-copies
 * flag, publication year and author, and maps to a Resource XML element. errorCheck checks the
 * mandatory fields against the length limits and allowed type codes declared here and returns
 * every problem at once, one line each. clone builds a field-by-field copy that includes the id
 * and dates held by BaseVO.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.builder.ToStringBuilder;

@StripInvalidXml
@XmlRootElement(name = "Resource")
public class ResourceVO extends BaseVO {

	private static final long serialVersionUID = 1L;
	private String flrID;
	private String purchPubID;
	private Integer typeCode;
	private String title;
	private String publisherName;
	private Boolean hasUnlimitedCopies;
	private Integer pubYear;
	private String author;

	/**
	 * The three type codes come from ResourceTypeCode, but errorCheck only accepts the audio and
	 * interactive ones.
	 */
	public static Integer TYPE_CODE_AUDIO_BOOK = ResourceTypeCode.AUDIO.getCode();
	public static Integer TYPE_CODE_INTERACTIVE_BOOK = ResourceTypeCode.INTERACTIVE.getCode();
	public static Integer TYPE_CODE_LIGHTBOX_BOOK = ResourceTypeCode.LIGHTBOX.getCode();

	/**
	 * These limits are compared with the trimmed value, so surrounding spaces never count toward
	 * the length.
	 */
	public static int MAX_FLR_ID_LENGTH = 20;
	public static int MAX_PURCH_PUB_ID_LENGTH = 10;
	public static int MAX_TITLE_LENGTH = 1024;
	public static int MAX_PUBLISHER_NAME_LENGTH = 256;
	
	@XmlElement(name = "flrID")
	public String getFlrID() {
		return flrID;
	}
	public void setFlrID(String flrID) {
		this.flrID = flrID;
	}


	@XmlElement(name = "purchPubID")
	public String getPurchPubID() {
		return purchPubID;
	}
	public void setPurchPubID(String purchPubID) {
		this.purchPubID = purchPubID;
	}

	@XmlElement(name = "typeCode")
	public Integer getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(Integer typeCode) {
		this.typeCode = typeCode;
	}

	@XmlElement(name = "title")
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@XmlElement(name = "publisherName")
	public String getPublisherName() {
		return publisherName;
	}
	public void setPublisherName(String publisherName) {
		this.publisherName = publisherName;
	}

	@XmlElement(name = "hasUnlimitedCopies")
	public Boolean getHasUnlimitedCopies() {
		return hasUnlimitedCopies;
	}
	public void setHasUnlimitedCopies(Boolean hasUnlimitedCopies) {
		this.hasUnlimitedCopies = hasUnlimitedCopies;
	}

	@XmlElement(name = "pubYear")
	public Integer getPubYear() {
		return pubYear;
	}
	public void setPubYear(Integer pubYear) {
		this.pubYear = pubYear;
	}

	@XmlElement(name = "author")
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}

	/**
	 * This method is what checks that we have valid values for all mandatory fields, and also checks lengths.
	 * @return String The String of error messages that can be logged/returned back to the user. Null if no errors.
	 */
	public String errorCheck() {
		// Each failed check adds one newline-terminated message, so the caller gets all problems
		// at once. For example, a flrID of "   " and a null hasUnlimitedCopies give two lines,
		// while a fully valid resource yields null rather than an empty string.
		StringBuilder result = new StringBuilder();

		// Null, blank and too-long values all give the same message; a 22-character ID made of 2
		// spaces and 20 letters passes, because it trims to 20.
		if (this.getFlrID() == null || this.getFlrID().trim().equals("") || this.getFlrID().trim().length() > MAX_FLR_ID_LENGTH) {
			result.append("FlrID must be specified and be no longer than " + MAX_FLR_ID_LENGTH + " characters.\n");
		}

		if (this.getPurchPubID() == null || this.getPurchPubID().trim().equals("") || this.getPurchPubID().trim().length() > MAX_PURCH_PUB_ID_LENGTH) {
			result.append("PurchPubID must be specified and be no longer than " + MAX_PURCH_PUB_ID_LENGTH + " characters.\n");
		}

		// A null typeCode fails here because equals(null) is false, and a lightbox code also fails
		// because only the two constants are tested.
		if (!TYPE_CODE_AUDIO_BOOK.equals(this.getTypeCode()) && !TYPE_CODE_INTERACTIVE_BOOK.equals(this.getTypeCode())) {
			result.append("TypeCode must be Audio Book(0) or Interactive Book(1).\n");
		}
		
		if (this.getTitle() == null || this.getTitle().trim().equals("") || this.getTitle().trim().length() > MAX_TITLE_LENGTH) {
			result.append("Title must be specified and be no longer than " + MAX_TITLE_LENGTH + " characters.\n");
		}

		if (this.getPublisherName() == null || this.getPublisherName().trim().equals("") || this.getPublisherName().trim().length() > MAX_PUBLISHER_NAME_LENGTH) {
			result.append("Publisher Name must be specified and be no longer than " + MAX_PUBLISHER_NAME_LENGTH + " characters.\n");
		}
		
		// Only the presence of the flag is checked, and pubYear and author are never validated.
		if (this.getHasUnlimitedCopies() == null ) {
			result.append("Has Unlimited Copies must be 'true' or 'false'.\n");
		}
		
		return (result.toString().length() > 0)? result.toString() : null;
	}
	
	@Override
	public String toString() {
		// Uses reflection to list every field of the object by name, with its value.
		return ToStringBuilder.reflectionToString(this);
	}
	
	@Override
	public ResourceVO clone() {
		// Builds a new instance through the setters instead of calling super.clone. The id and
		// dates are read from the inherited fields and passed to the BaseVO setters, so a field
		// added to this class must also be added here, or clones will lack it.
		ResourceVO result = new ResourceVO();
		result.setFlrID(this.flrID);
		result.setHasUnlimitedCopies(this.hasUnlimitedCopies);
		result.setDateCreated(this.dateCreated);
		result.setDateUpdated(this.dateUpdated);
		result.setId(this.id);
		result.setPublisherName(this.publisherName);
		result.setPurchPubID(this.purchPubID);
		result.setTitle(this.title);
		result.setTypeCode(this.typeCode);
		result.setPubYear(this.pubYear);
		result.setAuthor(this.author);
		return result;
	}
}
