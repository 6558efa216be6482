/*
 * Carries one bib's level at one site, pairing the bib and site IDs with a level string and an int
 * sort value derived from that string. Only the three-argument constructor derives the sort value,
 * so the two fields agree only when the object is built that way or when callers set both.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;
import com.lanvalix.fsc.destiny.util.marc.MarcHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.util.HashMap;

/**
 * FountasExpiredSiteJoinVO holds a bib's Fountas and Pinnell level at a site,
 * along with its sortable value.
 */
public class FountasExpiredSiteJoinVO implements Serializable, EntityVO {

	private Long siteID;
	private Long bibID;
	private String fountasLevel;
	/**
	 * Zero until set when the no-argument constructor is used.
	 */
	private int fountasLevelSortable;

	public FountasExpiredSiteJoinVO() {
	}

	public FountasExpiredSiteJoinVO(Long bibID, Long siteID, String fountasLevel) {
		this.bibID = bibID;
		this.siteID = siteID;
		this.fountasLevel = fountasLevel;
		// Derived once here through MarcHelper.findFountasAndPinnell; setFountasLevel does not
		// refresh it, so code that changes the level must also call setFountasLevelSortable.
		this.fountasLevelSortable = MarcHelper.findFountasAndPinnell(fountasLevel);
	}

	@Override
	public String toString() {
		StringBuffer str = new StringBuffer("{");
		// Fields are space-separated inside braces, e.g. bibID 5 and siteID 7 start the text as
		// "{bibID=5 siteID=7 fountasLevel=", and a null field prints as null.
		str.append(("bibID=" + this.getBibID()) + " " + ("siteID=" + this.getSiteID()) + " "
				+ ("fountasLevel=" + this.getFountasLevel()) + " " + ("fountasLevelSortable=" + this.getFountasLevelSortable()));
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

	public String getFountasLevel() {
		return fountasLevel;
	}

	public void setFountasLevel(String fountasLevel) {
		this.fountasLevel = fountasLevel;
	}

	public int getFountasLevelSortable() {
		return fountasLevelSortable;
	}

	public void setFountasLevelSortable(int fountasLevelSortable) {
		this.fountasLevelSortable = fountasLevelSortable;
	}

	public void clearDirtyFlagsFromNullFields() {

	}

	@Override
	public Class<ConsortiumEntity> getBackingBeanClass() {

		return null;
	}

	@Override
	public String getContextName() {

		return null;
	}

	@Override
	public Serializable getPK() {

		return null;
	}

	@Override
	public void initialize(Object entity) {

	}

	public String[] listDirtyFields() {

		return null;
	}

	public HashMap listDirtyFieldsMap() {

		return null;
	}

	@Override
	public void merge(Object valueObject) {

	}

	@Override
	public void resetDirtyFlags(boolean dirtyStatus) {

	}

	@Override
	public void setContextName(String contextName) {

	}
}
