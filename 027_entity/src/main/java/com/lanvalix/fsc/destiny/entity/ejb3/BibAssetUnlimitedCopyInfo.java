/*
 * Persistent record keyed by a composite of bib ID and site ID that stores a budget category, a
 * price with its currency unit and a purchase order number. The create factories build an instance
 * either from the two IDs or by merging a value object, then pass it to EJBHelper.create. The VO
 * constructor and setBibAssetUnlimitedCopyInfoValue instead fill an instance without persisting
 * it. Existing records are found by composite key or by the bib and site IDs. A single callback
 * runs before both insert and update and keeps currencyUnitID consistent with price.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.commons.cache.CacheType;
import com.lanvalix.fsc.commons.cache.EntityCache;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;

import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;

import org.hibernate.CallbackException;
import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * Per-site budget category, price and purchase order number for a bib asset.
 */
@Entity
@org.hibernate.annotations.Entity(
    dynamicUpdate = true
)
@Cache(
    usage = CacheConcurrencyStrategy.TRANSACTIONAL
)
@EntityCache(
    type = CacheType.SMALL
)
@Table( name = "BibAssetUnlimitedCopyInfo" )
public class BibAssetUnlimitedCopyInfo extends ConsortiumEntity implements Serializable
{
    private static final long serialVersionUID = 1L;
    private static final DestinyLogger logger = new DestinyLogger("BibAssetUnlimitedCopyInfo", BibAssetUnlimitedCopyInfo.class);

    //
    // Instance variables
    //

    @Id
    @AttributeOverrides({
        // Maps the embedded key's bibID and siteID to the BibID and SiteID columns. The key starts
        // as an empty PK object, so getBibID and getSiteID on a new instance return null instead
        // of failing.
        @AttributeOverride (
            name = "bibID",
            column=@Column(name="BibID")
        ),
        @AttributeOverride (
            name = "siteID",
            column=@Column(name="SiteID")
        )
    })
    private BibAssetUnlimitedCopyInfoPK bibAssetUnlimitedCopyInfoPK = new BibAssetUnlimitedCopyInfoPK();
    private Long budgetCategoryID;
    /**
     * Paired with currencyUnitID; synchCurrencyUnit keeps a unit only while a price is set.
     */
    private Long price;
    private Long currencyUnitID;
    private String purchaseOrderNumber;

    //
    // Constructors
    //
    public BibAssetUnlimitedCopyInfo() {}

    /**
     * Fills every field, including the key, from the VO without persisting anything.
     */
    public BibAssetUnlimitedCopyInfo(BibAssetUnlimitedCopyInfoVO value) {
        setBibAssetUnlimitedCopyInfoValue(value);
    }


    // Factory methods for Destiny style create
    public static final BibAssetUnlimitedCopyInfo create(
        Long bibID,
        Long siteID
    )
        throws BaseException
    {
        // Only the key is set, so every data field starts null and synchCurrencyUnit leaves the
        // currency unit null.
        BibAssetUnlimitedCopyInfo btdcv = new BibAssetUnlimitedCopyInfo();

        btdcv.setBibAssetUnlimitedCopyInfoPK(
            new BibAssetUnlimitedCopyInfoPK(bibID, siteID)
        );

        return EJBHelper.create(btdcv);
    }

    public static final BibAssetUnlimitedCopyInfo create(BibAssetUnlimitedCopyInfoVO vo)
        throws BaseException
    {
        BibAssetUnlimitedCopyInfo btdcv = new BibAssetUnlimitedCopyInfo();
        // The VO's merge is responsible for filling the new instance, including its key, before it
        // is created.
        vo.merge(btdcv);

        return EJBHelper.create(btdcv);
    }

    /**
     * Replaces the key as well as the data fields, so applying a VO for another bib or site
     * changes this instance's identity.
     */
    public void setBibAssetUnlimitedCopyInfoValue(BibAssetUnlimitedCopyInfoVO value) {
        setBibAssetUnlimitedCopyInfoPK( value.getBibAssetUnlimitedCopyInfoPK() );
        setBudgetCategoryID( value.getBudgetCategoryID() );
        setPrice( value.getPrice() );
        setCurrencyUnitID( value.getCurrencyUnitID() );
        setPurchaseOrderNumber( value.getPurchaseOrderNumber() );
    }

    /**
     * Returns the composite key object itself; getBibID and getSiteID read through it.
     */
    public Serializable getPK() {
        return bibAssetUnlimitedCopyInfoPK;
    }

