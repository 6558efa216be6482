/*
 * Composite key pairing a bib ID with a site ID. It is embedded as the ID of
 * BibTextbookUnlimitedCopyInfo, built by that entity's finders, and built from result-set rows by
 * BibTextbookUnlimitedCopyInfoSpecs. Equality compares both IDs and treats two nulls as equal.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.jbosshelper.ejb3.EJB3CompositePK;

import java.io.Serializable;

import javax.persistence.Embeddable;

@Embeddable
public class BibTextbookUnlimitedCopyInfoPK implements EJB3CompositePK, Serializable
{

    private static final long serialVersionUID = 1L;

    private Long bibID;
    private Long siteID;

    public BibTextbookUnlimitedCopyInfoPK() { }

    public BibTextbookUnlimitedCopyInfoPK(Long bibID, Long siteID) {
		this.bibID = bibID;
        this.siteID = siteID;
    }


    public boolean equals(Object obj) {
        boolean isEquals = false;
        if (obj instanceof BibTextbookUnlimitedCopyInfoPK) {
            BibTextbookUnlimitedCopyInfoPK that = (BibTextbookUnlimitedCopyInfoPK) obj;
            isEquals = (this.getBibID() == null ? that.getBibID() == null : this.getBibID().equals(that.getBibID()));
            if (isEquals) {isEquals = (this.getSiteID() == null ? that.getSiteID() == null : this.getSiteID().equals(that.getSiteID()));
            }
        }
        return isEquals;
    }

	public int hashCode() {
        // Hashes the concatenated text of both IDs. For example, bibID 12 and siteID 3 hash the
        // string "123", and a null ID appears as "null". Keys that are equal under equals always
        // produce the same text, and therefore the same hash.
        return ("" + this.getBibID() + this.getSiteID()).hashCode();
    }


    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("BibTextbookUnlimitedCopyInfoPK -- ");
        result.append("bibID: "); result.append(this.getBibID()); result.append(", ");
        result.append("siteID: "); result.append(this.getSiteID());

        return result.toString();
    }


    public Long getBibID() {
        return bibID;
    }

    public Long getSiteID() {
        return siteID;
    }


    public void setBibID(Long bibID) {
        this.bibID = bibID;
    }

    public void setSiteID(Long siteID) {
        this.siteID = siteID;
    }

}
