/*
 * Holds one order record bound to the XML element Order: customer contact details, title
 * identifiers, quantity, subscription dates and an activation code. It also has three checks that
 * each return a boolean and append messages to one shared error string. isValid,
 * isValidSubscription and isValidActivationCode can be called in any order. Each only appends to
 * errorMsg and none clears it, so getValidationErrorMsg returns every failure seen so far on this
 * instance, joined together. The messages are the public constants below, and all but the
 * start-character one end in a space, so appended texts stay apart.
 */
package com.lanvalix.fsc.dap.client.data;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;

@XmlRootElement(name = "Order")
public class OrderVO extends BaseVO {
	private static final long serialVersionUID = 1L;
	/**
	 * Upper bound on customerNumber length checked by isValid: a 50-character number passes and a
	 * 51-character one fails.
	 */
	private static int MAX_CUSTOMER_NUM_LEN = 50;
	/**
	 * Exact length an activation code must have after trimming, as checked by
	 * isValidActivationCode.
	 */
	private static int ACTIVATION_CODE_LEN = 9;
	/**
	 * Error texts appended to errorMsg by the checks; the trailing space keeps the joined messages
	 * separated.
	 */
	public static final String INVALID_KTSID = "Invalid Order KTS ID ";
	public static final String INVALID_DIVISION = "Division ID is invalid ";
	public static final String INVALID_QTY_SHELF_TITLE = "Invalid Quantity for ShelfTitle ";
	public static final String MISSING_SHELF_TITLE_FOR_NEGATIVE_QUANITY = "ShelfTitle does not exist for a negative quantity. ";
	public static final String INVALID_QTY_SHELF_SUBSCRIPTION = "Invalid Quantity for ShelfSubscription ";
	public static final String INVALID_CUSTOMER = "Customer # is invalid ";
	public static final String NULL_SUBSCRIPTION_BEG_DATE = "Subscription begin date cannot be null ";
	public static final String NULL_SUBSCRIPTION_END_DATE = "Subscription end date cannot be null ";
	public static final String INVALID_SUBSCRIPTION_BEG_DATE = "Subscription begin date must be before subscription end date ";
	public static final String INVALID_SUBSCRIPTION_END_DATE = "Subscription end date must be in the future ";
	public static final String INVALID_IDS_BOTH_EXIST = "KTSID and FLR ID cannot both be specified. ";
	public static final String INVALID_IDS_BOTH_MISSING = "KTSID or FLR ID must be specified. ";
	public static final String ACTIVATIONCODE_MISSING = "Activation code must be specified. ";
	public static final String INVALID_ACTIVATIONCODE_LENGTH = "Activation code should be 9 characters. ";
	public static final String INVALID_ACTIVATIONCODE_START_CHAR = "Activation codes must start with capital 'C'";
	public static final String INVALID_ACTIVATIONCODE_FOR_BOOK = "Invalid Activation code for the book. ";
	public static final String INVALID_ACTIVATIONCODE_NON_ALPHANUMERIC = "Activation code should be alphanumeric. ";
	public static final String MARC_DATA_LOAD_FAILED = "Failed to parse MARC data from Destiny ";
	private Integer stagingID;
	private String orderID;
	private Integer divisionID;
	private String customerNumber;
	/**
	 * isValid passes only when exactly one of ktsId and flrID is present.
	 */
	private Long ktsId;
	/**
	 * Primitive int, so it is 0 when never set, and isValid rejects 0.
	 */
	private int quantity;
	private String divisionCustomerParent;
	private Date expireOn;
	private String customerFullName;
	private String customerParentFullName;
	private String customerAddress;
	private String customerCity;
	private String customerState;
	private String customerZip;
	private String customerEmail;
	private String customerPrimaryPhone;
	private String customerSecondaryPhone;
	private String customerFax;
	private Integer loanPeriod;
	private Date subscriptionBeginDate;
	private Date subscriptionEndDate;
	/**
	 * Joined validation messages; null until the first failing check, and after that only ever
	 * appended to.
	 */
	private String errorMsg;
	private String flrID;
	private String activationCode;
	private String countryCode;

	@XmlElement(name = "orderID")
	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	@XmlElement(name = "divisionID")
	public Integer getDivisionID() {
		return divisionID;
	}

	public void setDivisionID(Integer divisionID) {
		this.divisionID = divisionID;
	}

	@XmlElement(name = "customerNumber")
	public String getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(String customerNumber) {
		this.customerNumber = customerNumber;
	}

	@XmlElement(name = "ktsId")
	public Long getKtsId() {
		return ktsId;
	}

	public void setKtsId(Long ktsId) {
		this.ktsId = ktsId;
	}

