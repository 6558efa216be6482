/*
 * Carries supplemental data for one book, keyed by a shelf site id, a ktsID and a flrID, alongside
 * author, title, publication year and the intLevel values, marshalled by JAXB as a
 * supplementalMarcSyncData element. Every getter has a bare XmlElement annotation, so each child
 * element takes its property's name, such as lanvalixShelfSiteID or yearPublished.
 */
package com.lanvalix.fsc.dap.client.data.internal;

import com.lanvalix.fsc.dap.client.StripInvalidXml;
import com.lanvalix.fsc.dap.client.data.BaseVO;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "supplementalMarcSyncData")
public class DAPSupplementalBookInfoVO extends BaseVO {
	private static final long serialVersionUID = 1L;

	private Long lanvalixShelfSiteID;
	private Long ktsID;
	private String flrID;
	private String author;
	private String title;
	/**
	 * Boxed like the ids, so a null year is left out of the XML instead of being written as a
	 * number.
	 */
	private Integer yearPublished;
	private String intLevelDisplayable;
	/**
	 * Plain ints that default to 0 and are always marshalled; the class sets no relation between
	 * from and to, and intLevelDisplayable is held as a separate string.
	 */
	private int intLevelFrom;
	private int intLevelTo;

	@XmlElement
	public Long getLanvalixShelfSiteID() {
		return lanvalixShelfSiteID;
	}

	public void setLanvalixShelfSiteID(Long lanvalixShelfSiteID) {
		this.lanvalixShelfSiteID = lanvalixShelfSiteID;
	}

	@XmlElement
	public Long getKtsID() {
		return ktsID;
	}

	public void setKtsID(Long ktsID) {
		this.ktsID = ktsID;
	}

	@XmlElement
	public String getFlrID() {
		return flrID;
	}

	public void setFlrID(String flrID) {
		this.flrID = flrID;
	}

	@XmlElement
	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	@XmlElement
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@XmlElement
	public Integer getYearPublished() {
		return yearPublished;
	}

	public void setYearPublished(Integer yearPublished) {
		this.yearPublished = yearPublished;
	}

	@XmlElement
	public String getIntLevelDisplayable() {
		return intLevelDisplayable;
	}

	public void setIntLevelDisplayable(String intLevelDisplayable) {
		this.intLevelDisplayable = intLevelDisplayable;
	}

	@XmlElement
	public int getIntLevelFrom() {
		return intLevelFrom;
	}

	public void setIntLevelFrom(int intLevelFrom) {
		this.intLevelFrom = intLevelFrom;
	}

	@XmlElement
	public int getIntLevelTo() {
		return intLevelTo;
	}

	public void setIntLevelTo(int intLevelTo) {
		this.intLevelTo = intLevelTo;
	}
}
