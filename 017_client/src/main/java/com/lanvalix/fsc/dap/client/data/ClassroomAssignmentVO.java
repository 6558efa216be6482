/*
 * A JAXB record for one activation code's assignment of a title, written as ClassroomAssignment.
 * It holds identifiers, the subscription length, purchased and activated totals, an ownership
 * flag, and a nested list of ClassroomAssignmentSiteVO. ClassroomAssignmentCollectionVO gathers
 * these records. Every getter carries @XmlElement, so each property becomes a child element named
 * after the property.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="ClassroomAssignment")
public class ClassroomAssignmentVO implements Serializable {
    private static final long serialVersionUID = 1L;    
    private String activationCode;
    /**
     * A primitive long, so an unset id reads as 0, unlike the nullable Integer ktsid in
     * CircTitleUsageVO.
     */
    private long ktsId;
    private String title;
    private String isbn;
    private int subscriptionDays;
    /**
     * This class does not tie totalCopiesActivated to totalCopiesPurchased, or to the sum of
     * numCopiesActivated across camSites. Callers keep those in step.
     */
    private int totalCopiesPurchased;
    private int totalCopiesActivated;
    private boolean myProviderSiteOwnsCode;

    /**
     * Starts out empty, so a record with no sites marshals as an empty list rather than a null.
     */
    private ArrayList<ClassroomAssignmentSiteVO> camSites = new ArrayList<ClassroomAssignmentSiteVO>();    

    @XmlElement
    public String getActivationCode() {
        return activationCode;
    }
    
    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }    
    
    @XmlElement
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @XmlElement
    public String getIsbn() {
        return isbn;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    @XmlElement
    public int getSubscriptionDays() {
        return subscriptionDays;
    }

    public void setSubscriptionDays(int subscriptionDays) {
        this.subscriptionDays = subscriptionDays;
    }

    @XmlElement
    public int getTotalCopiesPurchased() {
        return totalCopiesPurchased;
    }

    public void setTotalCopiesPurchased(int totalCopiesPurchased) {
        this.totalCopiesPurchased = totalCopiesPurchased;
    }

    @XmlElement
    public int getTotalCopiesActivated() {
        return totalCopiesActivated;
    }

    public void setTotalCopiesActivated(int totalCopiesActivated) {
        this.totalCopiesActivated = totalCopiesActivated;
    }

    /**
     * The "is" prefix gives the bean property myProviderSiteOwnsCode, and JAXB uses that as the
     * element name.
     */
    @XmlElement
    public boolean isMyProviderSiteOwnsCode() {
        return myProviderSiteOwnsCode;
    }

    public void setMyProviderSiteOwnsCode(boolean myProviderSiteOwnsCode) {
        this.myProviderSiteOwnsCode = myProviderSiteOwnsCode;
    }

    @XmlElement
    public ArrayList<ClassroomAssignmentSiteVO> getCamSites() {
        return camSites;
    }

    /**
     * Stores the caller's list reference, so changes the caller makes later show up here.
     */
    public void setCamSites(ArrayList<ClassroomAssignmentSiteVO> camSites) {
        this.camSites = camSites;
    }
    
    @XmlElement
    public long getKtsId() {
        return ktsId;
    }
    
    public void setKtsId(long ktsId) {
        this.ktsId = ktsId;
    }
}
