/*
 * Holds the site and copy pair that CopyArchive.findByPrimaryKey turns into its site and copy
 * filter, with value equality over both fields.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.ObjectHelper;

import java.io.Serializable;

public class CopyArchivePK implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public Long siteID;
	public Long copyID;
	
	public CopyArchivePK() {
	}
	
	public CopyArchivePK(Long siteID, Long copyID) {
		this.siteID = siteID;
		this.copyID = copyID;
	}
	
    
    
    public boolean equals(Object obj) {
        	
		// Only an object of exactly this runtime class can be equal, so a subclass instance never
		// matches; the fields are compared through ObjectHelper.equals.
		if (obj != null && this.getClass().equals(obj.getClass())) {
		    CopyArchivePK that = (CopyArchivePK) obj;	
		    return ObjectHelper.equals(this.siteID, that.siteID) && 
		    	ObjectHelper.equals(this.copyID, that.copyID);
		    		    	
        } else {
            return false;
        }
        
	}
	
    public int hashCode() {
		
      // Each field becomes text, with null turned into "null", goes through
      // StringHelper.makeSortKey with 11, and the two results are joined before hashing; both
      // fields are public and mutable, so changing one after the key is stored in a hash
      // collection changes its hash.
      return (StringHelper.makeSortKey("" + this.siteID, 11)
		       + StringHelper.makeSortKey("" + this.copyID, 11)).hashCode();
		
	}

	public Long getCopyID() {
		return copyID;
	}

	public void setCopyID(Long copyID) {
		this.copyID = copyID;
	}

	public Long getSiteID() {
		return siteID;
	}

	public void setSiteID(Long siteID) {
		this.siteID = siteID;
	}
}
