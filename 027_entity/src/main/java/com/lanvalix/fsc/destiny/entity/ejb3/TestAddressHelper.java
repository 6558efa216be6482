/*
 * Test support for patron addresses. addAddress stores an address of a given type for a patron,
 * reusing the patron's existing address of that type when there is one. The remove methods delete
 * addresses by ID and skip null IDs.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.EJBHelper;

import javax.ejb.FinderException;

/**
 * Test helper for adding and removing patron addresses.
 */
public class TestAddressHelper {

	public TestAddressHelper() {}
	
	/**
	 * Stamps the patron and type onto the value object first, because both the lookup and a new
	 * row depend on them. It returns the ID of whichever address was updated or created.
	 */
	public static Long addAddress(Long patronID, int addressType, AddressVO addressToAdd) throws Exception {
		Address oldAddress = null;

		addressToAdd.setPatronID(patronID);
		addressToAdd.setAddressType(addressType);
		
		Long addressID = null;
		// Update the patron's existing address of this type if there is one.
		try {
			oldAddress = Address.findAddressForPatron(patronID, addressType);
			// Merges the supplied value object with the found address before saving it back.
			addressToAdd.merge(oldAddress);
			oldAddress = EJBHelper.update(oldAddress);
			addressID = oldAddress.getAddressID();
		}
		catch (FinderException ex) {
			// if a patron address was not found, just create a new address.
			addressToAdd = EJBHelper.create(addressToAdd);
			addressID = addressToAdd.getAddressID();
		}
		
		return addressID; 
	}
	
	public static void removeAddress(Long addressID) throws Exception {		
		if (addressID != null) {
			EJBHelper.deleteNoThrow(Address.class, addressID);
		}
	}

	public static void removeAddressNoThrow(Long addressID) {		
		if (addressID != null) {
			EJBHelper.deleteNoThrow(Address.class, addressID);
		}
	}
	
	/**
	 * Null entries are skipped. A null array throws a NullPointerException.
	 */
	public static void removeAddresses(Long[] addressIDs) throws Exception {
		for (int index = 0; index < addressIDs.length; ++index) {
			Long addressID = addressIDs[index];
			if (addressID != null) {
				removeAddress(addressID);
			}
		}
	}
	
	/**
	 * Null entries are skipped, and each remaining address is deleted by its ID.
	 */
	public static void removeAddresses(Address[] addresses) throws Exception {
		for (int index = 0; index < addresses.length; ++index) {
			Address address = addresses[index];
			if (address != null) {
				removeAddress(address.getAddressID());
			}
		}
	}
	
}
