/*
 * Carries one bib's lexile data at one site: bib and site IDs, a numeric lexileLevel, a lexileCode
 * string, and displayable and sortable strings. The four-argument constructor fills the IDs, level
 * and code. Displayable and sortable stay null until their setters run, and nothing in this class
 * derives them from the level or code. toString reports only the first four values.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.util.HashMap;

/**
 * LexileExpiredSiteJoinVO holds a bib's lexile data at a site.
 */
public class LexileExpiredSiteJoinVO implements Serializable, EntityVO {

	private Long siteID;
	private Long bibID;
	private String lexileCode;
	/**
	 * Boxed, so it may hold null, which toString prints as null.
	 */
	private Integer lexileLevel;
	private String displayable;
	private String sortable;

	public LexileExpiredSiteJoinVO() {
	}

	/**
	 * Takes the bib ID before the site ID; both are Long, so passing them swapped still compiles
	 * and stores them reversed.
	 */
	public LexileExpiredSiteJoinVO(Long bibID, Long siteID, Integer lexileLevel, String lexileCode) {
		this.bibID = bibID;
		this.siteID = siteID;
		this.lexileLevel = lexileLevel;
		this.lexileCode = lexileCode;
	}

	/**
	 * @see EntityVO#initialize(java.lang.Object)
	 */
	@Override
	public void initialize(Object valueObject) {
	}

	public void clearDirtyFlagsFromNullFields() {
	}

	/**
	 * @see EntityVO#resetDirtyFlags(boolean)
	 */
	@Override
	public void resetDirtyFlags(boolean dirtyStatus) {
	}

	public String[] listDirtyFields() {
		return null;
	}

	public HashMap listDirtyFieldsMap() {
		return null;
	}

	/**
	 * @see EntityVO#getContextName()
	 */
	@Override
	public String getContextName() {
		return null;
	}

	/**
	 * @see EntityVO#setContextName(java.lang.String)
	 */
	@Override
	public void setContextName(String contextName) {
	}

	/**
	 * @see EntityVO#getBackingBeanClass()
	 */
	@Override
	public Class<ConsortiumEntity> getBackingBeanClass() {
		return null;
	}

	/**
	 * @see EntityVO#getPK()
	 */
	@Override
	public Serializable getPK() {
		return null;
	}

	/**
	 * @see EntityVO#merge(java.lang.Object)
	 */
	@Override
	public void merge(Object valueObject) {
	}

	@Override
	public String toString() {
		StringBuffer str = new StringBuffer("{");
		// Omits displayable and sortable, e.g. bibID 3, siteID 9, level 850 and a null code give
		// "{bibID=3 siteID=9 lexileLevel=850 lexileCode=null}".
		str.append(("bibID=" + this.getBibID()) + " " + ("siteID=" + this.getSiteID()) + " " + ("lexileLevel=" + this.getLexileLevel()) + " "
				+ ("lexileCode=" + this.getLexileCode()));

		str.append('}');
		return str.toString();
	}

	public Long getSiteID() {
		return siteID;
	}

	public void setSiteID(Long siteID) {
		this.siteID = siteID;
	}

	public Long getBibID() {
		return bibID;
	}

	public void setBibID(Long bibID) {
		this.bibID = bibID;
	}

	public String getLexileCode() {
		return lexileCode;
	}

	public void setLexileCode(String lexileCode) {
		this.lexileCode = lexileCode;
	}

	public Integer getLexileLevel() {
		return lexileLevel;
	}

	public void setLexileLevel(Integer lexileLevel) {
		this.lexileLevel = lexileLevel;
	}

	public String getDisplayable() {
		return displayable;
	}

	public void setDisplayable(String displayable) {
		this.displayable = displayable;
	}

	public String getSortable() {
		return sortable;
	}

	public void setSortable(String sortable) {
		this.sortable = sortable;
	}

}
