/*
 * Composite key of bib ID and tag ID embedded in DigitalResource. Equality needs the same class,
 * equal bib IDs and the same tag ID. hashCode hashes the two values written one after the other,
 * so keys (12, 3) and (1, 23) both hash "123" but are not equal.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import java.io.Serializable;

import javax.persistence.Embeddable;

@Embeddable
public class DigitalResourcePK implements Serializable
{
    private static final long serialVersionUID = 1L;

	
    /**
     * These fields are public and can also be set directly, without the setters.
     */
    public Long bibID;
    public long tagID;
    
    public DigitalResourcePK()
    {
    }
    
    public DigitalResourcePK(Long bibID, long tagID)
    {
        this.bibID = bibID;
        this.tagID = tagID;
    }

    @Override
    public boolean equals(Object obj)
    {
        if ((obj != null) && (getClass().equals(obj.getClass())))
        {
        	DigitalResourcePK that = (DigitalResourcePK) obj;
        	return bibID.equals(that.bibID) && tagID == that.tagID;
        }
        else return false;
    }
    
    @Override
    public int hashCode()
    {
        return (bibID.toString() + tagID).hashCode();
    }
    
    @Override
    public String toString()
    {
        return "BibID=[" + bibID + "], TagID=[" + tagID + "]";
    }

	public Long getBibID() {
		return bibID;
	}

	public void setBibID(Long bibID) {
		this.bibID = bibID;
	}

	public long getTagID() {
		return tagID;
	}

	public void setTagID(long tagID) {
		this.tagID = tagID;
	}
    
    
}
