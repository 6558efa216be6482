/*
 * Holds the two-part key of a transfer request supplier, a transfer request ID plus a site ID, as
 * a JPA embeddable whose equality and hash both depend on exactly those two Long values.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.jbosshelper.ejb3.EJB3CompositePK;

import java.io.Serializable;

import javax.persistence.Embeddable;

@Embeddable
public class TransferRequestSupplierPK implements EJB3CompositePK, Serializable {
	private static final long serialVersionUID = 1L;
	
	public Long transferRequestID;
	public Long siteID;
	
	/**
	 * JPA needs this no-argument constructor to create the key before filling its fields.
	 */
	public TransferRequestSupplierPK() {
	}
	
	public TransferRequestSupplierPK(Long transferRequestID, Long siteID) {
		this.transferRequestID = transferRequestID;
		this.siteID = siteID;
	}

	public Long getTransferRequestID() {
		return transferRequestID;
	}

	public void setTransferRequestID(Long transferRequestID) {
		this.transferRequestID = transferRequestID;
	}

	public Long getSiteID() {
		return siteID;
	}

	public void setSiteID(Long siteID) {
		this.siteID = siteID;
	}
	
	@Override
	public String toString() {
		StringBuilder ret = new StringBuilder();
		ret.append("TransferRequestSupplierPK = {");
		ret.append("TransferRequestID: ").append(transferRequestID);
		ret.append(", siteID: ").append(siteID);
		ret.append(" }");
		return ret.toString();
	}
	
	/**
	 * Null parts add 0; for siteID 2 and transferRequestID 5 the result is 31*1+2 = 33, then
	 * 31*33+5 = 1028.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((siteID == null) ? 0 : siteID.hashCode());
		result = prime
				* result
				+ ((transferRequestID == null) ? 0 : transferRequestID
						.hashCode());
		return result;
	}

	/**
	 * Uses instanceof, so a subclass instance can match; a null part equals only a null part in
	 * the other key.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof TransferRequestSupplierPK))
			return false;
		TransferRequestSupplierPK other = (TransferRequestSupplierPK) obj;
		if (siteID == null) {
			if (other.siteID != null)
				return false;
		} else if (!siteID.equals(other.siteID))
			return false;
		if (transferRequestID == null) {
			if (other.transferRequestID != null)
				return false;
		} else if (!transferRequestID.equals(other.transferRequestID))
			return false;
		return true;
	}
}
