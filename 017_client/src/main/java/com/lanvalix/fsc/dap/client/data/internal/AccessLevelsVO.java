/*
 * Describes access settings for one customer number and division, marshalled by JAXB as an
 * accessLevels element. Customer number, division id and the login flag are written as attributes
 * of that element, while the guest user and the guest, patron and admin roles are written as child
 * elements named after their properties.
 */
package com.lanvalix.fsc.dap.client.data.internal;

import com.lanvalix.fsc.dap.client.StripInvalidXml;
import com.lanvalix.fsc.dap.client.data.RoleVO;
import com.lanvalix.fsc.dap.client.data.UserVO;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "accessLevels")
public class AccessLevelsVO implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String customerNumber;
	/**
	 * Being an Integer, a null division id leaves the divisionId attribute out when marshalled.
	 */
	private Integer divisionId;
	/**
	 * Defaults to false, and as a primitive it is always written as an attribute.
	 */
	private boolean requireLogin;
	
	private UserVO guestUser;
	private RoleVO guestRole;
	private RoleVO patronRole;
	private RoleVO adminRole;
	
	@XmlAttribute
	public String getCustomerNumber() {
		return customerNumber;
	}
	
	public void setCustomerNumber(String customerNumber) {
		this.customerNumber = customerNumber;
	}
	
	@XmlAttribute
	public Integer getDivisionId() {
		return divisionId;
	}
	
	public void setDivisionId(Integer divisionId) {
		this.divisionId = divisionId;
	}
	
	@XmlAttribute
	public boolean isRequireLogin() {
		return requireLogin;
	}
	
	public void setRequireLogin(boolean requireLogin) {
		this.requireLogin = requireLogin;
	}
	
	@XmlElement
	public UserVO getGuestUser() {
		return guestUser;
	}
	
	public void setGuestUser(UserVO guestUser) {
		this.guestUser = guestUser;
	}
	
	@XmlElement
	public RoleVO getGuestRole() {
		return guestRole;
	}
	
	public void setGuestRole(RoleVO guestRole) {
		this.guestRole = guestRole;
	}
	
	@XmlElement
	public RoleVO getPatronRole() {
		return patronRole;
	}
	
	public void setPatronRole(RoleVO patronRole) {
		this.patronRole = patronRole;
	}
	
	@XmlElement
	public RoleVO getAdminRole() {
		return adminRole;
	}
	
	public void setAdminRole(RoleVO adminRole) {
		this.adminRole = adminRole;
	}
	
}
