/*
 * Creates, loads, updates and deletes textbook rows keyed by a copy id, all through EJBHelper.
 * Both create overloads build an unsaved instance and hand it to doCreate. doCreate may default
 * the state copy id, persists the entity and invalidates its cache entry. A JPA callback keeps
 * currencyUnitID in step with billedAmount before each insert and update. CopyTextbookVO moves
 * field values in and out through initialize and merge. The two checkForDirtyOverride hooks let a
 * change to modifiedBySync alone count as clean outside a state repository.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.CurrencyValue;
import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.commons.cache.CacheType;
import com.lanvalix.fsc.commons.cache.EntityCache;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;
import com.lanvalix.fsc.jbosshelper.ejb3.DirtyOverridable;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;

import org.hibernate.CallbackException;
import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * CopyTextbook holds textbook information for a copy.  
 * The primary key, copyID, is the id for the copy.  This is an extension container class and no copy specifc information should be placed here.
 * 
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Cache(usage=CacheConcurrencyStrategy.TRANSACTIONAL)
@EntityCache(type=CacheType.LARGE)
@Table(name="CopyTextbook")
public class CopyTextbook extends ConsortiumEntity implements DirtyOverridable
{
    private static final long serialVersionUID = 1L;
    private static final DestinyLogger logger = new DestinyLogger("CopyTextbook",CopyTextbook.class);
    
    /**
     * Sets only the id, state copy id and sync flag; every other field keeps its default
     * (condition 0, booleans false, references null). A null stateCopyID lets doCreate fill it in.
     */
    public static CopyTextbook create(Long copyID, Long stateCopyID, boolean modifiedBySync)
        throws CreateException
    {
        logger.logEnter("create");
        CopyTextbook copyTextbook = new CopyTextbook();
        copyTextbook.setCopyID(copyID);
        copyTextbook.setStateCopyID(stateCopyID);
        copyTextbook.setModifiedBySync(modifiedBySync);
        copyTextbook = doCreate(copyTextbook);
        logger.logExit("create");
        return copyTextbook;
    }

    public static CopyTextbook create(CopyTextbookVO value)
            throws BaseException, CreateException
    {
        logger.logEnter("create");
        CopyTextbook copyTextbook = new CopyTextbook();
        // The value object writes its values into the fresh entity before the shared creation
        // steps run, so the id and state copy id seen by doCreate come from the value object.
        value.merge(copyTextbook);
        copyTextbook = doCreate(copyTextbook);
        logger.logExit("create");
        return copyTextbook;
    }

    private static CopyTextbook doCreate(CopyTextbook copyTextbook)
            throws CreateException
    {
        logger.logEnter("doCreate");
        // stateCopyID is defaulted only when it is still null and both state-repository checks
        // pass. The thread's UserContext is consulted only when the first check is true. Example:
        // copy 42 created in a state repository with no state copy id gets stateCopyID 42.
        if (copyTextbook.getStateCopyID() == null && ContextManager.isRunningWithStateRepository() && UserContext.getMyThreadUserContext().getDistrictContext().isStateRepository())
        {
            copyTextbook.setStateCopyID(copyTextbook.getCopyID());
        }
                
        try
        {
            // The instance returned by EJBHelper.create replaces the local one, so the cache call
            // and the caller both work with what the create step returned.
            copyTextbook = EJBHelper.create(copyTextbook);
            // Invalidates the cache entry for this copy id after the insert, so later reads of the
            // id do not hit a cached entry from before the create.
            EJBHelper.invalidateEntityCache(CopyTextbook.class, copyTextbook.getCopyID());            
        }
        catch (BaseException ex)
        {
            // Any BaseException becomes a CreateException whose message carries the copy id and
            // the stack trace as text. The original exception is not attached as a cause.
            throw new CreateException("Could not create CopyTextbook: " + copyTextbook.getCopyID() + "\n" + StringHelper.stackTraceToString(ex));
        }
        logger.logExit("doCreate");
        return copyTextbook;
    }
    
    // Defaults the currency unit when a billed amount is set, and clears it when there is no billed amount.
    @PrePersist
    @PreUpdate
    private void prePersistPreUpdate()
    {
        // Four cases. Amount 500 with no unit gets the default region unit. No amount with unit 3
        // has its unit cleared. Amount with unit, or neither set, is left as is.
        if ((getBilledAmount() != null) && (getCurrencyUnitID() == null))
        {
            try
            {
                setCurrencyUnitID(CurrencyUnitSpecs.defaultRegionFormatCurrencyUnitID());
            }
            catch (BaseException ex)
            {
                // The lookup failure leaves the callback as Hibernate's CallbackException, and
                // only the message text is kept.
                throw new CallbackException("Error finding currency unit id ");
            }
        }
        else if ((getBilledAmount() == null) && (getCurrencyUnitID() != null))
        {
            setCurrencyUnitID(null);
        }
    }

    /**
     * find By PK.
     * 
     * @param key copyID
     * @return CopyTextbook
     * @throws FinderException if CopyTextbook cannot be found
     */
    public static CopyTextbook findByPrimaryKey(Long key)
            throws FinderException
    {
        // The lookup goes by copy id; a missing row is reported through FinderException, as the
        // javadoc states.
        return (CopyTextbook) EJBHelper.findByPK(CopyTextbook.class, key);
    }

    /** primary key */

    @Id
    private Long copyID;

    /**
     * condition of the copy
     */
    private int condition = 0;

    /****
     * stateCopyID relates this CopyTextbook's copy to the same copy in the state repository.
     */
    private Long stateCopyID;

    /** the number of circulations since the last condition change on this copy */
    private int circSinceLastConditionChange;

    /** the id of the ClassSection of this copy */
    private Long classSectionID;

    /**
     * Compared in equals and mixed into hashCode.
     */
    private boolean unknownBarcode;

    /**
     * Only this field is given special treatment by the dirty-check overrides below.
     */
    private boolean modifiedBySync;

    private Timestamp billedDate;

    /**
     * Its presence or absence decides whether prePersistPreUpdate sets or clears currencyUnitID.
     */
    private Long billedAmount;

    private Long budgetCategoryID;

    private String purchaseOrderNumber;
    
    /**
     * Unit paired with billedAmount; the persist and update callback sets it when an amount exists
     * and clears it when none does.
     */
    private Long currencyUnitID;
    
    /**
     * Checked in equals but not mixed into hashCode. That keeps equal objects hashing alike,
     * because it only makes equality stricter.
     */
    private boolean deleteOnCheckin;
    
    /** Returns a value object for this copy textbook. */
    public CopyTextbookVO getCopyTextbookValue()
    		throws BaseException
    {
        // A fresh VO instance comes from EJBHelper, and initialize then fills it from this
        // entity's state.
        CopyTextbookVO vo = (CopyTextbookVO) EJBHelper.getVO(CopyTextbookVO.class);
        vo.initialize(this);
        return vo;
    }
    
    /** Updates this copy textbook from the given value object. */
    public void setCopyTextbookValue(final CopyTextbookVO vo)
    		throws BaseException
    {
        // Direction is VO into entity: the value object writes its values onto this instance.
        vo.merge(this);
    }

    public Long getCopyID()
    {
        return copyID;
    }

    public void setCopyID(Long copyID)
    {
        this.copyID = copyID;
    }

    public int getCondition()
    {
        return condition;
    }

    public void setCondition(int condition)
    {
        this.condition = condition;
    }

    public Serializable getPK()
    {
        return getCopyID();
    }

    public void remove()
            throws RemoveException
    {
        EJBHelper.delete(this);
    };

    public boolean getModifiedBySync()
    {
        return modifiedBySync;
    }

    public void setModifiedBySync(boolean modifiedBySync)
    {
        this.modifiedBySync = modifiedBySync;
    }

    public Long getStateCopyID()
    {
        return stateCopyID;
    }

    public void setStateCopyID(Long stateCopyID)
    {
        this.stateCopyID = stateCopyID;
    }

    public Timestamp getBilledDate()
    {
        return billedDate;
    }

    public void setBilledDate(final Timestamp billedDate)
    {
        this.billedDate = billedDate;
    }

    public Long getBilledAmount()
    {
        return billedAmount;
    }

    public void setBilledAmount(final Long billedAmount)
    {
        this.billedAmount = billedAmount;
    }

    public int getCircSinceLastConditionChange()
    {
        return circSinceLastConditionChange;
    }

    public void setCircSinceLastConditionChange(final int circSinceLastConditionChange)
    {
        this.circSinceLastConditionChange = circSinceLastConditionChange;
    }

    public boolean isUnknownBarcode()
    {
        return unknownBarcode;
    }

    public void setUnknownBarcode(final boolean unknownBarcode)
    {
        this.unknownBarcode = unknownBarcode;
    }

    public Long getClassSectionID()
    {
        return classSectionID;
    }

    public void setClassSectionID(final Long classSectionID)
    {
        this.classSectionID = classSectionID;
    }

    public Long getBudgetCategoryID()
    {
        return budgetCategoryID;
    }

    public void setBudgetCategoryID(final Long budgetCategoryID)
    {
        this.budgetCategoryID = budgetCategoryID;
    }

    public String getPurchaseOrderNumber()
    {
        return purchaseOrderNumber;
    }

    public void setPurchaseOrderNumber(final String purchaseOrderNumber)
    {
        // Null is stored as is; otherwise the value is trimmed first, so a null never reaches
        // trim. The trimmed text then goes through StringHelper.leftMost with a limit of 80.
        if (purchaseOrderNumber != null)
        {
            this.purchaseOrderNumber = StringHelper.leftMost(purchaseOrderNumber.trim(), 80);
        }
        else
        {
            this.purchaseOrderNumber = null;
        }
    }


    //------------------ equals -----------------
    @Override
    public int hashCode()
    {
        // Hashes the context name and the business fields, but not copyID, modifiedBySync,
        // currencyUnitID or deleteOnCheckin. Two rows for different copies with the same values
        // therefore hash alike and compare equal.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((getContextName() == null) ? 0 : getContextName().hashCode());
        result = prime * result + ((billedAmount == null) ? 0 : billedAmount.hashCode());
        result = prime * result + ((billedDate == null) ? 0 : billedDate.hashCode());
        result = prime * result + circSinceLastConditionChange;
        result = prime * result + ((classSectionID == null) ? 0 : classSectionID.hashCode());
        result = prime * result + condition;
        result = prime * result + ((stateCopyID == null) ? 0 : stateCopyID.hashCode());
        // The constants 1231 and 1237 are the same values Boolean.hashCode uses for true and
        // false.
        result = prime * result + (unknownBarcode ? 1231 : 1237);
        result = prime * result + ((budgetCategoryID == null) ? 0 : budgetCategoryID.hashCode());
        result = prime * result + ((purchaseOrderNumber == null) ? 0 : purchaseOrderNumber.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // A subclass instance passes this check, so comparison relies only on the fields below.
        if (!(obj instanceof CopyTextbook))
            return false;
        CopyTextbook other = (CopyTextbook) obj;
        // Each reference field is compared null-safely: both null counts as a match, and exactly
        // one null is a mismatch.
        if (getContextName() == null)
        {
            if (other.getContextName() != null)
                return false;
        }
        else if (!getContextName().equals(other.getContextName()))
            return false;
        if (billedAmount == null)
        {
            if (other.billedAmount != null)
                return false;
        }
        else if (!billedAmount.equals(other.billedAmount))
            return false;
        if (billedDate == null)
        {
            if (other.billedDate != null)
                return false;
        }
        else if (!billedDate.equals(other.billedDate))
            return false;
        if (circSinceLastConditionChange != other.circSinceLastConditionChange)
            return false;
        if (classSectionID == null)
        {
            if (other.classSectionID != null)
                return false;
        }
        else if (!classSectionID.equals(other.classSectionID))
            return false;
        if (condition != other.condition)
            return false;
        if (stateCopyID == null)
        {
            if (other.stateCopyID != null)
                return false;
        }
        else if (!stateCopyID.equals(other.stateCopyID))
            return false;
        if (unknownBarcode != other.unknownBarcode)
            return false;
        // A difference in deleteOnCheckin alone makes two otherwise identical textbooks unequal.
        if(deleteOnCheckin != other.deleteOnCheckin)
            return false;
        if (budgetCategoryID == null)
        {
            if (other.budgetCategoryID != null)
                return false;
        }
        else if (!budgetCategoryID.equals(other.budgetCategoryID))
            return false;
        if (purchaseOrderNumber == null)
        {
            if (other.purchaseOrderNumber != null)
                return false;
        }
        else if (!purchaseOrderNumber.equals(other.purchaseOrderNumber))
            return false;
        return true;
    }

    /**
     * modifiedBySync hack to short circuit dirty checking on non state repositories. If this is not a state repository, the
     * we want to use getModifiedBySync() to determine if we update the database. If it is a state respository then just 
     * say it is dirty.
     */
    public Boolean checkForDirtyOverride(String propertyName)
    {
        // Null means no override, so every property except modifiedBySync keeps normal dirty
        // checking.
        Boolean isDirty = null;
        if ("modifiedBySync".equals(propertyName))
        {
            // In a state repository the flag always counts as dirty. Elsewhere the field's own
            // value decides, so it is dirty only while it is true.
            isDirty = UserContext.isMyContextStateRepository() ? Boolean.TRUE : getModifiedBySync();
        }
        return isDirty;
    }
    
    /**
     * modifiedBySync hack to short circuit dirty checking on non state repositories
     * basically we want to check the dirty list and if modifiedBySync is the ONLY field dirty then consider this is clean
     * if dirty list is null then we can assume this is avoiding dirty checking
     */
    public int[] checkForDirtyOverride(String[] propertyNames, int[] dirtyIndexes)
    {
        // Example: dirtyIndexes {5} with propertyNames[5] equal to "modifiedBySync" becomes an
        // empty array, so no change is reported. {2,5} or null come back unchanged.
        if (dirtyIndexes != null && dirtyIndexes.length == 1 && "modifiedBySync".equals(propertyNames[dirtyIndexes[0]]))
        {
            dirtyIndexes = new int[0];
        }
        return dirtyIndexes;
    }

    public Long getCurrencyUnitID()
    {
        return currencyUnitID;
    }

    public void setCurrencyUnitID(Long currencyUnitID)
    {
        this.currencyUnitID = currencyUnitID;
    }
    
    public CurrencyValue getBilledAmountCurrencyValue()
    throws BaseException
    {
        // The billed amount is paired with this row's own currency unit, which the persist and
        // update callback keeps set whenever an amount exists.
        return CurrencyUnitSpecs.makeCurrencyValue(getBilledAmount(), getCurrencyUnitID());
    }

    public boolean isDeleteOnCheckin()
    {
        return deleteOnCheckin;
    }

    public void setDeleteOnCheckin(boolean deleteOnCheckin)
    {
        this.deleteOnCheckin = deleteOnCheckin;
    }
}
