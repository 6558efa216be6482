/*
 * Composite key of site ID and patron ID, built, compared and hashed the same way as
 * SitePatronArchivePK, plus a readable toString.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.jbosshelper.ejb3.EJB3CompositePK;

import java.io.Serializable;

import javax.persistence.Embeddable;

@Embeddable
@SuppressWarnings("serial")
public class SitePatronPK implements EJB3CompositePK, Serializable {

    private static final long serialVersionUID = 1;

    private Long siteID;
    private Long patronID;

    /**
     * Default constructor.
     */
    public SitePatronPK () {
        // Deliberately Blank.
    }

    /**
     * Constructs the Primary Key with the given values.
     * @param siteID The siteID for the primary key.
     * @param patronID The patronID for the primary key.
     */
    public SitePatronPK(final Long siteID, final Long patronID) {

        this.siteID = siteID;
        this.patronID = patronID;
    }

    @Override
    public boolean equals(final Object obj) {

        boolean result = false;
        // Requires the exact same class, so it never equals a SitePatronArchivePK that holds the
        // same IDs.
        if ((obj != null) && (getClass().equals(obj.getClass()))) {

            SitePatronPK that = (SitePatronPK) obj;
            result = this.siteID.equals(that.siteID) && this.patronID.equals(that.patronID);
        }
        return result;
    }

    @Override
    public int hashCode() {

        // Hash of the two IDs joined as text. A null ID contributes the word null: siteID null
        // with patronID 5 hashes the string "null5", and siteID 1 with patronID 23 collides with
        // siteID 12 and patronID 3.
        return ("" + siteID + patronID).hashCode();
    }

    public Long getSiteID() {
        return siteID;
    }

    public void setSiteID(final Long siteID) {
        this.siteID = siteID;
    }

    public Long getPatronID() {
        return patronID;
    }

    public void setPatronID(final Long patronID) {
        this.patronID = patronID;
    }

    @Override
    public String toString() {
        // For example, this produces "SitePatronPK: siteID=4, patronID=17".
        return "SitePatronPK: siteID=" + getSiteID() + ", patronID=" + getPatronID();
    }
}
