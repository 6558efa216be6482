/*
 * Composite key of site ID and patron ID for SitePatronArchive, embedded in the entity. It defines
 * value equality and a hash so that keys holding the same two IDs compare and hash alike.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.jbosshelper.ejb3.EJB3CompositePK;

import java.io.Serializable;

import javax.persistence.Embeddable;

@Embeddable
@SuppressWarnings("serial")
public class SitePatronArchivePK implements EJB3CompositePK, Serializable {

    private static final long serialVersionUID = 1;

    private Long siteID;
    private Long patronID;

    /**
     * Default constructor.
     */
    public SitePatronArchivePK () {
        // Deliberately Blank.
    }

    /**
     * Constructs the Primary Key with the given values.
     * @param siteID The siteID for the primary key.
     * @param patronID The patronID for the primary key.
     */
    public SitePatronArchivePK(final Long siteID, final Long patronID) {

        this.siteID = siteID;
        this.patronID = patronID;
    }

    @Override
    public boolean equals(final Object obj) {

        boolean result = false;
        // Requires an exact class match, so a subclass instance, or a SitePatronPK holding the
        // same IDs, is never equal.
        if ((obj != null) && (getClass().equals(obj.getClass()))) {

            SitePatronArchivePK that = (SitePatronArchivePK) obj;
            result = this.siteID.equals(that.siteID) && this.patronID.equals(that.patronID);
        }
        return result;
    }

    @Override
    public int hashCode() {

        // Hashes the two IDs joined as text. siteID 1 with patronID 23 and siteID 12 with patronID
        // 3 both give "123" and share a hash; equals still tells them apart.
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

}
