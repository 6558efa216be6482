/*
 * Persists per-site purchase details for the unlimited textbook copies of one bib, keyed by the
 * bib ID and site ID pair held in BibTextbookUnlimitedCopyInfoPK. Rows are created from a bare key
 * or from a BibTextbookUnlimitedCopyInfoVO, looked up by key, turned back into a VO and deleted,
 * and EJBHelper does the persistence work in each case. Before every insert and update, a JPA
 * callback keeps the currency unit in step with the price. A row with a price but no currency gets
 * the region's default currency, and a row without a price loses its currency.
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
 * dynamicUpdate makes Hibernate's UPDATE statements list only the columns that changed, and the
 * second-level cache entry uses the transactional strategy.
 */
@Entity
@Table(name = "BibTextbookUnlimitedCopyInfo")
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Cache(usage = CacheConcurrencyStrategy.TRANSACTIONAL)
@EntityCache(type = CacheType.SMALL)
public class BibTextbookUnlimitedCopyInfo extends ConsortiumEntity implements Serializable{

    private static final long serialVersionUID = 1L;

    private static final DestinyLogger logger = new DestinyLogger("BibTextbookUnlimitedCopyInfo", BibTextbookUnlimitedCopyInfo.class);


    /**
     * The embedded key's bibID and siteID properties map to the BibID and SiteID columns. The
     * field starts as an empty key, so getPK and the ID getters only see null if a caller sets it
     * to null.
     */
    @Id
    @AttributeOverrides({
        @AttributeOverride(name = "bibID", column = @Column(name = "BibID")),
        @AttributeOverride(name = "siteID", column = @Column(name = "SiteID"))
    })
    private BibTextbookUnlimitedCopyInfoPK bibTextbookUnlimitedCopyInfoPK = new BibTextbookUnlimitedCopyInfoPK();

    private Long budgetCategoryID;


	/**
	 * A null price makes synchCurrencyUnit clear currencyUnitID on the next insert or update,
	 * whatever currency was set.
	 */
	private Long price;
    private Long currencyUnitID;
    private String purchaseOrderNumber;


    // Methods
    public BibTextbookUnlimitedCopyInfo() { }

    /**
     * Copies the key and all four data fields from the VO without persisting anything.
     */
    public BibTextbookUnlimitedCopyInfo(BibTextbookUnlimitedCopyInfoVO value) {
		this.setBibTextbookUnlimitedCopyInfoValue(value);
    }

    /**
     * Only the key is set, so budget category, price, currency unit and purchase order number
     * start null. The instance returned by EJBHelper.create is the one handed back to the caller.
     */
    public static final BibTextbookUnlimitedCopyInfo create(Long bibID, Long siteID) throws BaseException
    {
    	BibTextbookUnlimitedCopyInfo btdcv = new BibTextbookUnlimitedCopyInfo();
    	btdcv.setBibTextbookUnlimitedCopyInfoPK(new BibTextbookUnlimitedCopyInfoPK(bibID,siteID));

		return EJBHelper.create(btdcv);
    }

    public static final BibTextbookUnlimitedCopyInfo create(BibTextbookUnlimitedCopyInfoVO vo) throws BaseException
    {
    	BibTextbookUnlimitedCopyInfo btdcv = new BibTextbookUnlimitedCopyInfo();
    	// merge copies the VO's state onto the new, not yet persisted entity before EJBHelper
    	// creates it.
    	vo.merge(btdcv);

		return EJBHelper.create(btdcv);
    }


    /**
     * Overwrites the key as well as the data fields, so applying a VO that carries another bib or
     * site points this entity at that key.
     */
    public void setBibTextbookUnlimitedCopyInfoValue(BibTextbookUnlimitedCopyInfoVO value) {
        this.setBibTextbookUnlimitedCopyInfoPK(value.getBibTextbookUnlimitedCopyInfoPK());
        this.setBudgetCategoryID(value.getBudgetCategoryID());
        this.setPrice(value.getPrice());
        this.setCurrencyUnitID(value.getCurrencyUnitID());
        this.setPurchaseOrderNumber(value.getPurchaseOrderNumber());
    }

