/*
 * Holds one publisher record for JAXB marshalling as a publisher element, and can be sorted by
 * name through compareTo. Three convenience constructors fill different identifying fields. Every
 * other field starts at its Java default until a setter runs: booleans are false, bookCount is 0
 * and object references are null. Getters carrying @XmlElement name those properties as child
 * elements. The class keeps no derived state, so each setter replaces only its own field.
 */
package com.lanvalix.fsc.evault.client.data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="publisher")
public class PublisherVO implements Serializable, Comparable<PublisherVO>
{
    private static final long serialVersionUID = 1L;

    /**
     * Identity and hierarchy fields; id and parentId are boxed, so null means unset rather than 0.
     */
    protected Long id;
    protected String name;
    protected String fhegCode;
    protected String fhegName;
    protected String purchPubId;
    protected boolean active;
    protected Long parentId;
    protected boolean fheg;
    protected boolean k12;
    protected boolean fhegActive;
    protected boolean k12Active;
    protected int bookCount;

    /**
     * Pricing settings; none of the constructors touches them, so discount stays null until its
     * setter runs.
     */
    protected String netOrList;
    protected BigDecimal discount;
    protected boolean deskCopyEligible;

    protected String dateCreated;
    protected String dateUpdated;

    /**
     * Distribution and licensing settings: the day counts are Integer, so null tells an unset
     * count apart from an explicit 0, while each allows flag is a primitive and reads false until
     * set.
     */
    protected String customerCode;
    protected String distributionRightCode;
    protected boolean allowsOwnership;
    protected boolean allowsTrial;
    protected Integer trialDays;
    protected boolean allowsSubscription;
    protected Integer subscriptionDays;
    protected Integer refundableDays;
    protected boolean agencyPricedTitle;
    protected String netGross;
    protected Date netGrossDate;
    protected BigDecimal netPercentage;


    public PublisherVO()
    {
    }

    /**
     * Uses the one name for both name and fhegName, so both getters return the same value until
     * one of them is changed. Example: new PublisherVO(code, "North") makes getName() and
     * getFhegName() both return "North".
     */
    public PublisherVO(String fhegCode, String name)
    {
        this.fhegCode = fhegCode;
        this.fhegName = name;
        this.name = name;
    }

    /**
     * Sets name and fhegName separately for when the two differ; id and purchPubId stay null.
     */
    public PublisherVO(String fhegCode, String fhegName, String name)
    {
        this.fhegCode = fhegCode;
        this.fhegName = fhegName;
        this.name = name;
    }

    /**
     * Fills the id-based identity instead of the fheg fields, which stay null. A literal null
     * first argument matches both this constructor and the three-String one, so it needs a cast
     * such as (Long) null to choose between them.
     */
    public PublisherVO(Long id, String purchPubId, String name)
    {
        this.id = id;
        this.purchPubId = purchPubId;
        this.name = name;
    }

