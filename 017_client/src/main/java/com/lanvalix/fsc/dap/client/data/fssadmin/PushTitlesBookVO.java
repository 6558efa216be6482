/*
 * Describes one shelf rental of a title as a nested XML value. It holds the rental id, whether the
 * rental is monthly access or unlimited, the monthly access window, the copy counts and a nested
 * supplemental record. There is no root element annotation, so it is marshalled only inside an
 * enclosing document. Every field is boxed, so each one reads as null when it is absent from the
 * XML.
 */
package com.lanvalix.fsc.dap.client.data.fssadmin;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.NONE)
public class PushTitlesBookVO implements Serializable {

	@XmlElement(name = "shelfRentalId")
	private Long shelfRentalId;

	/**
	 * The element name is isMontlyAccess, spelled exactly so; changing the annotation changes the
	 * XML both sides must agree on.
	 */
	@XmlElement(name = "isMontlyAccess")
	private Boolean isMontlyAccess;

	@XmlElement(name = "isUnlimited")
	private Boolean isUnlimited;

	/**
	 * The start and end dates bound the monthly access window, and nothing here checks that the
	 * start comes before the end.
	 */
	@XmlElement(name = "monthlyAccessStartDate")
	private Date monthlyAccessStartDate;

	@XmlElement(name = "monthlyAccessEndDate")
	private Date monthlyAccessEndDate;

	/**
	 * The counts are boxed, so null means the count was not sent, which is different from zero.
	 */
	@XmlElement(name = "totalCopies")
	private Integer totalCopies;

	@XmlElement(name = "sharedCopies")
	private Integer sharedCopies;

	/**
	 * The field name and the XML element name differ, and this field binds to supplementalInfo.
	 */
	@XmlElement(name = "supplementalInfo")
	private SupplementalBookInfoVO supplementalBookInfoVo;

	public Boolean getIsMontlyAccess() {
		return isMontlyAccess;
	}

	public void setIsMontlyAccess(Boolean isMontlyAccess) {
		this.isMontlyAccess = isMontlyAccess;
	}

	public Boolean getIsUnlimited() {
		return isUnlimited;
	}

	public void setIsUnlimited(Boolean isUnlimited) {
		this.isUnlimited = isUnlimited;
	}

	public SupplementalBookInfoVO getSupplementalBookInfoVo() {
		return supplementalBookInfoVo;
	}

	public void setSupplementalBookInfoVo(SupplementalBookInfoVO supplementalBookInfoVo) {
		this.supplementalBookInfoVo = supplementalBookInfoVo;
	}

	public Date getMonthlyAccessStartDate() {
		return monthlyAccessStartDate;
	}

	public void setMonthlyAccessStartDate(Date monthlyAccessStartDate) {
		this.monthlyAccessStartDate = monthlyAccessStartDate;
	}

	public Date getMonthlyAccessEndDate() {
		return monthlyAccessEndDate;
	}

	public void setMonthlyAccessEndDate(Date monthlyAccessEndDate) {
		this.monthlyAccessEndDate = monthlyAccessEndDate;
	}


	public Integer getTotalCopies() {
		return totalCopies;
	}

	public void setTotalCopies(Integer totalCopies) {
		this.totalCopies = totalCopies;
	}

	public Integer getSharedCopies() {
		return sharedCopies;
	}

	public void setSharedCopies(Integer sharedCopies) {
		this.sharedCopies = sharedCopies;
	}
	public void setShelfRentalId(Long shelfRentalId) {
		this.shelfRentalId = shelfRentalId;
	}

	public Long getShelfRentalId() {
		return this.shelfRentalId;

	}



}
