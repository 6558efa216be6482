/*
 * Requests that a set of patron types and their policies be pushed to a set of sites, together
 * with the requesting site user, customer number and division. Both ID sets start empty, and each
 * is written as repeated elements named patronTypeIDsToPush and sitesToPushTo.
 */
package com.lanvalix.fsc.dap.client.data.fssadmin;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Defines the request VO for pushing patron types and policies to other sites.
 *
 */
@StripInvalidXml
@XmlRootElement(name = "PushPatronTypesAndPoliciesRequestVO")
public class PushPatronTypesAndPoliciesRequestVO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed, so any of these three values can be null, and a null value is left out of the XML.
     */
    private Long siteUserId;
    private String customerNumber;
    private Integer divisionId;

    /**
     * HashSet keeps each ID once, so naming the same site twice collapses to one entry. The
     * setters replace these sets with the caller's own instance rather than copying it.
     */
    private Set<Long> patronTypeIDsToPush = new HashSet<>();
    private Set<Long> sitesToPushTo = new HashSet<>();

    public PushPatronTypesAndPoliciesRequestVO() {
    }

    @XmlElement(name="siteUserId")
    public Long getSiteUserId() {
        return siteUserId;
    }

    public void setSiteUserId(Long siteUserId) {
        this.siteUserId = siteUserId;
    }

    @XmlElement(name="customerNumber")
    public String getCustomerNumber() {
        return customerNumber;
    }

    public void setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber;
    }

    @XmlElement(name="divisionId")
    public Integer getDivisionId() {
        return divisionId;
    }

    public void setDivisionId(Integer divisionId) {
        this.divisionId = divisionId;
    }

    @XmlElement(name="patronTypeIDsToPush")
    public Set<Long> getPatronTypeIDsToPush() {
        return patronTypeIDsToPush;
    }

    public void setPatronTypeIDsToPush(Set<Long> patronTypeIDsToPush) {
        this.patronTypeIDsToPush = patronTypeIDsToPush;
    }

    @XmlElement(name="sitesToPushTo")
    public Set<Long> getSitesToPushTo() {
        return sitesToPushTo;
    }

    public void setSitesToPushTo(Set<Long> sitesToPushTo) {
        this.sitesToPushTo = sitesToPushTo;
    }
}
