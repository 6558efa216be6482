/*
 * Composite key of CopyComponent built from a bib component ID and a copy ID. It has value
 * equality, so persistence and hashed collections treat two keys with the same pair as one.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.jbosshelper.ejb3.EJB3CompositePK;

import java.io.Serializable;

import javax.persistence.Embeddable;

@Embeddable
public class CopyComponentPK implements EJB3CompositePK, Serializable {
    
    private static final long serialVersionUID = 1L;

    public Long bibComponentID;
    public Long copyID;

    public CopyComponentPK() {
    }

    public CopyComponentPK(Long bibComponentID, Long copyID) {
        this.bibComponentID = bibComponentID;
        this.copyID = copyID;
    }

    /**
     * Equal only when the other object has exactly this runtime class and both IDs match, where a
     * null ID matches only a null ID.
     */
    public boolean equals(Object obj) {
        if ((obj != null) && (this.getClass().equals(obj.getClass()))) {
            CopyComponentPK that = (CopyComponentPK) obj;
            return ((this.bibComponentID == null ? that.bibComponentID == null : this.bibComponentID.equals(that.bibComponentID))
                    && (this.copyID == null ? that.copyID == null : this.copyID.equals(that.copyID)));
        }
        else {
            return false;
        }
    }

    /**
     * Hashes the two IDs' decimal strings joined together, so bib 12 with copy 3 and bib 1 with
     * copy 23 both hash the string "123". Equals still tells those keys apart, and equal keys
     * always share a hash.
     */
    public int hashCode() {
        return ((bibComponentID != null ? bibComponentID.toString() : "") + (copyID != null ? copyID.toString() : "")).hashCode();
    }

    public String toString() {
        return "BibComponentID=[" + bibComponentID + "], CopyID=[" + copyID + "]";
    }

    public Long getBibComponentID() {
        return bibComponentID;
    }

    public void setBibComponentID(Long bibComponentID) {
        this.bibComponentID = bibComponentID;
    }

    public Long getCopyID() {
        return copyID;
    }

    public void setCopyID(Long copyID) {
        this.copyID = copyID;
    }
}
