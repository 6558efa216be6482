/*
 * Describes a title-list job: from/to bounds on title, author, publisher, publication year and
 * date added, a site id, a category, a set of material types and a sort key, all under the XML
 * root TitleListJobRequest. Every bound starts as null, materialTypes as an empty array and sortBy
 * as TITLE, so a fresh request has no bounds set and sorts by title. Category and MaterialType
 * pair each constant with a display label.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "TitleListJobRequest")
public class TitleListJobRequestVO extends BaseJobRequestVO {

	private static final long serialVersionUID = 1L;

	public TitleListJobRequestVO() {
		super();
	}

	/**
	 * The sort keys line up one-to-one with the five bounded fields below.
	 */
	public enum SORTBY {
		TITLE, AUTHOR, PUBLISHER, PUBYEAR, DATEADDED
	};

	/**
	 * The label is display text, separate from the constant name: NONFICTION gives "Non-fiction",
	 * so valueOf("Non-fiction") throws IllegalArgumentException, and a label can only be matched
	 * by scanning values().
	 */
	public enum Category {
		ALL("All"), FICTION("Fiction"), NONFICTION("Non-fiction"), UNKNOWN("Unknown");

		private String label = null;

		Category(String label) {
			this.label = label;
		}

		public String getLabel() {
			return label;
		}
	}

	/**
	 * Labels differ from names here too, e.g. INTERACTIVE_EBOOK gives "Interactive eBook"; valueOf
	 * needs the name.
	 */
	public enum MaterialType {
		LANVALIX_EBOOK("Lanvalix eBook"), AUDIOBOOK("Audiobook"), INTERACTIVE_EBOOK("Interactive eBook");

		private String label = null;

		MaterialType(String label) {
			this.label = label;
		}

		public String getLabel() {
			return label;
		}
	}

	/**
	 * Bounds come in From/To pairs, and null means that side holds no value; nothing here checks
	 * that From is not after To.
	 */
	private String titleFrom = null;
	private String titleTo = null;
	private String authorFrom = null;
	private String authorTo = null;
	private String publisherFrom = null;
	private String publisherTo = null;
	private Integer pubYearFrom = null;
	private Integer pubYearTo = null;
	/**
	 * Date is mutable and stored by reference, so changing the caller's Date later also changes
	 * this request.
	 */
	private Date dateAddedFrom = null;
	private Date dateAddedTo = null;
	private Long siteIdToRun;
	private Category category = null;
	/**
	 * Starts empty rather than null so it can be iterated at once; the getter hands out this same
	 * array, so writes into it alter the request.
	 */
	private MaterialType[] materialTypes = new MaterialType[0]; // location of
																						// value
																						// to
																						// filter
																						// by
																						// material
																						// types
	private SORTBY sortBy = SORTBY.TITLE;

	@XmlElement(name = "titleFrom")
	public String getTitleFrom() {
		return titleFrom;
	}

	public void setTitleFrom(String titleFrom) {
		this.titleFrom = titleFrom;
	}

	@XmlElement(name = "titleTo")
	public String getTitleTo() {
		return titleTo;
	}

	public void setTitleTo(String titleTo) {
		this.titleTo = titleTo;
	}

	@XmlElement(name = "authorFrom")
	public String getAuthorFrom() {
		return authorFrom;
	}

	public void setAuthorFrom(String authorFrom) {
		this.authorFrom = authorFrom;
	}

	@XmlElement(name = "authorTo")
	public String getAuthorTo() {
		return authorTo;
	}

	public void setAuthorTo(String authorTo) {
		this.authorTo = authorTo;
	}

	@XmlElement(name = "publisherFrom")
	public String getPublisherFrom() {
		return publisherFrom;
	}

	public void setPublisherFrom(String publisherFrom) {
		this.publisherFrom = publisherFrom;
	}

	@XmlElement(name = "publisherTo")
	public String getPublisherTo() {
		return publisherTo;
	}

	public void setPublisherTo(String publisherTo) {
		this.publisherTo = publisherTo;
	}

	@XmlElement(name = "pubYearFrom")
	public Integer getPubYearFrom() {
		return pubYearFrom;
	}

	public void setPubYearFrom(Integer pubYearFrom) {
		this.pubYearFrom = pubYearFrom;
	}

	@XmlElement(name = "pubYearTo")
	public Integer getPubYearTo() {
		return pubYearTo;
	}

	public void setPubYearTo(Integer pubYearTo) {
		this.pubYearTo = pubYearTo;
	}

	@XmlElement(name = "dateAddedFrom")
	public Date getDateAddedFrom() {
		return dateAddedFrom;
	}

	public void setDateAddedFrom(Date dateAddedFrom) {
		this.dateAddedFrom = dateAddedFrom;
	}

	@XmlElement(name = "dateAddedTo")
	public Date getDateAddedTo() {
		return dateAddedTo;
	}

	public void setDateAddedTo(Date dateAddedTo) {
		this.dateAddedTo = dateAddedTo;
	}

	@XmlElement(name="siteIdToRun")
	public Long getSiteIdToRun() {
		return siteIdToRun;
	}

	public void setSiteIdToRun(Long siteIdToRun) {
		this.siteIdToRun = siteIdToRun;
	}

	public Category getCategory() {
		return category;
	}

	public void setCategory(Category category) {
		this.category = category;
	}

	public MaterialType[] getMaterialTypes() {
		return materialTypes;
	}

	public void setMaterialTypes(MaterialType[] materialTypes) {
		this.materialTypes = materialTypes;
	}

	@XmlElement(name="sortBy")
	public SORTBY getSortBy() {
		return sortBy;
	}

	public void setSortBy(SORTBY sortBy) {
		this.sortBy = sortBy;
	}

}
