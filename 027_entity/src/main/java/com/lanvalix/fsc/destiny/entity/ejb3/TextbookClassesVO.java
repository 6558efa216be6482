/*
 * Abstract value object for a textbook class, built the same way as the section VO: subclasses
 * store the fields, initialize and merge read from a TextbookClasses entity, and both key methods
 * return getTextbookClassID.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

public abstract class TextbookClassesVO implements EntityVO, Serializable {
	private static final long serialVersionUID = 1L;

	public abstract void initialize(TextbookClasses tbc);
	public abstract void merge(TextbookClasses source);
	public abstract TextbookClassesVO copyThisVO();

	public abstract Long getTextbookClassID();
	public abstract void setTextbookClassID(Long textbookClassID);
	/**
	 * The setter is abstract, so TextbookClassesSpecs.CLASS_NAME_MAX_LENGTH of 50 is not checked
	 * here.
	 */
	public abstract String getClassName();
	public abstract void setClassName(String className);
	public abstract boolean isDefaultClass();
	public abstract void setDefaultClass(boolean defaultClass);
	public abstract Long getDepartmentID();
	public abstract void setDepartmentID(Long departmentID);
	public abstract String getCatalogDesignation();
	public abstract void setCatalogDesignation(String catalogDesignation);
	/**
	 * Stored apart from the designation and not derived from it in this class.
	 */
	public abstract String getCatalogDesignationSortKey();
	public abstract void setCatalogDesignationSortKey(String catalogDesignationSortKey);

	/**
	 * The class ID serves as the key; getPrimaryKey below returns it as a Long.
	 */
	@Override
	public Serializable getPK() {
		return getTextbookClassID();
	}

	public Long getPrimaryKey() {
		return getTextbookClassID();
	}
}