    @Override
	public Serializable getPK()
	{
		return this.bibTextbookUnlimitedCopyInfoPK;
	}

    /**
     * Runs as a JPA callback before insert and update. For example, price 500 with a null currency
     * gets the default region currency ID, and a null price with currency 7 has its currency set
     * to null. A price with a currency already set, or neither value set, is left untouched.
     */
    @SuppressWarnings("unused")
    @PrePersist @PreUpdate
    private void synchCurrencyUnit()
    {
        logger.logEnter("synchCurrencyUnit");
        if ((this.getPrice() != null) && (this.getCurrencyUnitID() == null))
        {
            try
            {
                this.setCurrencyUnitID(CurrencyUnitSpecs.defaultRegionFormatCurrencyUnitID());
            }
            catch (BaseException ex)
            {
                // JPA callbacks cannot declare checked exceptions, so the lookup's BaseException
                // is rethrown as Hibernate's unchecked CallbackException, which propagates out of
                // the persist or update.
                throw new CallbackException("Error finding currency unit id ");
            }
        }
        else if ((this.getPrice() == null) && (this.getCurrencyUnitID() != null))
        {
            this.setCurrencyUnitID(null);
        }
        logger.logExit("synchCurrencyUnit");
    }



    /**
     * Looks up the row by its composite key through EJBHelper.findByPK. findByBibIDSiteID wraps
     * this for callers that hold only the two IDs.
     */
    public static final BibTextbookUnlimitedCopyInfo findByPrimaryKey(BibTextbookUnlimitedCopyInfoPK key) throws FinderException {
        return (BibTextbookUnlimitedCopyInfo) EJBHelper.findByPK(BibTextbookUnlimitedCopyInfo.class, key);
    }

    public static BibTextbookUnlimitedCopyInfo findByBibIDSiteID(Long bibID, Long siteID) throws FinderException {
    	BibTextbookUnlimitedCopyInfoPK key = new BibTextbookUnlimitedCopyInfoPK(bibID, siteID);
		return findByPrimaryKey(key);
	}

	// self helper getter
	public BibTextbookUnlimitedCopyInfoVO getBibTextbookUnlimitedCopyInfoVO() throws BaseException
	{
		// Gets a VO instance from EJBHelper.getVO and fills it from this entity through
		// initialize, the reverse of create(vo).
		BibTextbookUnlimitedCopyInfoVO vo = (BibTextbookUnlimitedCopyInfoVO)EJBHelper.getVO(BibTextbookUnlimitedCopyInfoVO.class);
		vo.initialize(this);
		return vo;
	}


	/**
	 * Deletes this row through EJBHelper.
	 */
	public void remove() throws RemoveException {
		EJBHelper.delete(this);
	}

	public void setBibTextbookUnlimitedCopyInfoPK(BibTextbookUnlimitedCopyInfoPK bibTextbookUnlimitedCopyInfoPK) {
		this.bibTextbookUnlimitedCopyInfoPK = bibTextbookUnlimitedCopyInfoPK;
	}

	public Long getSiteID()
	{
		// Both ID getters read through getPK and return null when no key is set. The cast holds
		// because getPK returns the key field itself.
		return (getPK()==null)?null:((BibTextbookUnlimitedCopyInfoPK)getPK()).getSiteID();
	}

	public Long getBibID()
	{
		return (getPK()==null)?null:((BibTextbookUnlimitedCopyInfoPK)getPK()).getBibID();
	}


	public Long getBudgetCategoryID() {
		return this.budgetCategoryID;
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

    public String getPurchaseOrderNumber()
    {
        return purchaseOrderNumber;
    }

    public void setPurchaseOrderNumber(String purchaseOrderNumber)
    {
        this.purchaseOrderNumber = purchaseOrderNumber;
    }

    public BibTextbookUnlimitedCopyInfoPK getBibTextbookUnlimitedCopyInfoPK()
    {
        return this.bibTextbookUnlimitedCopyInfoPK;
    }
}
