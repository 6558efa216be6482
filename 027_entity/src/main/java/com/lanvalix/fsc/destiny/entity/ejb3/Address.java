package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.FinderException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * One of a patron's two addresses (AddressSpecs.ADDRESS_ID_1 and ADDRESS_ID_2). Text fields are
 * cut to the lengths AddressSpecs gives.
 */
@NamedQueries({
	@NamedQuery(name = "Address.findAddressesForPatron", query = "FROM Address WHERE patronID = :patronID ORDER BY addressType"),
	@NamedQuery(name = "Address.findAddressForPatron", query = "FROM Address WHERE patronID = :patronID AND addressType = :addressType")
})
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@GenericGenerator(name = "HibernateSequenceCache",
                  strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
                  parameters = {@Parameter(name = "seqName", value = "sAddressID")})
public class Address extends ConsortiumEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id @GeneratedValue(generator = "HibernateSequenceCache")
	private Long addressID;
	private Long patronID;
	private int addressType;
	private String line1;
	private String line2;
	private String city;
	private String state;
	private String zip;
	private String primaryPhone;
	private String otherPhone;
	private Timestamp updated;

	public Address() {
		super();
	}

	public Address(Long patronID, int addressType) {
		this();
		this.patronID = patronID;
		this.addressType = addressType;
	}

	public static Address findByPrimaryKey(Long key) throws FinderException {
		return EJBHelper.findByPK(Address.class, key);
	}

	/** @return the patron's address of the given type (AddressSpecs.ADDRESS_ID_*). */
	public static Address findAddressForPatron(Long patronID, int addressType) throws FinderException {
		HashMap<String, Object> vals = new HashMap<String, Object>(2);
		vals.put("patronID", patronID);
		vals.put("addressType", Integer.valueOf(addressType));
		return EJBHelper.find("Address.findAddressForPatron", vals);
	}

	/** @return the patron's addresses, by type. */
	@SuppressWarnings("unchecked")
	public static Collection<Address> findAddressesForPatron(Long patronID) {
		HashMap<String, Object> vals = new HashMap<String, Object>(1);
		vals.put("patronID", patronID);
		return EJBHelper.findAll("Address.findAddressesForPatron", vals);
	}

	/** @return an empty value object. */
	public static AddressVO getBlankVO() {
		return EJBHelper.getVO(AddressVO.class);
	}

	/** @return the fields of this address as a value object. */
	public AddressVO getVO() throws BaseException {
		AddressVO vo = getBlankVO();
		vo.initialize(this);
		return vo;
	}

	/** Copy the changed fields of the value object into this address. */
	public void setVO(AddressVO vo) throws BaseException {
		if (vo != null) {
			vo.merge(this);
		}
	}

	@Override
	public Serializable getPK() {
		return addressID;
	}

	@PrePersist @PreUpdate
	private void stampUpdated() {
		updated = TimestampHelper.getNow();
	}

	public Long getAddressID() {
		return addressID;
	}

	public void setAddressID(Long addressID) {
		this.addressID = addressID;
	}

	public Long getPatronID() {
		return patronID;
	}

	public void setPatronID(Long patronID) {
		this.patronID = patronID;
	}

	public int getAddressType() {
		return addressType;
	}

	public void setAddressType(int addressType) {
		this.addressType = addressType;
	}

	public String getLine1() {
		return line1;
	}

	public void setLine1(String line1) {
		this.line1 = StringHelper.leftMost(line1, (int) AddressSpecs.LENGTH_LINE1);
	}

	public String getLine2() {
		return line2;
	}

	public void setLine2(String line2) {
		this.line2 = StringHelper.leftMost(line2, (int) AddressSpecs.LENGTH_LINE2);
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = StringHelper.leftMost(city, (int) AddressSpecs.LENGTH_CITY);
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = StringHelper.leftMost(state, (int) AddressSpecs.LENGTH_STATE);
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = StringHelper.leftMost(zip, (int) AddressSpecs.LENGTH_ZIP);
	}

	public String getPrimaryPhone() {
		return primaryPhone;
	}

	public void setPrimaryPhone(String primaryPhone) {
		this.primaryPhone = StringHelper.leftMost(primaryPhone, (int) AddressSpecs.LENGTH_PRIMARYPHONE);
	}

	public String getOtherPhone() {
		return otherPhone;
	}

	public void setOtherPhone(String otherPhone) {
		this.otherPhone = StringHelper.leftMost(otherPhone, (int) AddressSpecs.LENGTH_OTHERPHONE);
	}

	public Timestamp getUpdated() {
		return updated;
	}

	public void setUpdated(Timestamp updated) {
		this.updated = updated;
	}
}
