/*
 * Abstract value object for a copy; a concrete instance is obtained through EJBHelper.getVO, and
 * subclasses supply every field accessor along with initialize and merge. It may hold three child
 * value objects, for library, textbook and asset details. The concrete methods keep those children
 * in step with the parent: copies get their own child copies, a new context name is pushed down to
 * each child, and before merging only the dirty child matching the collection type is handed to
 * the Copy entity.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.CurrencyValue;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;
import com.lanvalix.fsc.jbosshelper.vo.annotation.PostCopyThisVOCallback;
import com.lanvalix.fsc.jbosshelper.vo.annotation.PreSetCallback;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

public abstract class CopyVO implements EntityVO, Serializable
{
    private static final long serialVersionUID = 1L;

    public static CopyVO getInstance()
    {
        // EJBHelper supplies the concrete subclass instance, since this class cannot be
        // instantiated directly.
        return (CopyVO) EJBHelper.getVO(CopyVO.class);
    }

    /**
     * Fills this value object from the given entity.
     */
    public abstract void initialize(final Copy copy)
            throws BaseException;

    /**
     * Writes this value object's values onto the given entity.
     */
    public abstract void merge(final Copy copy)
            throws BaseException;

    public abstract Long getCopyID();

    public abstract void setCopyID(final Long copyID);

    /**
     * Returns the copy id as the primary key, like other entity VOs.
     * @return the copyID
     */
    @Override
    public Serializable getPK()
    {
        return getCopyID();
    }

    public abstract int getCollectionType();

    public abstract void setCollectionType(final int collectionType);

    public abstract Long getSiteID();

    public abstract void setSiteID(final Long siteID);

    public abstract void setLanvalixEBookURL(final String lanvalixEBookURL);

    public abstract String getLanvalixEBookURL();
    
    public abstract Long getBibID();

    public abstract void setBibID(final Long bibID);

    public abstract long getStatus();

    public abstract void setStatus(long status);

    public abstract Long getCircTypeID();

    public abstract void setCircTypeID(final Long circTypeID);

    public abstract Long getPrice();

    public abstract void setPrice(final Long price);

    public CurrencyValue getPriceCurrencyValue()
    throws BaseException
    {
        // Price and replacement cost share the single currency unit id of the copy when converted
        // to a CurrencyValue.
        return CurrencyUnitSpecs.buildCurrencyValue(getPrice(), getCurrencyUnitID(), 0);
    }

    public abstract Long getReplacementCost();

    public abstract void setReplacementCost(Long replacementCost);

    public CurrencyValue getReplacementCostCurrencyValue()
    throws BaseException
    {
        // Built the same way as the price value, from the same currency unit id.
        return CurrencyUnitSpecs.buildCurrencyValue(getReplacementCost(), getCurrencyUnitID(), 0);
    }

    public abstract Long getCurrencyUnitID();

    public abstract void setCurrencyUnitID(Long currencyUnitID);

    public abstract Long getPatronID();

    public abstract void setPatronID(final Long patronID);

    public abstract long getRenewalCount();

    public abstract void setRenewalCount(long renewalCount);

    public abstract String getCopyBarcode();

    public abstract void setCopyBarcode(final String copyBarcode);

    public abstract String getCallNumber();

    public abstract void setCallNumber(final String callNumber);

    public abstract Timestamp getDateWithdrawn();

    public abstract void setDateWithdrawn(final Timestamp dateWithdrawn);

    public abstract Timestamp getCreated();

    public abstract void setCreated(final Timestamp created);

    public abstract Timestamp getAcquired();

    public abstract void setAcquired(final Timestamp acquired);

    public abstract Timestamp getDateOut();

    public abstract void setDateOut(final Timestamp dateOut);

    public abstract Timestamp getDateDue();

    public abstract void setDateDue(final Timestamp dateDue);

    public abstract Timestamp getDateReturned();

    public abstract void setDateReturned(final Timestamp dateReturned);

    public abstract Timestamp getDateOfNotice();

    public abstract void setDateOfNotice(final Timestamp dateOfNotice);

    public abstract Timestamp getUpdated();

    public abstract void setUpdated(final Timestamp updated);

    public abstract Timestamp getDateLost();

    public abstract void setDateLost(final Timestamp dateLost);

    public abstract Timestamp getDateLastAccountedFor();

    public abstract void setDateLastAccountedFor(final Timestamp dateLastAccountedFor);

    public abstract Long getLocationID();

    public abstract void setLocationID(final Long locationID);

    public abstract boolean isModifiedBySync();

    public abstract void setModifiedBySync(final boolean modifiedBySync);

    public abstract CopyLibraryVO getCopyLibraryValue();

    public abstract void setCopyLibraryValue(final CopyLibraryVO copyLibraryValue);

    /**
     * Unlike the one-argument form, this variant also takes a dirty flag.
     */
    public abstract void setCopyLibraryValue(final CopyLibraryVO copyLibraryValue, final boolean dirty);

    public abstract void resetCopyLibraryValueDirty(final boolean dirty);

    public abstract CopyTextbookVO getCopyTextbookValue();

    public abstract void setCopyTextbookValue(final CopyTextbookVO copyTextbookValue);

    public abstract void setCopyTextbookValue(final CopyTextbookVO copyTextbookValue, final boolean dirty);

    public abstract void resetCopyTextbookValueDirty(final boolean dirty);

    public abstract CopyAssetVO getCopyAssetValue();

    public abstract void setCopyAssetValue(final CopyAssetVO copyAssetValue);

    public abstract void setCopyAssetValue(final CopyAssetVO copyAssetValue, final boolean dirty);

    public abstract void resetCopyAssetValueDirty(final boolean dirty);

    /**
     * Sets the dirty state of the named properties to the given flag.
     */
    public abstract void updateDirtyFields(final String[] propertyNames, final boolean dirty);

    public abstract String getSortableCopyBarcode();

    public abstract boolean isTemporary();

    public abstract void setTemporary(final boolean temporary);

    public abstract boolean isLanvalixEBook();

    public abstract void setLanvalixEBook(final boolean lanvalixEBook);

    public abstract boolean isHideFromPatron();

    public abstract String getCallNumberPrefix();

    public abstract BigDecimal getDeweyNumber();

    public abstract String getSortableCallNumber();
    
    //---------------------------- Copy This functionality --------------------------
    
    public abstract CopyVO copyThisVO();
    
    /** Used by copyThisVO to copy the child value objects of this vo into the given vo. */
    @SuppressWarnings({ "hiding" })
    @PostCopyThisVOCallback
    protected CopyVO postCopyThisVO(CopyVO copy)
    {
      // Each child present is duplicated with its own copyThisVO and attached with dirty false, so
      // the duplicated children start clean. An absent child is skipped.
      CopyLibraryVO copyLibrary = getCopyLibraryValue();
      if (copyLibrary != null)
      {
        copy.setCopyLibraryValue(copyLibrary.copyThisVO(), false);
      }
      
      CopyTextbookVO copyTextbook = getCopyTextbookValue();
      if (copyTextbook != null)
      {
        copy.setCopyTextbookValue(copyTextbook.copyThisVO(), false);
      }
      
      CopyAssetVO copyAsset = getCopyAssetValue();
      if (copyAsset != null)
      {
        copy.setCopyAssetValue(copyAsset.copyThisVO(), false);
      }
      // Returns the same object it was given, now carrying the child copies.
      return copy;
    }
    
    @SuppressWarnings("hiding")
    @PreSetCallback("contextName")
    protected String preSetContextName(String contextName)
    {
        // Pushes the new context name into every child that exists. The argument is returned
        // unchanged, so the parent stores the same value it was given.
        CopyLibraryVO copyLibrary = getCopyLibraryValue();
        if (copyLibrary != null)
        {
            copyLibrary.setContextName(contextName);
        }
        
        CopyTextbookVO copyTextbook = getCopyTextbookValue();
        if (copyTextbook != null)
        {
            copyTextbook.setContextName(contextName);
        }
        
        CopyAssetVO copyAsset = getCopyAssetValue();
        if (copyAsset != null)
        {
            copyAsset.setContextName(contextName);
        }
        return contextName;
    }

    protected void preMerge(final Copy copy)
            throws BaseException
    {
        // Collection type picks the single child to push: 0 and 2 library, 1 textbook, 4 asset.
        // Any other value, such as 3, pushes nothing.
        switch (getCollectionType())
        {
            // library collection types
            case 0:
            case 2:
            {
                CopyLibraryVO libValue = getCopyLibraryValue();
                // there may not be an entry in CopyLibrary table to update
                if (libValue != null && libValue.isDirty())
                {
                    // Only a present and dirty child is merged; a clean or missing one leaves the
                    // entity's child alone. Example: type 2 with a dirty library VO updates
                    // library data only, even if the textbook VO is dirty too.
                    copy.setCopyLibraryValue(libValue);
                }
                break;
            }
            // textbook collection type
            case 1:
            {
                CopyTextbookVO textValue = getCopyTextbookValue();
                // there may not be an entry in CopyTextbook table to update
                if (textValue != null && textValue.isDirty())
                {
                    copy.setCopyTextbookValue(textValue);
                }
                break;
            }
            // asset collection type
            case 4:
            {
                CopyAssetVO assetValue = getCopyAssetValue();
                // there may not be an entry in CopyAsset table to update
                if (assetValue != null && assetValue.isDirty())
                {
                    copy.setCopyAssetValue(assetValue);
                }
                break;
            }
        }
    }
}
