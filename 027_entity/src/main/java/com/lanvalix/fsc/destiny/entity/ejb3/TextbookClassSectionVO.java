/*
 * Abstract value object for one textbook class section, whose concrete subclasses hold every field
 * while this class only decides which value is the key. initialize and merge take data from a
 * TextbookClassSection entity, and copyThisVO returns another TextbookClassSectionVO. Both key
 * methods read getTextbookClassSectionID, so the key is whatever the subclass stores there,
 * including null if it was never set.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

public abstract class TextbookClassSectionVO implements EntityVO, Serializable {
	private static final long serialVersionUID = 1L;

	public abstract void initialize(TextbookClassSection tcs);
	public abstract void merge(TextbookClassSection source);
	public abstract TextbookClassSectionVO copyThisVO();

	public abstract Long getTextbookClassSectionID();
	public abstract void setTextbookClassSectionID(Long textbookClassSectionID);
	/**
	 * Holds the same kind of Long ID that TextbookClassesVO returns as its own primary key, tying
	 * this section to a class.
	 */
	public abstract Long getTextbookClassID();
	public abstract void setTextbookClassID(Long textbookClassID);
	public abstract int getPeriod();
	public abstract void setPeriod(int period);
	/**
	 * The seven day flags are independent booleans, and nothing here derives getDisplayableDOW or
	 * getDOWSortKey from them, so a subclass or caller must keep all three in step.
	 */
	public abstract boolean isSunday();
	public abstract void setSunday(boolean sunday);
	public abstract boolean isMonday();
	public abstract void setMonday(boolean monday);
	public abstract boolean isTuesday();
	public abstract void setTuesday(boolean tuesday);
	public abstract boolean isWednesday();
	public abstract void setWednesday(boolean wednesday);
	public abstract boolean isThursday();
	public abstract void setThursday(boolean thursday);
	public abstract boolean isFriday();
	public abstract void setFriday(boolean friday);
	public abstract boolean isSaturday();
	public abstract void setSaturday(boolean saturday);
	public abstract String getDisplayableDOW();
	public abstract void setDisplayableDOW(String dow);
	public abstract Long getSystemDateID();
	public abstract void setSystemDateID(Long sysDateID);
	public abstract Long getTeacherPatronID();
	public abstract void setTeacherPatronID(Long teacherPatronID);
	public abstract String getSectionCatalogSuffix();
	public abstract void setSectionCatalogSuffix(String sectionCatalogSuffix);
	/**
	 * The sort key is a separate stored value; setSectionCatalogSuffix does not update it here.
	 */
	public abstract String getSectionCatalogSuffixSortKey();
	public abstract void setSectionCatalogSuffixSortKey(String sectionCatalogSuffixSortKey);
	public abstract boolean isDefaultSection();
	public abstract void setDefaultSection(boolean defaultSection);
	public abstract String getDOWSortKey();
	public abstract void setDOWSortKey(String dowSortKey);
	public abstract Long getProjectedEnrollment();
	public abstract void setProjectedEnrollment(Long projectedEnrollment);
	public abstract Long getSiteID();
	public abstract void setSiteID(Long siteID);
	public abstract String getSifSchoolCourseInfoRefId();
	public abstract void setSifSchoolCourseInfoRefId(String sifTGroupID);
	public abstract String getSifSectionInfoRefId();
	public abstract void setSifSectionInfoRefId(String sifTGroupID);

	/**
	 * Returns the section ID boxed as Serializable to meet the EntityVO contract.
	 */
	@Override
	public Serializable getPK() {
		return getTextbookClassSectionID();
	}

	/**
	 * Gives the same value as getPK but typed as Long, so callers need no cast.
	 */
	public Long getPrimaryKey() {
		return getTextbookClassSectionID();
	}
	
}
