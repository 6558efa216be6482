/*
 * Describes one reading history entry as a JAXB bean under the ReadingHistory root element. It
 * holds identifiers for the title, customer, division and user, open and access dates kept as
 * strings, a checkout count, book metadata through BookMetadataIntf, and a status code with a
 * message. isWarning and isError classify the entry by its status code alone, and getIsbns creates
 * its list on first use so callers can add to it directly.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="ReadingHistory") 
public class ReadingHistoryVO implements Serializable, BookMetadataIntf {

	private static final long serialVersionUID = 1L;
	private Long ktsId;
	private String customerNumber;
	private Integer divisionId;
	private String userGuid;
	/**
	 * Dates are held as plain strings and passed through unparsed, so their format is whatever the
	 * producer wrote.
	 */
	private String firstOpenedDate;
	private String lastAccessedDate;
	private int checkoutCount;
	private String materialType;
	/**
	 * Defaults to 0 when no status is set, and isError then returns false.
	 */
	private int statusCode;
	private String statusMessage;
	private String title;
	private String author;
	private List<String> isbns;
	
	/**
	 * Leaves every field at its default; JAXB uses it to create instances while unmarshalling.
	 */
	public ReadingHistoryVO(){
		
	}
	/**
	 * Fills only the history fields; title, author, isbns and the status stay unset. The this()
	 * call does no work beyond the empty constructor.
	 */
	public ReadingHistoryVO(Long ktsID, String customerNumber,
			Integer divisionID, String userGuid, String firstOpenedDate,
			String lastAccessedDate, int checkoutCount, String materialType ) {
		this();
		this.ktsId = ktsID;
		this.customerNumber = customerNumber;
		this.divisionId = divisionID;
		this.userGuid = userGuid;
		this.firstOpenedDate = firstOpenedDate;
		this.lastAccessedDate = lastAccessedDate;
		this.checkoutCount = checkoutCount;
		this.materialType = materialType;
		
	}
	
	@XmlElement(name="statusMessage")
	public String getStatusMessage() {
		return this.statusMessage;
	}

	public void setStatusMessage(String status) {
		this.statusMessage = status;
	}
	@XmlElement(name="statusCode")
	public int getStatusCode() {
		return this.statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
	@XmlElement(name="ktsId")
	@Override
	public Long getKtsId() {
		return ktsId;
	}

	@Override
	public void setKtsId(Long ktsId) {
		this.ktsId = ktsId;
	}

	@XmlElement(name="customerNumber")
	public String getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(String customerNumber) {
		this.customerNumber = customerNumber;
	}

	@XmlElement(name="divisionId")
	public Integer getDivisionId() {
		return divisionId;
	}

	public void setDivisionId(Integer divisionId) {
		this.divisionId = divisionId;
	}
	
	@XmlElement(name="userGuid")
	public String getUserGuid() {
		return userGuid;
	}

	public void setUserGuid(String userGuid) {
		this.userGuid = userGuid;
	}

	@XmlElement(name="firstOpenedDate")
	public String getFirstOpenedDate() {
		return firstOpenedDate;
	}

	public void setFirstOpenedDate(String firstOpenedDate) {
		this.firstOpenedDate = firstOpenedDate;
	}

	@XmlElement(name="lastAccessedDate")
	public String getLastAccessedDate() {
		return lastAccessedDate;
	}

	public void setLastAccessedDate(String lastAccessedDate) {
		this.lastAccessedDate = lastAccessedDate;
	}

	@XmlElement(name="checkoutCount")
	public int getCheckoutCount() {
		return checkoutCount;
	}

	public void setCheckoutCount(int checkoutCount) {
		this.checkoutCount = checkoutCount;
	}
	
	@XmlElement(name="materialType")
	@Override
	public String getMaterialType() {
		return materialType;
	}
	@Override
	public void setMaterialType(String materialType) {
		this.materialType = materialType;
	}
	
	@XmlElement(name="title")
	@Override
	public String getTitle() {
		return this.title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	
	@XmlElement(name="author")
	@Override
	public String getAuthor() {
		return this.author;
	}

	@Override
	public void setAuthor(String author) {
		this.author = author;
	}

	@XmlElement(name="isbns")
	@Override
	public List<String> getIsbns() {
		// Creates the list on first access, so the getter never returns null and callers can add
		// ISBNs to the returned list. If setIsbns was given null, the next call makes a fresh
		// empty list.
		if(this.isbns == null) {
			this.isbns = new ArrayList<String>();
		}
		return this.isbns;
	}

	@Override
	public void setIsbns(List<String> isbns) {
		this.isbns = isbns;	
	}

	/**
	 * True when the status code is at or above the WARNING code of ResponseStatusCode. Only the
	 * numeric code is compared, so any larger code also counts as a warning.
	 */
	public boolean isWarning(){
		if( this.getStatusCode() >= ResponseStatusCode.WARNING.getErrorCode())
			return true;
		else
			return false;
	}
	/**
	 * Any negative status code counts as an error, for example -1. Zero and positive codes do not.
	 */
	public boolean isError(){
		if( this.getStatusCode() < 0)
			return true;
		else
			return false;
	}
}
