package com.lanvalix.fsc.howk.provider.api;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The class declares no constructor, so Java supplies the public no-argument one that Jackson
 * uses. Unknown JSON properties are ignored on read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UDCheckoutVO_v10 {

	/**
	 * A primitive int reads as 0 when absent, so a 0 status cannot be told apart from a missing
	 * one. The other value fields stay null.
	 */
	private int statusCode;
	private String statusMessage;
	/**
	 * ktsId and divisionId are boxed, so an absent value stays null instead of becoming 0.
	 */
	private Long ktsId;
	private String lanvalixID;
	private String customerNumber;
	private Integer divisionId;
	private String userGuid;
	private String lastFirstMiddleName;
	/**
	 * The due date and checked-out date are kept as the strings received, with no parsing here.
	 */
	private String dueDate;
	private String circType;
	private String circStatus;
	private String checkedOutDate;

	/**
	 * The bean property names come from the accessors: isLimitedUseTitlePreview and isCamTitle
	 * give "limitedUseTitlePreview" and "camTitle", not the field names. Renaming the accessors
	 * changes the JSON names.
	 */
	private boolean isLimitedUseTitlePreview;
	private boolean isCamTitle;
	/**
	 * Null unless set.
	 */
	private UDDownloadStatus_v10 downloadStatus;

	private String title;
	private String author;
	/**
	 * Starts as an empty list, but setIsbns can replace it with null.
	 */
	private List<String> isbns = new ArrayList<String>();
	/**
	 * A plain string here, whereas the bookbag value objects use the UDMaterialType enum for the
	 * same kind of field.
	 */
	private String materialType;

	/**
	 * @return the statusCode
	 */
	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * @param statusCode
	 *            the statusCode to set
	 */
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * @return the statusMessage
	 */
	public String getStatusMessage() {
		return statusMessage;
	}

	/**
	 * @param statusMessage
	 *            the statusMessage to set
	 */
	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public Long getKtsId() {
		return ktsId;
	}

	public void setKtsId(Long ktsId) {
		this.ktsId = ktsId;
	}

	/**
	 * @return the lanvalixID
	 */
	public String getLanvalixID() {
		return lanvalixID;
	}

	/**
	 * @param lanvalixID
	 *            the lanvalixID to set
	 */
	public void setLanvalixID(String lanvalixID) {
		this.lanvalixID = lanvalixID;
	}

	/**
	 * @return the customerNumber
	 */
	public String getCustomerNumber() {
		return customerNumber;
	}

	/**
	 * @param customerNumber
	 *            the customerNumber to set
	 */
	public void setCustomerNumber(String customerNumber) {
		this.customerNumber = customerNumber;
	}

	/**
	 * @return the divisionId
	 */
	public Integer getDivisionId() {
		return divisionId;
	}

	/**
	 * @param divisionId
	 *            the divisionId to set
	 */
	public void setDivisionId(Integer divisionId) {
		this.divisionId = divisionId;
	}

	public String getUserGuid() {
		return userGuid;
	}

	public void setUserGuid(String userGuid) {
		this.userGuid = userGuid;
	}

	public String getLastFirstMiddleName() {
		return lastFirstMiddleName;
	}

	public void setLastFirstMiddleName(String lastFirstMiddleName) {
		this.lastFirstMiddleName = lastFirstMiddleName;
	}

	public String getDueDate() {
		return dueDate;
	}

	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}

	public String getCircType() {
		return circType;
	}

	public void setCircType(String circType) {
		this.circType = circType;
	}

	public String getCircStatus() {
		return circStatus;
	}

	public void setCircStatus(String circStatus) {
		this.circStatus = circStatus;
	}

	public String getCheckedOutDate() {
		return checkedOutDate;
	}

	public void setCheckedOutDate(String checkedOutDate) {
		this.checkedOutDate = checkedOutDate;
	}

	/**
	 * @return the isLimitedUseTitlePreview
	 */
	public boolean isLimitedUseTitlePreview() {
		return isLimitedUseTitlePreview;
	}

	/**
	 * @param isLimitedUseTitlePreview
	 *            the isLimitedUseTitlePreview to set
	 */
	public void setLimitedUseTitlePreview(boolean isLimitedUseTitlePreview) {
		this.isLimitedUseTitlePreview = isLimitedUseTitlePreview;
	}

	public boolean isCamTitle() {
		return isCamTitle;
	}

	public void setCamTitle(boolean isCamTitle) {
		this.isCamTitle = isCamTitle;
	}

	/**
	 * @return the downloadStatus
	 */
	public UDDownloadStatus_v10 getDownloadStatus() {
		return downloadStatus;
	}

	/**
	 * @param downloadStatus
	 *            the downloadStatus to set
	 */
	public void setDownloadStatus(UDDownloadStatus_v10 downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the author
	 */
	public String getAuthor() {
		return author;
	}

	/**
	 * @param author
	 *            the author to set
	 */
	public void setAuthor(String author) {
		this.author = author;
	}

	/**
	 * @return the isbns
	 */
	public List<String> getIsbns() {
		return isbns;
	}

	/**
	 * @param isbns
	 *            the isbns to set
	 */
	public void setIsbns(List<String> isbns) {
		this.isbns = isbns;
	}

	/**
	 * @return the materialType
	 */
	public String getMaterialType() {
		return materialType;
	}

	/**
	 * @param materialType
	 *            the materialType to set
	 */
	public void setMaterialType(String materialType) {
		this.materialType = materialType;
	}

}
