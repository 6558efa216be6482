/*
 * Declares the contract for a value object holding one audit record: a serializable set of typed
 * properties, filled from or combined with an Audit through initialize and merge. Every member is
 * abstract, so a subclass supplies the storage and the copying rules. Nothing here ties a given
 * transaction type to the fields it uses, so any property may be left unset.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;

public abstract class AuditVO implements EntityVO, Serializable {

    /**
     * Fixed version id, so serialized forms stay compatible while this class keeps this value. A
     * subclass that declares no id of its own gets one computed by Java serialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Both initialize and merge take an Audit and return nothing. Each subclass decides how the
     * Audit's values reach this object and what happens to values already held.
     */
    public abstract void initialize(Audit pTrans);

    public abstract void merge(Audit pTrans);

    public abstract Long getAuditID();

    public abstract void setAuditID(Long pValue);

    public abstract Long getSiteID();

    public abstract void setSiteID(Long pValue);

    public abstract Timestamp getCreated();

    public abstract void setCreated(Timestamp pValue);

    /**
     * A primitive int, so unlike the Long ids it can never be null. The transaction codes in
     * AuditSpecs start at 1, which leaves 0 free as a marker for "not set".
     */
    public abstract int getTransType();

    public abstract void setTransType(int pValue);

    /**
     * An int holds 32 bits. AuditSpecs flags are single bits that combine with OR, for example
     * 0x0002 | 0x0010 = 0x0012. Its highest flag, 0x80000000, is the sign bit, so any value with
     * that bit set reads as negative.
     */
    public abstract int getTransModifier();

    public abstract void setTransModifier(int pValue);

    public abstract Long getCopyID();

    public abstract void setCopyID(Long pValue);

    public abstract Long getBibID();

    public abstract void setBibID(Long pValue);

    public abstract Long getCircTypeID();

    public abstract void setCircTypeID(Long pValue);

    public abstract Long getPatronTypeID();

    public abstract void setPatronTypeID(Long pValue);

    public abstract Long getPatronID();

    public abstract void setPatronID(Long pValue);

    public abstract int getCollectionType();

    public abstract void setCollectionType(int pValue);

    public abstract Timestamp getDateDue();

    public abstract void setDateDue(Timestamp pValue);

    /**
     * A Long holds whole numbers only, so amount and balance carry no fraction. Both may be null,
     * and the unit comes separately from the currency unit id.
     */
    public abstract Long getAmount();

    public abstract void setAmount(Long pValue);

    public abstract Long getBalance();

    public abstract void setBalance(Long pValue);

    /**
     * Primitive boolean, so there is no null or unknown state, unlike the boxed properties.
     */
    public abstract boolean isPatronEmpowered();

    public abstract void setPatronEmpowered(boolean pValue);

    public abstract Long getTransactionTargetSiteID();

    public abstract void setTransactionTargetSiteID(Long pValue);

    public abstract Long getFineID();

    public abstract void setFineID(Long pValue);

    public abstract Long getOriginatorUserID();

    public abstract void setOriginatorUserID(Long pValue);

    public abstract Long getLocationID();

    public abstract void setLocationID(Long pValue);

    public abstract Long getSiteDeptID();

    public abstract void setSiteDeptID(Long pValue);

    public abstract Long getCheckoutLocationID();

    public abstract void setCheckoutLocationID(Long pValue);

    public abstract Long getCheckoutSiteDeptID();

    public abstract void setCheckoutSiteDeptID(Long pValue);

    public abstract Long getCustodianPatronID();

    public abstract void setCustodianPatronID(Long pValue);

    public abstract Long getCopyStatus();

    public abstract void setCopyStatus(Long pValue);

    /**
     * Boxed Integer, so the condition, like the role and search origin, can be null, unlike the
     * primitive int properties.
     */
    public abstract Integer getAssetCondition();

    public abstract void setAssetCondition(Integer pValue);

    public abstract Long getInventoryID();

    public abstract void setInventoryID(Long pValue);

    public abstract Long getHistoricalNoteID();

    public abstract void setHistoricalNoteID(Long pValue);

    public abstract Long getAssetTemplateID();

    public abstract void setAssetTemplateID(Long pValue);

    public abstract Long getTransactionTargetBibID();

    public abstract void setTransactionTargetBibID(Long pValue);

    public abstract Long getTransactionTargetCopyID();

    public abstract void setTransactionTargetCopyID(Long pValue);

    public abstract Long getDistrictInventoryID();

    public abstract void setDistrictInventoryID(Long pValue);

    public abstract Long getStateSiteID();

    public abstract void setStateSiteID(Long pValue);

    public abstract Long getSourceStateSiteID();

    public abstract void setSourceStateSiteID(Long pValue);

    public abstract Long getReturnID();

    public abstract void setReturnID(Long pValue);

    public abstract Long getSourceSiteID();

    public abstract void setSourceSiteID(Long pValue);

    public abstract Long getCurrencyUnitID();

    public abstract void setCurrencyUnitID(Long pValue);

    public abstract Integer getDcpiRole();

    public abstract void setDcpiRole(Integer pValue);

    public abstract Integer getSearchOrigin();

    public abstract void setSearchOrigin(Integer pValue);

    public abstract Long getHelpTicketHistoryID();

    public abstract void setHelpTicketHistoryID(Long pValue);
}
