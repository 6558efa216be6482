/*
 * Turns one copy's checkout details into display strings. The constructor formats the due, out and
 * returned dates with the locale helper from the current user context. It then names the borrower,
 * checking patron first, then location, then department. The first of these with a non-null info
 * bean and value supplies the name and barcode; if none matches, both stay null.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import com.lanvalix.fsc.common.LocaleHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.CopyCheckoutValue;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Details of a copy's checkout.
 * 
 */
@XmlRootElement(name = "checkoutValue")
public class CheckoutValue {
	protected String dateDue = null;
	protected String dateOut = null;
	protected String dateReturned = null;
	protected String checkedOutToName = null;
	protected String checkedOutToBarcode = null;
	
	public CheckoutValue() {}
	
	public CheckoutValue(CopyCheckoutValue copyCheckoutValue, Long siteID) {
		// The dates come out as strings in the current user's locale, so the same checkout can
		// read differently for users with different locales.
		LocaleHelper lh = UserContext.getMyContextLocaleHelper();
		this.dateDue = lh.formatDate(copyCheckoutValue.getDateDue());
		this.dateOut = lh.formatDate(copyCheckoutValue.getDateOut());
		this.dateReturned = lh.formatDate(copyCheckoutValue.getDateReturned());
		
		// Conditional on what it was checked out to.
		if (copyCheckoutValue.getPatronInfo() != null && copyCheckoutValue.getPatronInfo().getPatronValue() != null) {
			// Patron
			this.checkedOutToName = copyCheckoutValue.getPatronInfo().getPatronValue().getFirstName() + " " + copyCheckoutValue.getPatronInfo().getPatronValue().getLastName() + " [" + copyCheckoutValue.getPatronInfo().getPatronTypeDescription() + "]";
			// The barcode comes from the patron's record for the given siteID. This chain assumes
			// getSitePatronBySiteIDVO returns a non-null record.
			this.checkedOutToBarcode = copyCheckoutValue.getPatronInfo().getPatronValue().getSitePatronBySiteIDVO(siteID, true).getPatronBarcode();
		} else if ((copyCheckoutValue.getLocationInfoBean() != null) && (copyCheckoutValue.getLocationInfoBean().getLocationValue() != null)) {
			// Location
			this.checkedOutToName = copyCheckoutValue.getLocationInfoBean().getLocationValue().getName() + " [Location]";
			// Location borrowers get the location's name with " [Location]" appended, and the
			// location's own barcode.
			this.checkedOutToBarcode = copyCheckoutValue.getLocationInfoBean().getLocationValue().getBarcode();
		} else if ((copyCheckoutValue.getDepartmentInfoBean() != null) && (copyCheckoutValue.getDepartmentInfoBean().getDepartmentValue() != null)) {
			// Dept
			this.checkedOutToName = copyCheckoutValue.getDepartmentInfoBean().getDepartmentValue().getName() + " [Department]";
			// Department checkouts have no barcode here, so an empty string is stored instead of
			// leaving it null.
			this.checkedOutToBarcode = "";
		}
	}
	
	/**
	 * Getters/setters.
	 */
	public String getDateDue() {
		return dateDue;
	}
	public void setDateDue(String dateDue) {
		this.dateDue = dateDue;
	}
	public String getDateOut() {
		return dateOut;
	}
	public void setDateOut(String dateOut) {
		this.dateOut = dateOut;
	}
	public String getDateReturned() {
		return dateReturned;
	}
	public void setDateReturned(String dateReturned) {
		this.dateReturned = dateReturned;
	}
	public String getCheckedOutToName() {
		return checkedOutToName;
	}
	public void setCheckedOutToName(String checkedOutToName) {
		this.checkedOutToName = checkedOutToName;
	}
	public String getCheckedOutToBarcode() {
		return checkedOutToBarcode;
	}
	public void setCheckedOutToBarcode(String checkedOutToBarcode) {
		this.checkedOutToBarcode = checkedOutToBarcode;
	}
}
