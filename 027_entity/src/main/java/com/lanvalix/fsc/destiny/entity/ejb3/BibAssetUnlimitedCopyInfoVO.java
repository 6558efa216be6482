package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

/**
 * Entity Value Object Super-class corresponding to the Hibernate-bean
 * BibAssetUnlimitedCopyInfo
 */
public abstract class BibAssetUnlimitedCopyInfoVO implements EntityVO, Serializable
{

  /**
   * Copies information from a BibAssetUnlimitedCopyInfo object into this
   * BibAssetUnlimitedCopyInfoVO
   * 
   * @param bibassetunlimitedcopyinfo
   *          the object to copy data from
   */
  public abstract void initialize(BibAssetUnlimitedCopyInfo bibassetunlimitedcopyinfo);

  /**
   * Copies information from this BibAssetUnlimitedCopyInfoVO into a
   * BibAssetUnlimitedCopyInfo object
   * 
   * @param bibassetunlimitedcopyinfo
   *          the object to copy data to
   */
  public abstract void merge(BibAssetUnlimitedCopyInfo bibassetunlimitedcopyinfo);


  /**
   * This method makes a copy of this BibAssetUnlimitedCopyInfoVO.
   */
  public abstract BibAssetUnlimitedCopyInfoVO copyThisVO();

  /**
   * Set all dirty flags to either true or false.
   * 
   * @param dirty
   *          flag to indicate what to set the flags to
   */
  @Override
  public abstract void resetDirtyFlags(boolean dirty);

  /**
   * The composite key carries both the site and the bib IDs, and getSiteID and getBibID below read
   * them from it.
   */
  public abstract BibAssetUnlimitedCopyInfoPK getBibAssetUnlimitedCopyInfoPK();

  public abstract void setBibAssetUnlimitedCopyInfoPK(BibAssetUnlimitedCopyInfoPK bibAssetUnlimitedCopyInfoPK);

  public abstract Long getBudgetCategoryID();

  public abstract void setBudgetCategoryID(Long budgetCategoryID);

  public abstract Long getPrice();

  public abstract void setPrice(Long price);

  public abstract Long getCurrencyUnitID();

  public abstract void setCurrencyUnitID(Long currencyUnitID);

  public abstract String getPurchaseOrderNumber();

  public abstract void setPurchaseOrderNumber(String purchaseOrderNumber);

  public Long getSiteID()
  {
    // Returns null while no key is set, instead of failing on the missing key. getBibID behaves
    // the same way.
    return getBibAssetUnlimitedCopyInfoPK() == null ? null : getBibAssetUnlimitedCopyInfoPK().getSiteID();
  }

  public Long getBibID()
  {
    return getBibAssetUnlimitedCopyInfoPK() == null ? null : getBibAssetUnlimitedCopyInfoPK().getBibID();
  }
}
