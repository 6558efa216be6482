/*
 * Mutable Serializable bean carrying a site's display and access settings, including colors,
 * school name and logo path, guest login and checkout flags, default circulation type, customer
 * and division identifiers, and QR-code options; every field is reached through a plain getter and
 * setter with no validation.
 */
package com.lanvalix.fsc.discovery.web.api.data;

import java.io.Serializable;

public class SiteCustomizationResult implements Serializable {

	
	private String color1;
	private String color2;
	private String schoolName;
	private String schoolLogoPath;
	/**
	 * The primitive boolean flags default to false, so a result whose setters were never called
	 * reports no required guest login, no guest checkout, no owned textbooks and no QR codes.
	 */
	private boolean guestLoginRequiredFlag;
	private boolean displayCheckoutForGuest;
	/**
	 * Unlike the flags, the Long IDs and String fields stay null until set, so callers must check
	 * for null before unboxing.
	 */
	private Long defaultCircTypeID;
	private boolean textbooksOwned;
	private String customerNumber;
	private Long divisionId;
	private boolean showQRCodes;
	private String wigetsQRUrl;
	
	public String getColor1() {
		return color1;
	}
	public void setColor1(String color1) {
		this.color1 = color1;
	}
	public String getColor2() {
		return color2;
	}
	public void setColor2(String color2) {
		this.color2 = color2;
	}
	public String getSchoolName() {
		return schoolName;
	}
	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}
	public String getSchoolLogoPath() {
		return schoolLogoPath;
	}
	public void setSchoolLogoPath(String schoolLogoPath) {
		this.schoolLogoPath = schoolLogoPath;
	}
	public boolean isGuestLoginRequiredFlag() {
		return guestLoginRequiredFlag;
	}
	public void setGuestLoginRequiredFlag(boolean guestLoginRequiredFlag) {
		this.guestLoginRequiredFlag = guestLoginRequiredFlag;
	}
	public Long getDefaultCircTypeID() {
		return defaultCircTypeID;
	}
	public void setDefaultCircTypeID(Long defaultCircTypeID) {
		this.defaultCircTypeID = defaultCircTypeID;
	}
	public boolean isDisplayCheckoutForGuest() {
		return displayCheckoutForGuest;
	}
	public void setDisplayCheckoutForGuest(boolean displayCheckoutForGuest) {
		this.displayCheckoutForGuest = displayCheckoutForGuest;
	}
	public boolean isTextbooksOwned() {
		return textbooksOwned;
	}
	public void setTextbooksOwned(boolean textbooksOwned) {
		this.textbooksOwned = textbooksOwned;
	}
	public String getCustomerNumber() {
		return customerNumber;
	}
	public void setCustomerNumber(String customerNumber) {
		this.customerNumber = customerNumber;
	}
	public Long getDivisionId() {
		return divisionId;
	}
	public void setDivisionId(Long divisionId) {
		this.divisionId = divisionId;
	}
	public boolean isShowQRCodes() {
		return showQRCodes;
	}
	public void setShowQRCodes(boolean showQRCodes) {
		this.showQRCodes = showQRCodes;
	}
	/**
	 * The bean property name follows the accessor spelling, so serializers that read getters
	 * expose it as wigetsQRUrl.
	 */
	public String getWigetsQRUrl() {
		return wigetsQRUrl;
	}
	public void setWigetsQRUrl(String wigetsQRUrl) {
		this.wigetsQRUrl = wigetsQRUrl;
	}
}
