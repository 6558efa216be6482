/*
 * Describes a role, with its name, description, type, division, customer number, timeout, granted
 * rights and a default flag, and maps to a role XML element. getRights guards against a null list,
 * and compareTo orders roles by name.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "role")
public class RoleVO extends BaseVO implements Comparable<RoleVO> {

	private static final long serialVersionUID = 1L;

	protected String name;
	protected String description;
	protected String type;
	protected Integer divisionId;
	protected String customerNumber;
	protected Integer timeout;
	// granted rights
	protected List<RightVO> rights = new ArrayList<RightVO>();
	protected boolean defaultRole;

	@XmlElement(name = "name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@XmlElement(name = "description")
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@XmlElement(name = "type")
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * With no name given, the element takes its name from the property, which here is divisionId.
	 */
	@XmlElement
	public Integer getDivisionId() {
		return divisionId;
	}

	public void setDivisionId(Integer divisionId) {
		this.divisionId = divisionId;
	}

	@XmlElement
	public String getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(String customerNumber) {
		this.customerNumber = customerNumber;
	}

	@XmlElement
	public Integer getTimeout() {
		return timeout;
	}

	public void setTimeout(Integer timeout) {
		this.timeout = timeout;
	}

	/**
	 * Nests each right element inside a rights wrapper element. When the list was set to null, a
	 * new empty list is returned, so anything added to it is not kept.
	 */
	@XmlElementWrapper(name = "rights")
	@XmlElement(name = "right")
	public List<RightVO> getRights() {
		if (rights == null) {
			return new ArrayList<RightVO>(0);
		}
		return rights;
	}

	public void setRights(List<RightVO> rights) {
		this.rights = rights;
	}
	
	/**
	 * Empties the existing list in place, so every other holder of that list also sees it emptied,
	 * and it throws NullPointerException if the rights were set to null.
	 */
	public void clearRights() {
		this.rights.clear();
	}

	/**
	 * Orders roles by plain, case-sensitive String comparison of their names, so "Zeta" sorts
	 * before "alpha". A null name on either role throws NullPointerException.
	 */
	@Override
	public int compareTo(RoleVO o) {
		return this.name.compareTo(o.name);
	}

	public boolean isDefaultRole() {
		return defaultRole;
	}

	public void setDefaultRole(boolean defaultRole) {
		this.defaultRole = defaultRole;
	}
}
