package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.jbosshelper.ejb3.EJB3CompositePK;

import java.io.Serializable;

import javax.persistence.Embeddable;

/**
 * The primary key of an CircPolicy
 *
 */
@Embeddable
public class CircPolicyPK
	implements EJB3CompositePK, Serializable
{
	private static final long serialVersionUID = 1L;
	
	private Long circTypeID;
    private Long patronTypeID;

    /** Constructor */
    public CircPolicyPK()
    {
    }

    /** Constructor */
    public CircPolicyPK(Long circTypeID, Long patronTypeID)
    {
        this.circTypeID = circTypeID;
        this.patronTypeID = patronTypeID;
    }


    public Long getCircTypeID()
    {
        return circTypeID;
    }
	

    public Long getPatronTypeID()
    {
        return patronTypeID;
    }
	
	public void setCircTypeID(Long circTypeID)
	{
		this.circTypeID = circTypeID;
	}
	
	public void setPatronTypeID(Long patronTypeID)
	{
		this.patronTypeID = patronTypeID;
	}

    /**
     * Test for object equality
     *
     * @param obj object to be tested
     * @return true if the same class and circTypeID/patronTypeID values match
     */
    public boolean equals(Object obj)
    {
    	boolean isEquals = false;
    	
    	// A null argument or any other class compares unequal.
    	if (obj instanceof CircPolicyPK)
		{
    		CircPolicyPK that = (CircPolicyPK)obj;
    		
    		// Null-aware comparison, so two keys whose IDs are both null are equal. patronTypeID
    		// is compared only when circTypeID matches.
    		isEquals = (this.getCircTypeID() == null
    						? that.getCircTypeID() == null
    						: this.getCircTypeID().equals(that.getCircTypeID()));
    		
    		if (isEquals)
			{
    			isEquals =
    				(this.getPatronTypeID() == null
    					? that.getPatronTypeID() == null
    					: this.getPatronTypeID().equals(that.getPatronTypeID()));
			}
		}
    	
        return isEquals;
    }
    
    
    /**
     * @return a hash code based on the circTypeID and patronTypeID values
     */
    public int hashCode()
    {
        // Concatenates both IDs as text, so equal keys always hash alike. Distinct keys can
        // collide: (12, 3) and (1, 23) both hash "123". A null ID contributes the text "null".
        return ("" + circTypeID + patronTypeID).hashCode();
    }

    /** @see Object#toString */
    public String toString()
    {
    	return 
        "CircPolicyPK -- " +
        "circTypeID: " + this.getCircTypeID() +
        ", patronTypeID: " + this.getPatronTypeID();
    }
}