    /**
     * Runs before both insert and update. A price without a unit gets the default region currency
     * unit, and a unit without a price is cleared. For example, price 2000 with a null unit gets
     * the default, while a null price with unit 5 ends with a null unit.
     */
    @PrePersist
    @PreUpdate
    private void synchCurrencyUnit()
    {
        //
        // synch currency unit id
        //

        logger.logEnter("synchCurrencyUnit");

        if (getPrice() != null &&
            getCurrencyUnitID() == null)
        {
            try
            {
                this.setCurrencyUnitID(CurrencyUnitSpecs.defaultRegionFormatCurrencyUnitID());
            }
            catch (BaseException ex)
            {
                // The original BaseException is not attached, and the CallbackException propagates
                // out of the callback.
                throw new CallbackException("Error finding currency unit id ");
            }
        }
        else if (getPrice() == null &&
            getCurrencyUnitID() != null)
        {
            this.setCurrencyUnitID(null);
        }

        logger.logExit("synchCurrencyUnit");
    }

    /*
     * Finder by primary key
     */
    public static final BibAssetUnlimitedCopyInfo findByPrimaryKey(BibAssetUnlimitedCopyInfoPK key)
        throws FinderException
    {
        return (BibAssetUnlimitedCopyInfo) EJBHelper.findByPK(BibAssetUnlimitedCopyInfo.class, key);
    }

    /**
     * Builds the composite key from the two IDs; equals on the key compares both parts, so both
     * IDs must match.
     */
    public static BibAssetUnlimitedCopyInfo findByBibIDSiteID(Long bibID, Long siteID)
        throws FinderException
    {
        BibAssetUnlimitedCopyInfoPK key = new BibAssetUnlimitedCopyInfoPK(bibID, siteID);

        return findByPrimaryKey(key);
    }

    /*
     * get value object for the persistent data
     */
    public BibAssetUnlimitedCopyInfoVO getBibAssetUnlimitedCopyInfoVO()
        throws BaseException
    {
        // Gets a new VO from EJBHelper and initializes it from this entity.
        BibAssetUnlimitedCopyInfoVO vo =
            (BibAssetUnlimitedCopyInfoVO) EJBHelper.getVO(BibAssetUnlimitedCopyInfoVO.class);

        vo.initialize(this);

        return vo;
    }


    /**
     * Remove entity
     *
     * @exception javax.ejb.RemoveException -
     */
    public void remove()
        throws RemoveException
    {
        // Deletes this entity through EJBHelper.
        EJBHelper.delete(this);
    }

    //////////////////////////////////////////////////////////////
    //  accessor methods                                        //
    //////////////////////////////////////////////////////////////



    public void setBibAssetUnlimitedCopyInfoPK(BibAssetUnlimitedCopyInfoPK bibAssetUnlimitedCopyInfoPK) {
        this.bibAssetUnlimitedCopyInfoPK = bibAssetUnlimitedCopyInfoPK;
    }

    /**
     * Null when the key object itself is null, for example after
     * setBibAssetUnlimitedCopyInfoPK(null); otherwise the key's siteID, which may also be null.
     */
    public Long getSiteID() {
        return
            getPK() == null ?
                null :
                ((BibAssetUnlimitedCopyInfoPK) getPK()).getSiteID();
    }

    public Long getBibID() {
        return
            getPK() == null ?
                null :
                ((BibAssetUnlimitedCopyInfoPK) getPK()).getBibID();
    }

    public Long getBudgetCategoryID() {
        return budgetCategoryID;
    }

    public void setBudgetCategoryID(Long budgetCategoryID) {
        this.budgetCategoryID = budgetCategoryID;
    }

    public Long getPrice() {
        return price;
    }

    public void setPrice(Long price) {
        this.price = price;
    }

    public Long getCurrencyUnitID() {
        return currencyUnitID;
    }

    public void setCurrencyUnitID(Long currencyUnitID) {
        this.currencyUnitID = currencyUnitID;
    }

    public String getPurchaseOrderNumber() {
        return purchaseOrderNumber;
    }

    public void setPurchaseOrderNumber(String purchaseOrderNumber) {
        this.purchaseOrderNumber = purchaseOrderNumber;
    }

    public BibAssetUnlimitedCopyInfoPK getBibAssetUnlimitedCopyInfoPK() {
        return bibAssetUnlimitedCopyInfoPK;
    }
}
