/*
 * Abstract value object for one textbook unlimited-copy record, keyed by a composite primary key
 * object and carrying a budget category, price, currency unit and purchase order number.
 * Subclasses supply storage through the abstract accessors, and the two concrete getters below
 * read the site and bib IDs out of that key.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

/**
 * <p>Value class for BibTextbookUnlimitedCopyInfo</p>
 */
public abstract class BibTextbookUnlimitedCopyInfoVO implements EntityVO, Serializable {

    public abstract void initialize(BibTextbookUnlimitedCopyInfo copyInfo);
    public abstract void merge(BibTextbookUnlimitedCopyInfo copyInfo);
	public abstract BibTextbookUnlimitedCopyInfoVO copyThisVO();
	public abstract void resetDirtyFlags(boolean b);
	public abstract BibTextbookUnlimitedCopyInfoPK getBibTextbookUnlimitedCopyInfoPK();
	public abstract void setBibTextbookUnlimitedCopyInfoPK(BibTextbookUnlimitedCopyInfoPK pk);
	public abstract Long getBudgetCategoryID();
	public abstract void setBudgetCategoryID(Long id);
	public abstract Long getPrice();
	public abstract void setPrice(Long p);
	public abstract Long getCurrencyUnitID();
	public abstract void setCurrencyUnitID(Long currencyUnitID) ;
	public abstract String getPurchaseOrderNumber();
	public abstract void setPurchaseOrderNumber(String purchaseOrderNumber);

	/**
	 * Calls the abstract key getter twice and yields null, rather than throwing a
	 * NullPointerException, when no key has been set.
	 */
	public Long getSiteID() {
		return(this.getBibTextbookUnlimitedCopyInfoPK()==null)?(null):(this.getBibTextbookUnlimitedCopyInfoPK().getSiteID());
	}

	/**
	 * Same null guard as getSiteID, applied to the bib ID half of the key.
	 */
	public Long getBibID() {
		return(this.getBibTextbookUnlimitedCopyInfoPK()==null)?(null):(this.getBibTextbookUnlimitedCopyInfoPK().getBibID());
	}


}
