/*
 * Abstract serializable value object for a system date record, declaring only abstract accessors
 * and two entity hooks that a concrete subclass must implement. The fields cover identity, owning
 * site, description and its sort key, start, end and due timestamps, collection type, fixed loan
 * days and check-out start days.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;

public abstract class SystemDateVO implements EntityVO, Serializable
{

    /**
     * Fixed version number, so serialized instances stay readable across compatible class changes
     * unless it is changed.
     */
    private static final long serialVersionUID = 1L;

    /**
     * initialize and merge both take the SystemDate entity, so subclasses work directly against
     * that type.
     */
    public abstract void initialize(SystemDate systemDate);

    public abstract void merge(SystemDate systemDate);

    public abstract Long getSystemDateID();

    public abstract void setSystemDateID(Long systemDateID);

    public abstract Long getSiteID();

    public abstract void setSiteID(Long siteID);

    public abstract String getDescription();

    public abstract void setDescription(String text);

    public abstract String getDescriptionSortKey();

    public abstract void setDescriptionSortKey(String textSortKey);

    public abstract Timestamp getStartDate();

    public abstract void setStartDate(Timestamp startDate);

    public abstract Timestamp getEndDate();

    public abstract void setEndDate(Timestamp endDate);

    public abstract Timestamp getDueDate();

    public abstract void setDueDate(Timestamp dueDate);

    /**
     * @return the collectionType
     */
    public abstract int getCollectionType();

    /**
     * @param collectionType the collectionType to set
     */
    public abstract void setCollectionType(int collectionType);

    /**
     * The loan period is a boxed Long and may be null, whereas collectionType and
     * checkOutStartDays are primitive ints that cannot be null.
     */
    public abstract Long getLoanPeriodFixedDays();

    public abstract void setLoanPeriodFixedDays(Long loanPeriodFixedDays);

    public abstract int getCheckOutStartDays();

    public abstract void setCheckOutStartDays(int checkOutStartDays);
}
