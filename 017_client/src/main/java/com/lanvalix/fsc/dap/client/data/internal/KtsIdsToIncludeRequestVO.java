/*
 * Builds a request naming which ids to include for a customer, division and user, bound by JAXB
 * under the root element KtsIdsToIncludeRequestVO. Both id lists start empty, and the
 * five-argument constructor passes every value through the setters.
 */
package com.lanvalix.fsc.dap.client.data.internal;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="KtsIdsToIncludeRequestVO")
public class KtsIdsToIncludeRequestVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String customerNumber = null;
	private Integer divisionId = null;
	private String userGuid = null;
	private List<Long> ktsIds = new ArrayList<Long>();
	private List<String> flrIds = new ArrayList<String>();

	/**
	 * JAXB needs this no-argument constructor to unmarshal, because declaring the other
	 * constructor removes the implicit one.
	 */
	public KtsIdsToIncludeRequestVO() {}
	public KtsIdsToIncludeRequestVO(String customerNumber, Integer divisionId, String userGuid, List<Long> ktsIds, List<String> flrIds)
	{
		this();
		setCustomerNumber(customerNumber);
		setDivisionId(divisionId);
		setUserGuid(userGuid);
		// The lists are stored by reference. Passing null replaces the empty default with null,
		// and later changes to the caller's list show through.
		setKtsIds(ktsIds);
		setFlrIds(flrIds);
	}

	@XmlElement(name="ktsIds")
	public List<Long> getKtsIds() {
		return ktsIds;
	}
	public void setKtsIds(List<Long> ktsIds) {
		this.ktsIds = ktsIds;
	}

	@XmlElement(name="flrIds")
	public List<String> getFlrIds() {
		return flrIds;
	}
	public void setFlrIds(List<String> flrIds) {
		this.flrIds = flrIds;
	}

	public String getCustomerNumber() {
		return customerNumber;
	}
	public void setCustomerNumber(String customerNumber) {
		this.customerNumber = customerNumber;
	}
	public Integer getDivisionId() {
		return divisionId;
	}
	public void setDivisionId(Integer divisionId) {
		this.divisionId = divisionId;
	}
	public String getUserGuid() {
		return userGuid;
	}
	public void setUserGuid(String userGuid) {
		this.userGuid = userGuid;
	}
}
