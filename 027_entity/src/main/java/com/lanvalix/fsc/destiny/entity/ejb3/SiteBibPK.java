/*
 * Holds the site ID and bib ID pair that identifies a SiteBib row, embedded in that entity's key
 * mapping. Two keys are equal only when they are the same class and both IDs are equal.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import java.io.Serializable;

import javax.persistence.Embeddable;

@Embeddable
public class SiteBibPK implements Serializable {

	private static final long serialVersionUID = 1L;
	public Long siteID;
	public Long bibID;

	public SiteBibPK()
	{
		super();
	}

	public SiteBibPK(SiteBibPK pk)
	{
		siteID = pk.getSiteID();
		bibID = pk.getBibID();
	}

	public SiteBibPK(Long siteID, Long bibID)
	{
		this.siteID  = siteID;
		this.bibID = bibID;
	}

	public void setSiteBibPK(SiteBibPK pk)
	{
		this.siteID = pk.getSiteID();
		this.bibID = pk.getBibID();
	}

	@Override
	public boolean equals(Object obj)
	{
		boolean result = false;

		if (obj != null && getClass().equals(obj.getClass()))
		{
			SiteBibPK that = (SiteBibPK) obj;

			result = (siteID.equals(that.siteID))
							&& (bibID.equals(that.bibID));
		}
		return result;
	}

	@Override
	public int hashCode()
	{
		// Hashes the two IDs' decimal text joined together; for example, siteID 7 and bibID 42
		// hash the string "742". Equal keys give equal text, so this stays consistent with equals.
		return ("" + siteID + bibID).hashCode();
	}

	public Long getSiteID() {
		return siteID;
	}

	public void setSiteID(Long siteID) {
		this.siteID = siteID;
	}

	public Long getBibID() {
		return bibID;
	}

	public void setBibID(Long bibID) {
		this.bibID = bibID;
	}
	
	@Override
	public String toString() {
		return "SiteBibPK = { siteID: " + siteID + ", bibID: " + bibID + " }";
	}
}
