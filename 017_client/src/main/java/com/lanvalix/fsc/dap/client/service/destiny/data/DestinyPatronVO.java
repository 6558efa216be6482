/*
 * Holds one patron record in a form that JAXB can map to XML under the root element "patron" and
 * that Java serialization can write. JAXB binds through the getters, each marked @XmlElement, and
 * the setters only assign the field. toString lists every field as "name: value" pairs in
 * declaration order.
 */
package com.lanvalix.fsc.dap.client.service.destiny.data;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="patron")
public class DestinyPatronVO implements Serializable {
	
	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	
	private String firstName;
	private String lastName;
	private String patronBarcode;
	private String guid;
	private String patronType;
	private String accessLevel;
	/**
	 * The flags are Boolean wrappers rather than primitives, so null can mean "not supplied" and
	 * stays distinct from false; JAXB omits a null property from the XML.
	 */
	private Boolean shelfAdmin;
	private Boolean instructor;
	private Timestamp dateCreated;
	private String username;	
	private String checksum;
	


	/**
	 * The annotation is on the getter, not the field, so JAXB reads and writes the value through
	 * this getter and its matching setter.
	 */
	@XmlElement
	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	
	@XmlElement
	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	@XmlElement
	public String getPatronBarcode() {
		return patronBarcode;
	}



	public void setPatronBarcode(String patronBarcode) {
		this.patronBarcode = patronBarcode;
	}

	@XmlElement
	public String getGuid() {
		return guid;
	}



	public void setGuid(String guid) {
		this.guid = guid;
	}

	@XmlElement
	public String getPatronType() {
		return patronType;
	}

	public void setPatronType(String patronType) {
		this.patronType = patronType;
	}

	@XmlElement
	public String getAccessLevel() {
		return accessLevel;
	}

	public void setAccessLevel(String accessLevel) {
		this.accessLevel = accessLevel;
	}

	@XmlElement
	public Boolean getInstructor() {
		return instructor;
	}

	public void setInstructor(Boolean instructor) {
		this.instructor = instructor;
	}

	@XmlElement
	public Boolean getShelfAdmin() {
		return shelfAdmin;
	}

	public void setShelfAdmin(Boolean shelfAdmin) {
		this.shelfAdmin = shelfAdmin;
	}

	@XmlElement
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	@XmlElement
	public String getChecksum() {
		return checksum;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}
	
	@XmlElement
	public Timestamp getDateCreated() {
		return dateCreated;
	}

	public void setDateCreated(Timestamp dateCreated) {
		this.dateCreated = dateCreated;
	}

	@Override
    public String toString () {
        // StringBuilder.append writes a null field as the text "null", so a patron with firstName
        // "Ann" and no lastName starts "firstName: Ann, lastName: null, ".
        final StringBuilder result = new StringBuilder();

        result.append("firstName"); result.append(": "); result.append(this.firstName); result.append(", ");
        result.append("lastName"); result.append(": "); result.append(this.lastName); result.append(", ");
        result.append("patronBarcode"); result.append(": "); result.append(this.patronBarcode); result.append(", ");
        result.append("guid"); result.append(": "); result.append(this.guid); result.append(", ");
        result.append("patronType"); result.append(": "); result.append(this.patronType); result.append(", ");
        result.append("accessLevel"); result.append(": "); result.append(this.accessLevel); result.append(", ");
        result.append("shelfAdmin"); result.append(": "); result.append(this.shelfAdmin); result.append(", ");
        result.append("instructor"); result.append(": "); result.append(this.instructor); result.append(", ");
        result.append("dateCreated"); result.append(": "); result.append(this.dateCreated); result.append(", ");
        result.append("username"); result.append(": "); result.append(this.username); result.append(", ");
        // Only this last pair omits the ", " separator, so the result has no trailing comma.
        result.append("checksum"); result.append(": "); result.append(this.checksum);
        return result.toString();
    }

}
