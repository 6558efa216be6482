package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;

/**
 * <p/>
 * Addresses aren't entities; they're dependent objects of patron entities, so their are specs classes not
 * entity classes for them.
 */
public class AddressSpecs{
    /**
     * Never instantiated; only the constants and the static factory are used.
     */
    private AddressSpecs(){
    }

    /**
     * The two address slots a patron can have; createInstance takes one of these as addressType.
     */
    public static final int ADDRESS_ID_1 = 1;
    public static final int ADDRESS_ID_2 = 2;
    
	 /**
	  * Create a new default Address for the given patronID. 
	  * 
	  * @param patronID
	  * @param addressType - either 1 or 2
	  * @return the created Address
	  * @throws BaseException
	  */
	public static Address createInstance(Long patronID, int addressType) throws BaseException {
		Address address = null;
		address = new Address(patronID, addressType);
		// The object that EJBHelper.create returns is handed back, not the one built on the line
		// above.
		address = EJBHelper.create(address);
		return address;
	}

     /**
      * Available Space allotted for Address Location Line 1
      */
     public static final long LENGTH_LINE1 = 42;

     /**
      * Available Space allotted for Address Location Line 2
      */
     public static final long LENGTH_LINE2 = 42;

     /**
      * Available Space allotted for Address City
      */
     public static final long LENGTH_CITY = 42;

     /**
      * Available Space allotted for Address State
      */
     public static final long LENGTH_STATE = 42;

     /**
      * Available Space allotted for Address Zip
      */
     public static final long LENGTH_ZIP = 20;

     /**
      * Available Space allotted for Address Primary Phone
      */
     public static final long LENGTH_PRIMARYPHONE = 30;

     /**
      * Available Space allotted for Address Other Phone
      */
     public static final long LENGTH_OTHERPHONE = 30;
}
