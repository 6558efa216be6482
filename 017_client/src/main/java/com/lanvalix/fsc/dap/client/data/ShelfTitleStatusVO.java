/*
 * Carries the full status of one shelf title: the same ids, copy counts and type code as the
 * minimized form, plus download and preview flags, the rentals tied to the title, and the customer
 * number and division of the shelf it came from. JAXB marshals it under a ShelfTitle root and
 * writes the customer and division as origShelfCustomerNumber and origShelfDivisionId. Both
 * constructors with arguments route through the no-argument one, so the rentals list exists on
 * every freshly built instance.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="ShelfTitle")
public class ShelfTitleStatusVO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Values that typeCode may carry; the class stores any Integer or null without checking it
	 * against them.
	 */
	public static Integer TYPE_CODE_AUDIO_BOOK = 0;
	public static Integer TYPE_CODE_INTERACTIVE_BOOK = 1;

	private Long ktsId;
	private boolean unlimitedCopies;
	private Integer totalCopies;
	private Integer checkedOutCopies;
	private boolean canDownload;
	private boolean canPreview;
	private boolean inUse;
	private String flrId;
	private String purchPubID;
	private Integer typeCode;
	/**
	 * Created empty in the no-argument constructor and marshalled as one shelfRentals element per
	 * entry.
	 */
	private List<ShelfRentalVO> shelfRentals;
	private String customerNumber;
	private Integer divisionId;

	public ShelfTitleStatusVO() {
		shelfRentals = new ArrayList<ShelfRentalVO>();
	}

	/**
	 * Passes null for purchPubID and typeCode, so this eight-argument form yields a title whose
	 * purchPubID and typeCode are null and whose rentals list is empty.
	 */
	public ShelfTitleStatusVO(Long ktsId, boolean unlimitedCopies, Integer totalCopies, Integer checkedOutCopies, boolean canDownload, boolean canPreview, boolean inUse, String flrId) {
		this(ktsId, unlimitedCopies, totalCopies, checkedOutCopies, canDownload, canPreview, inUse, flrId, null, null);
	}

	public ShelfTitleStatusVO(Long ktsId, boolean unlimitedCopies, Integer totalCopies, Integer checkedOutCopies, boolean canDownload, boolean canPreview, boolean inUse, String flrId, String purchPubID, Integer typeCode) {
		// Creates the shelfRentals list; without it, addShelfRental on an instance built this way
		// would throw NullPointerException.
		this();
		this.ktsId = ktsId;
		this.unlimitedCopies = unlimitedCopies;
		this.totalCopies = totalCopies;
		this.checkedOutCopies = checkedOutCopies;
		this.canDownload = canDownload;
		this.canPreview = canPreview;
		this.inUse = inUse;
		this.flrId = flrId;
		this.purchPubID = purchPubID;
		this.typeCode = typeCode;
	}

	@XmlElement(name="ktsId")
	public Long getKtsId() {
		return ktsId;
	}

	public void setKtsId(Long ktsId) {
		this.ktsId = ktsId;
	}

	@XmlElement(name="unlimitedCopies")
	public boolean isUnlimitedCopies() {
		return unlimitedCopies;
	}

	public void setUnlimitedCopies(boolean unlimitedCopies) {
		this.unlimitedCopies = unlimitedCopies;
	}

	@XmlElement(name="totalCopies")
	public Integer getTotalCopies() {
		return totalCopies;
	}

	public void setTotalCopies(Integer totalCopies) {
		this.totalCopies = totalCopies;
	}

	@XmlElement(name="checkedOutCopies")
	public Integer getCheckedOutCopies() {
		return checkedOutCopies;
	}

	public void setCheckedOutCopies(Integer checkedOutCopies) {
		this.checkedOutCopies = checkedOutCopies;
	}

	@XmlElement(name="canDownload")
	public boolean isCanDownload() {
		return canDownload;
	}

	public void setCanDownload(boolean canDownload) {
		this.canDownload = canDownload;
	}

	@XmlElement(name="canPreview")
	public boolean isCanPreview() {
		return canPreview;
	}

	public void setCanPreview(boolean canPreview) {
		this.canPreview = canPreview;
	}

	@XmlElement(name="inUse")
	public boolean isInUse() {
		return inUse;
	}

	public void setInUse(boolean inUse) {
		this.inUse = inUse;
	}

	@XmlElement(name="shelfRentals")
	public List<ShelfRentalVO> getShelfRentals() {
		return shelfRentals;
	}

	public void setShelfRentals(List<ShelfRentalVO> shelfRentals) {
		this.shelfRentals = shelfRentals;
	}

	public void addShelfRental(ShelfRentalVO shelfRental) {
		shelfRentals.add(shelfRental);
	}

	/**
	 * Appends each given rental in order through addShelfRental. A null argument throws
	 * NullPointerException, and passing this object's own list fails with
	 * ConcurrentModificationException because every add changes the list being iterated.
	 */
	public void addShelfRentals(List<ShelfRentalVO> shelfRentals) {
		for (ShelfRentalVO shelfRental : shelfRentals) {
			addShelfRental(shelfRental);
		}
	}

	@XmlElement(name="flrId")
	public String getFlrId() {
		return flrId;
	}

	public void setFlrId(String flrId) {
		this.flrId = flrId;
	}

	@XmlElement(name="purchPubID")
	public String getPurchPubID() {
		return purchPubID;
	}

	public void setPurchPubID(String purchPubID) {
		this.purchPubID = purchPubID;
	}

	@XmlElement(name="typeCode")
	public Integer getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(Integer typeCode) {
		this.typeCode = typeCode;
	}

	/**
	 * The property is named customerNumber in Java but origShelfCustomerNumber in the XML, so code
	 * that reads the XML must use the latter name.
	 */
	@XmlElement(name="origShelfCustomerNumber")
	public String getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(String customerNumber) {
		this.customerNumber = customerNumber;
	}

	/**
	 * Likewise written as origShelfDivisionId rather than divisionId.
	 */
	@XmlElement(name="origShelfDivisionId")
	public Integer getDivisionId() {
		return divisionId;
	}

	public void setDivisionId(Integer divisionId) {
		this.divisionId = divisionId;
	}
}
