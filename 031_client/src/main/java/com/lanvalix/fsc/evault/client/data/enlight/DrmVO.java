/*
 * Holds a book's DRM limits as a <drm> element, reached from BookVO through its drmPolicy
 * property. It is a plain bean that JAXB reads and writes through its annotated getters and the
 * matching setters.
 */
package com.lanvalix.fsc.evault.client.data.enlight;

import com.lanvalix.fsc.evault.client.data.PublisherVO;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Enlight DRM Value Object.
 */
@XmlRootElement(name = "drm")
public class DrmVO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The counts start at 0 rather than null, so a fresh object marshals every limit as 0, and
	 * only a setter call with null drops the element. After a round trip, a 0 set on purpose
	 * therefore looks the same as one never set.
	 */
	protected Integer openBookActivations = 0;
	protected Integer copyFromBookPercentage = 0;
	protected Integer printBookPercentage = 0;
	protected Integer printBookNumPages = 0;
	protected Integer daysToExpire = 0;
	/**
	 * A boxed Boolean with no default, so it is null until set. That gives a third state beside
	 * true and false, and its element is left out while null.
	 */
	protected Boolean publicNotesAllowed;
	/**
	 * Separate from BookVO's own publisher field; nothing here keeps the two in step.
	 */
	protected PublisherVO publisher;

	@XmlElement(name = "openBookActivations")
	public Integer getOpenBookActivations() {
		return openBookActivations;
	}

	public void setOpenBookActivations(Integer openBookActivations) {
		this.openBookActivations = openBookActivations;
	}

	@XmlElement(name = "copyFromBookPercentage")
	public Integer getCopyFromBookPercentage() {
		return copyFromBookPercentage;
	}

	public void setCopyFromBookPercentage(Integer copyFromBookPercentage) {
		this.copyFromBookPercentage = copyFromBookPercentage;
	}

	@XmlElement(name = "printBookPercentage")
	public Integer getPrintBookPercentage() {
		return printBookPercentage;
	}

	public void setPrintBookPercentage(Integer printBookPercentage) {
		this.printBookPercentage = printBookPercentage;
	}

	@XmlElement(name = "daysToExpire")
	public Integer getDaysToExpire() {
		return daysToExpire;
	}

	public void setDaysToExpire(Integer daysToExpire) {
		this.daysToExpire = daysToExpire;
	}

	@XmlElement(name = "printBookNumPages")
	public Integer getPrintBookNumPages() {
		return printBookNumPages;
	}

	public void setPrintBookNumPages(Integer printBookNumPages) {
		this.printBookNumPages = printBookNumPages;
	}

	@XmlElement(name = "publisher")
	public PublisherVO getPublisher() {
		return publisher;
	}

	public void setPublisher(PublisherVO publisher) {
		this.publisher = publisher;
	}

	@XmlElement(name = "publicNotesAllowed")
	public Boolean getPublicNotesAllowed() {
		return publicNotesAllowed;
	}

	public void setPublicNotesAllowed(Boolean publicNotesAllowed) {
		this.publicNotesAllowed = publicNotesAllowed;
	}

}