    @XmlElement
    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    @XmlElement
    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    @XmlElement
    public boolean isActive()
    {
        return active;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    @XmlElement
    public String getFhegCode()
    {
        return fhegCode;
    }

    public void setFhegCode(String fhegCode)
    {
        this.fhegCode = fhegCode;
    }

    @XmlElement
    public String getFhegName()
    {
        return fhegName;
    }

    public void setFhegName(String fhegName)
    {
        this.fhegName = fhegName;
    }

    @XmlElement
    public String getPurchPubId()
    {
        return purchPubId;
    }

    public void setPurchPubId(String purchPubId)
    {
        this.purchPubId = purchPubId;
    }

    @XmlElement
    public Long getParentId()
    {
        return parentId;
    }

    public void setParentId(Long parentId)
    {
        this.parentId = parentId;
    }

    @XmlElement
    public boolean isFheg()
    {
        return fheg;
    }

    public void setFheg(boolean fheg)
    {
        this.fheg = fheg;
    }

    @XmlElement
    public boolean isK12()
    {
        return k12;
    }

    public void setK12(boolean k12)
    {
        this.k12 = k12;
    }

    @XmlElement
    public boolean isFhegActive()
    {
        return fhegActive;
    }

    public void setFhegActive(boolean fhegActive)
    {
        this.fhegActive = fhegActive;
    }

    @XmlElement
    public boolean isK12Active()
    {
        return k12Active;
    }

    public void setK12Active(boolean k12Active)
    {
        this.k12Active = k12Active;
    }

    /**
     * bookCount is a primitive int, so a count that was never set reads 0.
     */
    public int getBookCount()
    {
        return bookCount;
    }

    public void setBookCount(int bookCount)
    {
        this.bookCount = bookCount;
    }

    public String getNetOrList()
    {
        return netOrList;
    }

    public void setNetOrList(String netOrList)
    {
        this.netOrList = netOrList;
    }

    public BigDecimal getDiscount()
    {
        return discount;
    }

    public void setDiscount(BigDecimal discount)
    {
        this.discount = discount;
    }

    public boolean isDeskCopyEligible()
    {
        return deskCopyEligible;
    }

    public void setDeskCopyEligible(boolean deskCopyEligible)
    {
        this.deskCopyEligible = deskCopyEligible;
    }

    public String getCustomerCode()
    {
        return customerCode;
    }

    public void setCustomerCode(String customerCode)
    {
        this.customerCode = customerCode;
    }

    public String getDistributionRightCode()
    {
        return distributionRightCode;
    }

    public void setDistributionRightCode(String distributionRightCode)
    {
        this.distributionRightCode = distributionRightCode;
    }

    public boolean isAllowsOwnership()
    {
        return allowsOwnership;
    }

    public void setAllowsOwnership(boolean allowsOwnership)
    {
        this.allowsOwnership = allowsOwnership;
    }

    public boolean isAllowsTrial()
    {
        return allowsTrial;
    }

    public void setAllowsTrial(boolean allowsTrial)
    {
        this.allowsTrial = allowsTrial;
    }

    public Integer getTrialDays()
    {
        return trialDays;
    }

    public void setTrialDays(Integer trialDays)
    {
        this.trialDays = trialDays;
    }

    public boolean isAllowsSubscription()
    {
        return allowsSubscription;
    }

    public void setAllowsSubscription(boolean allowsSubscription)
    {
        this.allowsSubscription = allowsSubscription;
    }

    public Integer getSubscriptionDays()
    {
        return subscriptionDays;
    }

    public void setSubscriptionDays(Integer subscriptionDays)
    {
        this.subscriptionDays = subscriptionDays;
    }

    public Integer getRefundableDays()
    {
        return refundableDays;
    }

    public void setRefundableDays(Integer refundableDays)
    {
        this.refundableDays = refundableDays;
    }

    public boolean isAgencyPricedTitle()
    {
        return agencyPricedTitle;
    }

    public void setAgencyPricedTitle(boolean agencyPricedTitle)
    {
        this.agencyPricedTitle = agencyPricedTitle;
    }

    public String getNetGross()
    {
        return netGross;
    }

    public void setNetGross(String netGross)
    {
        this.netGross = netGross;
    }

    /**
     * Returns the stored Date reference itself, so changing that Date also changes this object.
     */
    public Date getNetGrossDate()
    {
        return netGrossDate;
    }

    public void setNetGrossDate(Date netGrossDate)
    {
        this.netGrossDate = netGrossDate;
    }

    public BigDecimal getNetPercentage()
    {
        return netPercentage;
    }

    public void setNetPercentage(BigDecimal netPercentage)
    {
        this.netPercentage = netPercentage;
    }

    /**
     * Orders by name in String natural order, which compares UTF-16 code units and is
     * case-sensitive: "Zeta" sorts before "alpha" because 'Z' (90) is below 'a' (97). Both names
     * must be non-null, or this throws NullPointerException. Two publishers with equal names
     * compare as 0 even when their ids differ, so a sorted set keeps only one of them.
     */
    @Override
    public int compareTo(PublisherVO that)
    {
        return this.name.compareTo(that.name);
    }
}