	@XmlElement(name = "quantity")
	public int getQuantity() {
		return this.quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	@XmlElement(name = "divisionCustomerParent")
	public String getDivisionCustomerParent() {
		return divisionCustomerParent;
	}

	public void setDivisionCustomerParent(String divisionCustomerParent) {
		this.divisionCustomerParent = divisionCustomerParent;
	}

	@XmlElement(name = "expireOn")
	public Date getExpireOn() {
		return expireOn;
	}

	public void setExpireOn(Date expireOn) {
		this.expireOn = expireOn;
	}

	@XmlElement(name = "customerFullName")
	public String getCustomerFullName() {
		return customerFullName;
	}

	public void setCustomerFullName(String customerFullName) {
		this.customerFullName = customerFullName;
	}

	@XmlElement(name = "customerParentFullName")
	public String getCustomerParentFullName() {
		return customerParentFullName;
	}

	public void setCustomerParentFullName(String customerParentFullName) {
		this.customerParentFullName = customerParentFullName;
	}

	@XmlElement(name = "customerAddress")
	public String getCustomerAddress() {
		return customerAddress;
	}

	public void setCustomerAddress(String customerAddress) {
		this.customerAddress = customerAddress;
	}

	@XmlElement(name = "customerCity")
	public String getCustomerCity() {
		return this.customerCity;
	}

	public void setCustomerCity(String customerCity) {
		this.customerCity = customerCity;
	}

	@XmlElement(name = "customerState")
	public String getCustomerState() {
		return customerState;
	}

	public void setCustomerState(String customerState) {
		this.customerState = customerState;
	}

	@XmlElement(name = "customerZip")
	public String getCustomerZip() {
		return customerZip;
	}

	public void setCustomerZip(String customerZip) {
		this.customerZip = customerZip;
	}

	@XmlElement(name = "customerEmail")
	public String getCustomerEmail() {
		return customerEmail;
	}

	public void setCustomerEmail(String customerEmail) {
		this.customerEmail = customerEmail;
	}

	@XmlElement(name = "customerPrimaryPhone")
	public String getCustomerPrimaryPhone() {
		return customerPrimaryPhone;
	}

	public void setCustomerPrimaryPhone(String customerPrimaryPhone) {
		this.customerPrimaryPhone = customerPrimaryPhone;
	}

	@XmlElement(name = "customerSecondaryPhone")
	public String getCustomerSecondaryPhone() {
		return customerSecondaryPhone;
	}

	public void setCustomerSecondaryPhone(String customerSecondaryPhone) {
		this.customerSecondaryPhone = customerSecondaryPhone;
	}

	@XmlElement(name = "customerFax")
	public String getCustomerFax() {
		return customerFax;
	}

	public void setCustomerFax(String customerFax) {
		this.customerFax = customerFax;
	}

	@XmlElement(name = "loanPeriod")
	public Integer getLoanPeriod() {
		return loanPeriod;
	}

	public void setLoanPeriod(Integer loanPeriod) {
		this.loanPeriod = loanPeriod;
	}

	@XmlElement(name = "subscriptionBeginDate")
	public Date getSubscriptionBeginDate() {
		return subscriptionBeginDate;
	}

	public void setSubscriptionBeginDate(Date subscriptionBeginDate) {
		this.subscriptionBeginDate = subscriptionBeginDate;
	}

	@XmlElement(name = "subscriptionEndDate")
	public Date getSubscriptionEndDate() {
		return subscriptionEndDate;
	}

	public void setSubscriptionEndDate(Date subscriptionEndDate) {
		this.subscriptionEndDate = subscriptionEndDate;
	}

	@XmlElement(name = "flrID")
	public String getFlrID() {
		return flrID;
	}

	public void setFlrID(String flrID) {
		this.flrID = flrID;
	}

	@XmlElement(name = "activationCode")
	public String getActivationCode() {
		return this.activationCode;
	}

	public void setActivationCode(String activationCode) {
		this.activationCode = activationCode;
	}
	
	@XmlElement(name = "countryCode")
	public String getCountryCode() {
		return this.countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	/**
	 * Builds the text by reflection over this object's fields, so errorMsg and all customer
	 * details appear in it.
	 */
	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

	/**
	 * Runs every check without stopping at the first failure, so one call can append several
	 * messages and returns false if any check failed. For example, divisionID null with quantity 0
	 * appends the division and quantity texts. Negative quantities pass; only zero is rejected.
	 */
	public boolean isValid() {
		boolean returnValue = true;

		if (divisionID == null) {
			addErrorMsg(INVALID_DIVISION);
			returnValue = false;
		}

		// A null, empty or whitespace-only customer number fails here.
		if (StringUtils.isBlank(customerNumber)) {
			addErrorMsg(INVALID_CUSTOMER);
			returnValue = false;
		}

		// A blank flrID counts as absent. So ktsId 5 with flrID "  " passes, while both missing or
		// both present fail with their own message.
		if (this.ktsId == null && StringUtils.isBlank(this.flrID)) {
			addErrorMsg(INVALID_IDS_BOTH_MISSING);
			returnValue = false;
		} else if (this.ktsId != null && !StringUtils.isBlank(this.flrID)) {
			addErrorMsg(INVALID_IDS_BOTH_EXIST);
			returnValue = false;
		}

		if (quantity == 0) {
			addErrorMsg(INVALID_QTY_SHELF_TITLE);
			returnValue = false;
		}

		// StringUtils.length returns 0 for null, so a missing number triggers only the blank check
		// above. An over-long number appends the same customer message.
		if (StringUtils.length(customerNumber) > MAX_CUSTOMER_NUM_LEN) {
			addErrorMsg(INVALID_CUSTOMER);
			returnValue = false;
		}
		return returnValue;
	}

	/**
	 * Passes only when both dates are set, begin is not after end, and end is not before the start
	 * of today. Equal begin and end dates are accepted.
	 */
	public boolean isValidSubscription() {
		// Start of the current day
		Calendar cal = Calendar.getInstance();
		// Truncating to local midnight lets an end date earlier today still count: an end of today
		// 08:00 checked at 15:00 passes.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		Date now = cal.getTime();
		boolean returnValue = (subscriptionBeginDate != null && subscriptionEndDate != null
				&& (subscriptionBeginDate.compareTo(subscriptionEndDate) <= 0) && subscriptionEndDate
					.compareTo(now) >= 0);
		// On failure every reason that applies is appended, so begin after end with end in the
		// past adds both messages.
		if (!returnValue) {
			if (errorMsg == null) {
				errorMsg = new String();
			}
			if (subscriptionBeginDate == null) {
				errorMsg += NULL_SUBSCRIPTION_BEG_DATE;
			}
			if (subscriptionEndDate == null) {
				errorMsg += NULL_SUBSCRIPTION_END_DATE;
			}
			// The date comparisons run only when both dates are set, so compareTo is never called
			// on null.
			if (subscriptionBeginDate != null && subscriptionEndDate != null) {
				if (subscriptionBeginDate.compareTo(subscriptionEndDate) > 0) {
					errorMsg += INVALID_SUBSCRIPTION_BEG_DATE;
				}
				if (subscriptionEndDate.compareTo(now) < 0) {
					errorMsg += INVALID_SUBSCRIPTION_END_DATE;
				}
			}

		}
		return returnValue;
	}
	
	/**
	 * Stops at the first failure, so at most one message is appended per call. The checks run in
	 * this order: blank, trimmed length not 9, first character not uppercase C, then any character
	 * that is not alphanumeric. For example, C1234567 (8 characters) fails on length, c12345678
	 * fails on the start character and C1234-678 fails on the pattern.
	 */
	public boolean isValidActivationCode()
	{
		boolean returnValue = true;
		if (StringUtils.isBlank(activationCode))
		{
			addErrorMsg(ACTIVATIONCODE_MISSING);
			returnValue = false;
		}
		else if(StringUtils.length(activationCode.trim())!= ACTIVATION_CODE_LEN)
		{
			addErrorMsg(INVALID_ACTIVATIONCODE_LENGTH);
			returnValue = false;
		}
		else if (activationCode.charAt(0) != 'C')
		{
			addErrorMsg(INVALID_ACTIVATIONCODE_START_CHAR);
			returnValue = false;
		}
		else
		{
			// Accepts ASCII letters and digits only. An empty string would match, but blank codes
			// are rejected before this branch.
			Pattern pattern = Pattern.compile("^[a-zA-Z0-9]*$");
			Matcher matcher = pattern.matcher(this.activationCode);
			if (!matcher.matches())
			{
				addErrorMsg(INVALID_ACTIVATIONCODE_NON_ALPHANUMERIC);
				returnValue = false;
			}
			
		}
		return returnValue;
	}

	public String getValidationErrorMsg() {
		return errorMsg;
	}

	/**
	 * Creates the string lazily, so getValidationErrorMsg returns null when no check has failed.
	 */
	private void addErrorMsg(String msg) {
		if (errorMsg == null) {
			errorMsg = new String();
		}
		errorMsg +=  msg;
	}

	/**
	 * This pair carries no XML annotation, unlike the other properties.
	 */
	public Integer getStagingID() {
		return stagingID;
	}

	public void setStagingID(Integer stagingID) {
		this.stagingID = stagingID;
	}

}
