/*
 * Holds the result of one subscription check for one customer and service, plus a flag saying
 * whether the result may be cached. Values arrive as raw response data: ids and codes as integers
 * and dates as the strings from the response. isActive and getServiceType derive the status and
 * the enum type from these stored codes rather than keeping them as separate state.
 */
package com.lanvalix.fsc.dap.util.subscription;

import java.io.Serializable;
import java.sql.Timestamp;

public class SubscriptionCheckInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String flrCustomerNumber;
	private String fscCustomerNumber;
	/**
	 * Raw numeric service id from the response; getServiceType maps it to a SubscriptionType.
	 */
	private Integer subscriptionServiceID;
	/**
	 * Only 0 counts as active in isActive; any other value, or null when the response had no code,
	 * does not.
	 */
	private Integer resultCode;
	/**
	 * Start and expiry dates stay in the response's text form, such as 01Apr2016, and are not
	 * parsed here.
	 */
	private String startDate;
	private String expDate;
	private Integer grace;
	private String errorString;
	private Timestamp lastDateUpdatedBySubChecker;
	/**
	 * Starts true, so a new record counts as cacheable until setCacheable(false) is called.
	 */
	private boolean isCacheable = true;

	public String getFscCustomerNumber() {
		return fscCustomerNumber;
	}
	public void setFscCustomerNumber(String fscCustomerNumber) {
		this.fscCustomerNumber = fscCustomerNumber;
	}
	public String getFlrCustomerNumber() {
		return flrCustomerNumber;
	}
	public void setFlrCustomerNumber(String flrCustomerNumber) {
		this.flrCustomerNumber = flrCustomerNumber;
	}
	public Integer getSubscriptionServiceID() {
		return subscriptionServiceID;
	}
	public void setSubscriptionServiceID(Integer subscriptionServiceID) {
		this.subscriptionServiceID = subscriptionServiceID;
	}
	public Integer getResultCode() {
		return resultCode;
	}
	public void setResultCode(Integer resultCode) {
		this.resultCode = resultCode;
	}
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public String getExpDate() {
		return expDate;
	}
	public void setExpDate(String expDate) {
		this.expDate = expDate;
	}
	public Integer getGrace() {
		return grace;
	}
	public void setGrace(Integer grace) {
		this.grace = grace;
	}
	public String getErrorString() {
		return errorString;
	}
	public void setErrorString(String errorString) {
		this.errorString = errorString;
	}
	public Timestamp getLastDateUpdatedBySubChecker() {
		return lastDateUpdatedBySubChecker;
	}
	public void setLastDateUpdatedBySubChecker(Timestamp lastDateUpdatedBySubChecker) {
		this.lastDateUpdatedBySubChecker = lastDateUpdatedBySubChecker;
	}	
	public boolean isCacheable() {
    return isCacheable;
  }
  public void setCacheable(boolean isCacheable) {
    this.isCacheable = isCacheable;
  }
  /**
   * Comparing boxed 0 with equals means a null result code gives false instead of a
   * NullPointerException from unboxing.
   */
  public boolean isActive(){
		return Integer.valueOf(0).equals(getResultCode());
	}
	/**
	 * Returns null when the id is null or matches no enum constant, since the lookup loop then
	 * finds no match.
	 */
	public SubscriptionType getServiceType(){
    return SubscriptionType.getSubscriptionTypeByServiceId(getSubscriptionServiceID());
	}
  @Override
  public String toString() {
    return "SubscriptionCheckInfo [flrCustomerNumber=" + flrCustomerNumber + ", fscCustomerNumber="
        + fscCustomerNumber + ", subscriptionServiceID=" + subscriptionServiceID + ", resultCode=" + resultCode
        + ", startDate=" + startDate + ", expDate=" + expDate + ", grace=" + grace + ", errorString=" + errorString
        + ", lastDateUpdatedBySubChecker=" + lastDateUpdatedBySubChecker + "]";
  }
	
	
}
