/*
 * Interface for the textbook value object of a bib record, with accessors for parent and state bib
 * links, vendor, budget category, currency, course, grade range, catalog numbers, notes and
 * classification IDs. It also carries flags for bundle, restricted, sync-modified and consumable
 * state. It extends EntityVO and Serializable. Several fields, such as the text ID, replacement
 * price, adoption fields, bin location and grade range, have only getters here, so callers holding
 * this type cannot change them through it.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

public interface BibTextbookVO extends EntityVO, Serializable {

    public abstract void initialize(BibTextbook BibTextbook);

    public abstract void merge(BibTextbook BibTextbook);

    public abstract BibTextbookVO copyThisVO();

    public abstract void resetDirtyFlags(boolean b);

    public abstract Long getParentBibID();

    public abstract void setParentBibID(Long parentBibID);

    public abstract Long getSupplementStatus();

    public abstract void setSupplementStatus(Long supplementStatus);

    public abstract Long getBudgetCategoryID();

    public abstract void setBudgetCategoryID(Long budgetCategoryID);

    /**
     * The text ID has no setter in this interface.
     */
    public abstract String getTextID();

    public abstract String getVendor();

    public abstract void setVendor(String vendor);

    public abstract Long getVendorID();

    public abstract void setVendorID(Long vendorID);

    public abstract Long getReplacementPrice();

    public abstract Long getCurrencyUnitID();

    public abstract void setCurrencyUnitID(Long currencyUnitID);

    public abstract String getCourseID();

    public abstract void setCourseID(String courseID);

    public abstract Integer getAdoptionState();

    public abstract Integer getAdoptionDistrict();

    public abstract Integer getAdoptionEnd();

    public abstract String getBinLocation();

    public abstract String getGradeFrom();

    /**
     * Each grade bound has a separate sortable string alongside its raw value, and neither has a
     * setter here.
     */
    public abstract String getGradeFromSortable();

    public abstract String getGradeTo();

    public abstract String getGradeToSortable();

    public abstract String getAdditionalInfo();

    public abstract void setAdditionalInfo(String additionalInfo);

    public abstract Long getStateBibID();

    public abstract void setStateBibID(Long in);

    public abstract boolean isModifiedBySync();

    public abstract void setModifiedBySync(boolean modifiedBySync);

    public abstract Long getTextbookInstructionalClassificationID();
    
    public abstract void setTextbookInstructionalClassificationID(Long textbookInstructionalClassificationID);

    public abstract Long getTextbookSubjectID();

    public abstract void setTextbookSubjectID(Long textbookSubjectID);

	public abstract String getPublisherCatalogNumber();
	public abstract void setPublisherCatalogNumber(String publisherCatalogNumber) ;
	public abstract String getVendorCatalogNumber();
	public abstract void setVendorCatalogNumber(String vendorCatalogNumber) ;
	public abstract String getTextbookNote();
	public abstract void setTextbookNote(String textbookNote) ;

	public abstract Long getBibID();
	public abstract void setBibID(Long bibID);

	public abstract boolean isBundle();
	public abstract void setBundle(boolean bundle);

	public abstract Long getStateProgramID();
	public abstract void setStateProgramID(Long stateProgramID);

	/**
	 * Consumable is read-only through this interface, unlike bundle and restricted, which both
	 * have setters.
	 */
	public abstract boolean isConsumable();

	/**
	 * Only a getter is declared for the dirty state; the one other dirty-related method here is
	 * resetDirtyFlags, and there is no setter.
	 */
	public abstract boolean isDirty();

	public abstract boolean isRestricted();
	public abstract void setRestricted(boolean restricted);
}
