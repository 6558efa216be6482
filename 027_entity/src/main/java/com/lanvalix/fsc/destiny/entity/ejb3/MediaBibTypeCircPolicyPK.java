/*
 * Composite key of site ID and bib type for MediaBibTypeCircPolicy, used as its IdClass and built
 * from JDBC rows by MediaBibTypeCircPolicySpecs.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import java.io.Serializable;

public class MediaBibTypeCircPolicyPK implements Serializable {
    private static final long serialVersionUID = 1L;
    public Long siteID;
    public int bibType;
    public MediaBibTypeCircPolicyPK() {}

    public MediaBibTypeCircPolicyPK(Long siteID, int bibType) {
        this.siteID = siteID;
        this.bibType = bibType;
    }

    @Override
    public boolean equals(Object obj) {
        if (null == obj) {
            return false;
        }
        if (!this.getClass().equals(obj.getClass())) {
            return false;
        }
        MediaBibTypeCircPolicyPK that = (MediaBibTypeCircPolicyPK) obj;
        return (this.siteID.equals(that.siteID)
                && this.bibType == that.bibType);
    }

    @Override
    public int hashCode() {
        // Hashes the text form of both fields, so siteID 5 and bibType 2 hash as the string "5,
        // 2"; equal keys give equal strings and so equal hashes.
        return ("" + this.siteID + ", " + this.bibType).hashCode();
    }
}
