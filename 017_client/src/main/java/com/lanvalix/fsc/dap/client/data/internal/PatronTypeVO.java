/*
 * Describes one patron type, bound by JAXB under a PatronType root. It holds a customer number and
 * division, a description, checkout and hold limits, a hold expiry, a default flag, a search
 * setting and the attached circulation policies. The description also drives
 * isSharedUserPatronType and toString, so changing it changes both how the type is classified and
 * how it prints.
 */
package com.lanvalix.fsc.dap.client.data.internal;

import com.lanvalix.fsc.dap.client.StripInvalidXml;
import com.lanvalix.fsc.dap.client.data.BaseVO;
import com.lanvalix.fsc.dap.client.enums.OneSearchType;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "PatronType")
public class PatronTypeVO extends BaseVO {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Exact, case-sensitive description that marks the shared-account patron type.
	 */
	public static final String SHARED_USER_PATRON_TYPE_DESC = "SHARED ACCOUNT";
	
	private String customerNumber;
	/**
	 * An Integer rather than an int, so an unset division stays null instead of becoming 0.
	 */
	private Integer divisionID;
	private String description;
	/**
	 * Stored and bound separately from description; setDescription does not touch it.
	 */
	private String originalDescription;
	private int maxCheckouts;
	private int maxHolds;
	private int readyHoldsExpire;
	private boolean defaultPatronType;
	/**
	 * Defaults to OFF, so XML read without a oneSearchType element leaves this at OFF.
	 */
	private OneSearchType oneSearchType = OneSearchType.OFF;
	
	private List<CircPolicyVO> circPolicies = new ArrayList<CircPolicyVO>();

	@XmlElement(name = "circPolicies")
	public List<CircPolicyVO> getCircPolicies() {
		return circPolicies;
	}

	public void setCircPolicies(List<CircPolicyVO> circPolicies) {
		this.circPolicies = circPolicies;
	}
	
	/**
	 * Appends to whichever list the field currently holds, including one passed to
	 * setCircPolicies.
	 */
	public void addCircPolicy(CircPolicyVO circpolicy){
		circPolicies.add(circpolicy);
	}

	@XmlElement(name = "customerNumber")
	public String getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(String customerNumber) {
		this.customerNumber = customerNumber;
	}

	@XmlElement(name = "divisionID")
	public Integer getDivisionID() {
		return divisionID;
	}

	public void setDivisionID(Integer divisionID) {
		this.divisionID = divisionID;
	}

	@XmlElement(name = "description")
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@XmlElement(name = "maxCheckouts")
	public int getMaxCheckouts() {
		return maxCheckouts;
	}

	public void setMaxCheckouts(int maxCheckouts) {
		this.maxCheckouts = maxCheckouts;
	}

	@XmlElement(name = "maxHolds")
	public int getMaxHolds() {
		return maxHolds;
	}

	public void setMaxHolds(int maxHolds) {
		this.maxHolds = maxHolds;
	}

	@XmlElement(name = "readyHoldsExpire")
	public int getReadyHoldsExpire() {
		return readyHoldsExpire;
	}

	public void setReadyHoldsExpire(int readyHoldsExpire) {
		this.readyHoldsExpire = readyHoldsExpire;
	}

	@XmlElement(name = "isDefault")
	public boolean isDefaultPatronType() {
		return defaultPatronType;
	}

	public void setDefaultPatronType(boolean defaultPatronType) {
		this.defaultPatronType = defaultPatronType;
	}

	@XmlElement(name = "originalDescription")
	public String getOriginalDescription() {
		return originalDescription;
	}

	public void setOriginalDescription(String originalDescription) {
		this.originalDescription = originalDescription;
	}

	@XmlElement(name = "oneSearchType")
	public OneSearchType getOneSearchType() {
		return oneSearchType;
	}

	public void setOneSearchType(OneSearchType oneSearchType) {
		this.oneSearchType = oneSearchType;
	}
	
	/**
	 * Calls equals on the constant, so a null description returns false instead of throwing.
	 * "Shared Account" also returns false because the match is case-sensitive.
	 */
	public boolean isSharedUserPatronType(){
		return SHARED_USER_PATRON_TYPE_DESC.equals(getDescription());
	}
	
	/**
	 * Returns the description alone, which is null when it was never set.
	 */
	@Override
	public String toString(){
		return description;
	}
}
