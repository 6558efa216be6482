/*
 * An embeddable composite key made of a site ID and a hold ID, compared and hashed on both values
 * with nulls allowed.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.jbosshelper.ejb3.EJB3CompositePK;

import java.io.Serializable;

import javax.persistence.Embeddable;

@Embeddable
public class HoldDeclinedPK implements EJB3CompositePK, Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private Long siteID;
	private Long holdID;
	
	/**
	 * JPA needs a no-argument constructor on an embeddable; the fields stay null until set.
	 */
	public HoldDeclinedPK() {}
	
	public HoldDeclinedPK( Long siteID, Long holdID ) {
		this.siteID = siteID;
		this.holdID = holdID;
	}

	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((holdID == null) ? 0 : holdID.hashCode());
		// Example: holdID 2 and siteID 3 give (31 * 1 + 2) * 31 + 3 = 1026.
		result = prime * result + ((siteID == null) ? 0 : siteID.hashCode());
		return result;
	}
	public boolean equals( Object obj ) {
		if ( this == obj )
			return true;
		if ( obj == null )
			return false;
		if ( !(obj instanceof HoldDeclinedPK) )
			return false;
		HoldDeclinedPK other = (HoldDeclinedPK)obj;
		// Two null fields count as equal, so two empty keys are equal to each other.
		if ( holdID == null ) {
			if ( other.holdID != null )
				return false;
		}
		else if ( !holdID.equals( other.holdID ) )
			return false;
		if ( siteID == null ) {
			if ( other.siteID != null )
				return false;
		}
		else if ( !siteID.equals( other.siteID ) )
			return false;
		return true;
	}

	public String toString() {
		return "HoldDeclinedPK = {holdID: " + getHoldID() + ", siteID: " + getSiteID() + "} ";
	}

	public Long getSiteID() {
		return siteID;
	}

	public void setSiteID( Long siteID ) {
		this.siteID = siteID;
	}

	public Long getHoldID() {
		return holdID;
	}

	public void setHoldID( Long holdID ) {
		this.holdID = holdID;
	}
	
}
