/*
 * Embeddable composite key of bib ID and site ID for BibAssetUnlimitedCopyInfo. Equality is
 * null-safe on both parts, and the hash is built from the same two values, so keys that are equal
 * always hash alike.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.jbosshelper.ejb3.EJB3CompositePK;

import java.io.Serializable;

import javax.persistence.Embeddable;

@Embeddable
public class BibAssetUnlimitedCopyInfoPK implements EJB3CompositePK, Serializable
{
    private static final long serialVersionUID = 1L;

    //
    // Instance variables
    //

    private Long bibID;
    private Long siteID;

    //
    // Constructors
    //

    public BibAssetUnlimitedCopyInfoPK() {}
    public BibAssetUnlimitedCopyInfoPK(Long bibID, Long siteID) {
        this.bibID = bibID;
        this.siteID = siteID;
    }


    //
    // equals and hashCode
    //

    @Override
    public boolean equals(Object obj)
    {
        boolean isEquals = false;

        if( obj instanceof BibAssetUnlimitedCopyInfoPK )
        {
            BibAssetUnlimitedCopyInfoPK that = (BibAssetUnlimitedCopyInfoPK) obj;

            // Two null bibIDs count as equal; siteID is compared only when the bibIDs match. A
            // null argument or an object of another type gives false.
            isEquals = this.getBibID() == null ? that.getBibID() == null : this.getBibID().equals(that.getBibID());

            if( isEquals )
            {
                isEquals = this.getSiteID() == null ? that.getSiteID() == null : this.getSiteID().equals(that.getSiteID());
            }
        }

        return isEquals;
    }


    @Override
    public int hashCode()
    {
        // Hashes the two values joined as text, where a null appears as "null". Bib 12 with site 3
        // and bib 1 with site 23 both hash from "123", which is allowed because equals still tells
        // them apart.
        return ( "" + getBibID() + getSiteID() ).hashCode();
    }

    @Override
    public String toString()
    {
        return "BibAssetUnlimitedCopyInfoPK -- bibID: " + this.getBibID() + ", siteID: " + this.getSiteID();
    }

    //
    // Accessor methods for persistent fields
    //


    /**
     * Bibliographic asset identifier
     *
     * @return The bibID value
     */
    public Long getBibID()
    {
        return bibID;
    }

    /**
     * Site identifier
     *
     * @return The siteID value
     */
    public Long getSiteID()
    {
        return siteID;
    }

    public void setBibID(Long bibID) {
        this.bibID = bibID;
    }

    public void setSiteID(Long siteID) {
        this.siteID = siteID;
    }

}
