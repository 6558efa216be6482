/*
 * Composite key that pairs an asset template group ID with an asset template ID and is embedded as
 * an entity's identity. Equality and hashing both use just these two IDs, so any two keys built
 * from the same pair match in lookups and hashed collections. The setters let either ID change
 * after construction, which also changes the hash of a key already stored in a hashed collection.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.jbosshelper.ejb3.EJB3CompositePK;

import java.io.Serializable;

import javax.persistence.Embeddable;

/** EJB 3.0 Embeddable Primary Key
 */
@Embeddable
public class AssetTemplateGroupJoinPK implements EJB3CompositePK,
        Serializable {

    private static final long serialVersionUID = 1L;
    private Long assetTemplateGroupID;
    private Long assetTemplateID;

    //////////////////////////////////////////////////////////////////////
    // Constructors
    //////////////////////////////////////////////////////////////////////  

    /**
     * Default Constructor for Primary Key
     */
    public AssetTemplateGroupJoinPK() {
    }

    /**
     * Important Constructor for Primary Key
     * 
     * @param assetTemplateGroupID
     * @param assetTemplateID
     */
    public AssetTemplateGroupJoinPK(Long assetTemplateGroupID, Long assetTemplateID) {
        this.assetTemplateGroupID = assetTemplateGroupID;
        this.assetTemplateID = assetTemplateID;
    }

    //////////////////////////////////////////////////////////////////////
    // Methods
    //////////////////////////////////////////////////////////////////////    

    /**
     * @see com.lanvalix.fsc.jbosshelper.ejb3.EJB3CompositePK#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        // Returns false for null or any other type. The template IDs are compared only when the
        // group IDs already match, and a null ID equals only another null ID.
        boolean isEquals = false;
        if (obj instanceof AssetTemplateGroupJoinPK) {
            AssetTemplateGroupJoinPK that = (AssetTemplateGroupJoinPK) obj;
            isEquals = this.getAssetTemplateGroupID() == null ? that.getAssetTemplateGroupID() == null
                : this.getAssetTemplateGroupID().equals(
                    that.getAssetTemplateGroupID());
            if (isEquals) {
                isEquals = this.getAssetTemplateID() == null ? that.getAssetTemplateID() == null
                    : this.getAssetTemplateID().equals(
                        that.getAssetTemplateID());
            }
        }
        return isEquals;
    }

    /**
     * @see com.lanvalix.fsc.jbosshelper.ejb3.EJB3CompositePK#hashCode()
     */
    public int hashCode() {
        // Joins the string forms of both IDs and hashes the text. For example, group 12 and
        // template 3 give "123", the same text as group 1 and template 23; equals still tells the
        // two apart. A null ID contributes "null", so two null IDs give "nullnull", which keeps
        // the result consistent with equals.
        return ("" + getAssetTemplateGroupID() + getAssetTemplateID()).hashCode();
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // With group 5 and template 9 this gives "AssetTemplateGroupJoinPK --
        // assetTemplateGroupID: 5, assetTemplateID: 9".
        return "AssetTemplateGroupJoinPK -- " + "assetTemplateGroupID: "
            + getAssetTemplateGroupID() + ", " + "assetTemplateID: "
            + getAssetTemplateID();
    }

    //////////////////////////////////////////////////////////////////////
    // Accessor Methods
    ////////////////////////////////////////////////////////////////////// 

    /**
     * @return Returns the assetTemplateGroupID.
     */
    public Long getAssetTemplateGroupID() {
        return assetTemplateGroupID;
    }

    /**
     * @param assetTemplateGroupID The assetTemplateGroupID to set.
     */
    public void setAssetTemplateGroupID(Long assetTemplateGroupID) {
        this.assetTemplateGroupID = assetTemplateGroupID;
    }

    /**
     * @return Returns the assetTemplateID.
     */
    public Long getAssetTemplateID() {
        return assetTemplateID;
    }

    /**
     * @param assetTemplateID The assetTemplateID to set.
     */
    public void setAssetTemplateID(Long assetTemplateID) {
        this.assetTemplateID = assetTemplateID;
    }
}
