/*
 * Identifies one title on a particular customer's shelf: its internal and resource ids, customer
 * number and division, circulation types and the library shelf it sits on, with the title's own id
 * kept in BaseVO. JAXB maps each property to an element of the same name under a ShelfTitle root,
 * the same root name that the two status classes use.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="ShelfTitle")
public class ShelfTitleVO extends BaseVO implements Serializable {
	private static final long serialVersionUID = 1L;			
	
	private Long ktsId;									//Internal ktsId if available.
	private String flrId;								//Lanvalix Resource Id.
	private String customerNumber;						//Customer number for which the title is being referred.
	private Integer divisionId;							//Division Id that is in use.
	private Long circTypeID;							//Circulation type id for the customer.
	private Long defaultCircTypeID;						//Default circulation type id for the customer.
	private Long libraryShelfID;						//Library Shelf ID
	
	/**
	 * Required by JAXB for unmarshalling; every field starts null.
	 */
	public ShelfTitleVO() { 
		
	}
	
	/**
	 * Sets every field through its setter, so an override of any of these setters in a subclass
	 * also runs here. flrID is the fifth argument but is assigned last, which changes nothing
	 * because the setters do not depend on each other.
	 */
	public ShelfTitleVO(Long shelfTitleID, String customerNumber, Integer divisionID, Long ktsId, String flrID, Long circTypeID, Long defaultCircTypeID, Long libraryShelfID) {
		// shelfTitleID has no field in this class and is stored through BaseVO's setId.
		setId(shelfTitleID);
		setCustomerNumber(customerNumber);
		setDivisionId(divisionID);
		setKtsId(ktsId);
		setCircTypeID(circTypeID);
		setDefaultCircTypeID(defaultCircTypeID);
		setLibraryShelfID(libraryShelfID);
		setFlrId(flrID);
	}
	
	@XmlElement(name="ktsId")
	public Long getKtsId() {
		return ktsId;
	}
	public void setKtsId(Long ktsId) {
		this.ktsId = ktsId;
	}

	@XmlElement(name="customerNumber")
	public String getCustomerNumber() {
		return customerNumber;
	}
	public void setCustomerNumber(String customerNumber) {
		this.customerNumber = customerNumber;
	}

	@XmlElement(name="divisionId")
	public Integer getDivisionId() {
		return divisionId;
	}
	public void setDivisionId(Integer divisionId) {
		this.divisionId = divisionId;
	}

	@XmlElement(name="circTypeID")
	public Long getCircTypeID() {
		return circTypeID;
	}
	public void setCircTypeID(Long circTypeID) {
		this.circTypeID = circTypeID;
	}

	@XmlElement(name="defaultCircTypeID")
	public Long getDefaultCircTypeID() {
		return defaultCircTypeID;
	}
	public void setDefaultCircTypeID(Long defaultCircTypeID) {
		this.defaultCircTypeID = defaultCircTypeID;
	}

	@XmlElement(name="libraryShelfID")
	public Long getLibraryShelfID() {
		return libraryShelfID;
	}
	public void setLibraryShelfID(Long libraryShelfID) {
		this.libraryShelfID = libraryShelfID;
	}

	@XmlElement(name="flrId")
	public String getFlrId() {
		return flrId;
	}

	public void setFlrId(String flrId) {
		this.flrId = flrId;
	}

}
