/*
 * Holds a site and category pair as a composite key, with value equality over both fields.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import java.io.Serializable;

public class CopyCategoryPK implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public Long siteID;
	public Long categoryID;
	
	public CopyCategoryPK() {
	}
	
	public CopyCategoryPK(Long siteID, Long categoryID) {
		this.siteID = siteID;
		this.categoryID = categoryID;
	}
	
	public boolean equals(Object obj) {
		
		if (obj != null && this.getClass().equals(obj.getClass())) {
		    CopyCategoryPK that = (CopyCategoryPK) obj;	
		    return this.siteID.equals(that.siteID) && 
		    	this.categoryID.equals(that.categoryID);
		    	
        } else {
            return false;
        }
        
	}
	
  public int hashCode() {
	    	
	    // Hashes the two IDs joined as plain text, so (1, 23) and (12, 3) both hash "123"; equals
	    // still tells them apart.
	    return ("" + this.siteID + this.categoryID).hashCode();
		
	}
}
