/*
 * Declares the value-object form of a BibAsset as getters and setters. It covers a bib ID, a
 * replacement price with its currency unit, textbook adoption and grade-range data, vendor and
 * catalog details, and several yes/no flags. Extending Serializable lets an instance be passed or
 * stored apart from the entity. initialize and merge move data between a BibAsset and this object,
 * copyThisVO returns a separate copy, and isDirty tells callers whether the object holds changes.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

/**
 * Entity Value Object Interface corresponding to the Hibernate-bean BibAsset
 */
public interface BibAssetVO extends EntityVO, Serializable
{

  /**
   * Read direction of the pair with merge: values come from the given BibAsset into this object,
   * matching the documented initialize of the copy-info value object.
   */
  public abstract void initialize(BibAsset bibasset);

  public abstract void merge(BibAsset bibasset);

  public abstract Long getBibID();

  public abstract void setBibID(Long BibID);

  /**
   * The replacement price is a bare Long with no unit of its own, so it is read together with
   * getCurrencyUnitID.
   */
  public abstract Long getReplacementPrice();

  public abstract void setReplacementPrice(Long replacementPrice);

  public abstract Long getCurrencyUnitID();

  public abstract void setCurrencyUnitID(Long currencyUnitID);

  public abstract Long getTemplateID();

  public abstract void setTemplateID(Long templateID);

  /**
   * Only a getter is declared, so the BibMaster can be read through this interface but not
   * replaced.
   */
  public abstract BibMaster getBibMaster();

  /**
   * The textbook flag is a primitive boolean, so it cannot be null, while the Long and Integer
   * properties may be.
   */
  public abstract boolean isTextbookAsset();

  public abstract void setTextbookAsset(boolean textbookAsset);

  public abstract Long getParentBibID();

  public abstract void setParentBibID(Long parentBibID);

  public abstract Long getSupplementStatus();

  public abstract void setSupplementStatus(Long SupplementStatus);

  public abstract Long getBudgetCategoryID();

  public abstract void setBudgetCategoryID(Long budgetCategoryID);

  public abstract String getTextID();

  public abstract void setTextID(String textID);

  public abstract String getVendor();

  public abstract void setVendor(String vendor);

  public abstract Long getVendorID();

  public abstract void setVendorID(Long vendorID);

  public abstract String getCourseID();

  public abstract void setCourseID(String courseID);

  public abstract Integer getAdoptionState();

  public abstract void setAdoptionState(Integer adoptionState);

  public abstract Integer getAdoptionDistrict();

  public abstract void setAdoptionDistrict(Integer adoptionDistrict);

  public abstract Integer getAdoptionEnd();

  public abstract void setAdoptionEnd(Integer adoptionEnd);

  public abstract String getGradeFrom();

  public abstract void setGradeFrom(String gradeFrom);

  /**
   * The sortable grade is its own property beside getGradeFrom, and nothing declared here keeps
   * the two in step, so code that changes one must also set the other.
   */
  public abstract String getGradeFromSortable();

  public abstract void setGradeFromSortable(String gradeFromSortable);

  public abstract String getGradeTo();

  public abstract void setGradeTo(String gradeTo);

  public abstract String getGradeToSortable();

  public abstract void setGradeToSortable(String gradeToSortable);

  public abstract String getAdditionalInfo();

  public abstract void setAdditionalInfo(String additionalInfo);

  public abstract Long getTextbookInstructionalClassificationID();

  public abstract void setTextbookInstructionalClassificationID(Long textbookInstructionalClassificationID);

  public abstract Long getTextbookSubjectID();

  public abstract void setTextbookSubjectID(Long textbookSubjectID);

  public abstract String getPublisherCatalogNumber();

  public abstract void setPublisherCatalogNumber(String publisherCatalogNumber);

  public abstract String getVendorCatalogNumber();

  public abstract void setVendorCatalogNumber(String vendorCatalogNumber);

  public abstract String getTextbookNote();

  public abstract void setTextbookNote(String textbookNote);

  public abstract Long getStateProgramID();

  public abstract void setStateProgramID(Long stateProgramID);

  public abstract boolean isRestricted();

  public abstract void setRestricted(boolean restricted);

  public abstract String getBinLocation();

  public abstract void setBinLocation(String binLocation);

  public abstract boolean isResourceContainer();

  public abstract void setResourceContainer(boolean resourceContainer);

  public abstract BibAssetVO copyThisVO();

  public abstract boolean isDirty();
}
