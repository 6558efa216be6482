/*
 * Composite key for AssetSystemDateJoin, pairing site and asset template IDs; equals requires the
 * exact same class and compares both fields.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import java.io.Serializable;

public class AssetSystemDateJoinPK implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public Long siteID;
	public Long assetTemplateID;
	
    public AssetSystemDateJoinPK(){}
    
	public AssetSystemDateJoinPK(Long siteID, Long assetTemplateID){
		this.siteID = siteID;
		this.assetTemplateID = assetTemplateID;
	}
	

    @Override
    public boolean equals(Object obj){
        if (null != obj && this.getClass().equals(obj.getClass())) {
            AssetSystemDateJoinPK that = (AssetSystemDateJoinPK)obj;
            return (this.siteID.equals(that.siteID) && this.assetTemplateID.equals(that.assetTemplateID));
        }else{
            return false;
        }
    }

    @Override
    public int hashCode (){
    	// Hashes the concatenated decimal text, so (12, 3) and (1, 23) both hash the string "123";
    	// equals still tells them apart.
    	return
    		("" + this.siteID + this.assetTemplateID).hashCode();
    }
}
