/*
 * Request payload for a batch patron delete job, bound to the PatronBatchDeleteJobRequest element
 * and extending BaseJobRequestVO. It carries optional filters: patron type id, grade level, home
 * room, five user-defined values, and a limiter type with its value. It also carries a flag for
 * deleting transactions. Every property is mapped through its annotated getter, and element names
 * match property names except for that flag.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "PatronBatchDeleteJobRequest")
public class PatronBatchDeleteJobRequestVO extends BaseJobRequestVO {
	private static final long serialVersionUID = 1L;
	/**
	 * Boxed Long, so an unset patron type stays null and is never mistaken for a real id.
	 */
	private Long patronTypeId;
	private String gradeLevel;
	private String homeRoom;
	private String userDefinedValue1;
	private String userDefinedValue2;
	private String userDefinedValue3;
	private String userDefinedValue4;
	private String userDefinedValue5;
	/**
	 * Primitive boolean, so it is false unless set.
	 */
	private boolean isDeleteTransaction;
	private String patronLimiterType;
	private String patronLimiterTypeValue;

	@XmlElement(name = "patronTypeId")
	public Long getPatronTypeId() {
		return patronTypeId;
	}

	public void setPatronTypeId(Long patronTypeId) {
		this.patronTypeId = patronTypeId;
	}

	@XmlElement(name = "gradeLevel")
	public String getGradeLevel() {
		return gradeLevel;
	}

	public void setGradeLevel(String gradeLevel) {
		this.gradeLevel = gradeLevel;
	}

	@XmlElement(name = "homeRoom")
	public String getHomeRoom() {
		return homeRoom;
	}

	public void setHomeRoom(String homeRoom) {
		this.homeRoom = homeRoom;
	}

	@XmlElement(name = "userDefinedValue1")
	public String getUserDefinedValue1() {
		return userDefinedValue1;
	}

	public void setUserDefinedValue1(String userDefinedValue1) {
		this.userDefinedValue1 = userDefinedValue1;
	}

	@XmlElement(name = "userDefinedValue2")
	public String getUserDefinedValue2() {
		return userDefinedValue2;
	}

	public void setUserDefinedValue2(String userDefinedValue2) {
		this.userDefinedValue2 = userDefinedValue2;
	}

	@XmlElement(name = "userDefinedValue3")
	public String getUserDefinedValue3() {
		return userDefinedValue3;
	}

	public void setUserDefinedValue3(String userDefinedValue3) {
		this.userDefinedValue3 = userDefinedValue3;
	}

	@XmlElement(name = "userDefinedValue4")
	public String getUserDefinedValue4() {
		return userDefinedValue4;
	}

	public void setUserDefinedValue4(String userDefinedValue4) {
		this.userDefinedValue4 = userDefinedValue4;
	}

	@XmlElement(name = "userDefinedValue5")
	public String getUserDefinedValue5() {
		return userDefinedValue5;
	}

	public void setUserDefinedValue5(String userDefinedValue5) {
		this.userDefinedValue5 = userDefinedValue5;
	}

	/**
	 * The getter and setter follow the JavaBean pattern for a property named deleteTransaction,
	 * while the element is explicitly named isDeleteTransaction.
	 */
	@XmlElement(name = "isDeleteTransaction")
	public boolean isDeleteTransaction() {
		return isDeleteTransaction;
	}

	public void setDeleteTransaction(boolean isDeleteTransaction) {
		this.isDeleteTransaction = isDeleteTransaction;
	}

	/**
	 * Limiter type and limiter value are stored as two separate strings, with no cross-check in
	 * this class.
	 */
	@XmlElement(name = "patronLimiterType")
	public String getPatronLimiterType() {
		return patronLimiterType;
	}

	public void setPatronLimiterType(String patronLimiterType) {
		this.patronLimiterType = patronLimiterType;
	}

	@XmlElement(name = "patronLimiterTypeValue")
	public String getPatronLimiterTypeValue() {
		return patronLimiterTypeValue;
	}

	public void setPatronLimiterTypeValue(String patronLimiterTypeValue) {
		this.patronLimiterTypeValue = patronLimiterTypeValue;
	}
}
