/*
 * Declares the serializable value-object contract for a patron address: pairing with the Address
 * entity through initialize and merge, bean accessors for the address lines, city, state, zip, two
 * phones and an update timestamp, plus a primary-key getter and setter typed only as Serializable.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Address VO class. This VO class contains the bean properties/getters/setters
 * for the EJB entity class for patron addresses.
 */
public interface AddressVO extends EntityVO, Serializable
{
	public abstract void initialize(Address em);
	
	public abstract void merge(Address em);

	public abstract Long getPatronID();

	public abstract void setPatronID(Long patronID);

	public abstract Long getAddressID();

	public abstract void setAddressID(Long addressID);
	
	/**
	 * The address type is a primitive int, so unlike the Long ID properties it can never be null.
	 */
	public abstract int getAddressType();

	public abstract void setAddressType(int addressType);

	public abstract String getLine1();

	public abstract void setLine1(String line1);

	public abstract String getLine2();

	public abstract void setLine2(String line2);

	public abstract String getCity();

	public abstract void setCity(String city);

	public abstract String getState();

	public abstract void setState(String state);

	public abstract String getZip();

	public abstract void setZip(String zip);

	public abstract String getPrimaryPhone();

	public abstract void setPrimaryPhone(String primaryPhone);

	public abstract String getOtherPhone();

	public abstract void setOtherPhone(String otherPhone);

	public abstract Timestamp getUpdated();

	public abstract void setUpdated(Timestamp updated);
	
	/**
	 * Callers must know the key's concrete class to use it beyond serialization or equality
	 * checks.
	 */
	public abstract Serializable getPK();
	
	public abstract void setPK(Serializable newValue);
}
