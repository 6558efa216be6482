/*
 * Carries the availability of one title in reduced form: its ids, copy counts, whether it is in
 * use and its type code, each mapped to a JAXB element of the same name under a ShelfTitle root.
 * The short constructor delegates to the full one, which simply stores every argument.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="ShelfTitle")
public class ShelfTitleStatusMinimizedVO implements Serializable {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Codes that typeCode may hold; nothing in this class checks typeCode against them, so any
	 * Integer or null can be stored.
	 */
	public static Integer TYPE_CODE_AUDIO_BOOK = 0;
	public static Integer TYPE_CODE_INTERACTIVE_BOOK = 1;
	
	private Long ktsId;
	/**
	 * The two primitive booleans default to false and are always marshalled, while the boxed
	 * fields stay null until set and are left out of the XML while null.
	 */
	private boolean unlimitedCopies;
	private Integer totalCopies;
	private Integer checkedOutCopies;
	private boolean inUse;
	private String flrId;
	private String purchPubID;
	private Integer typeCode;
	
	/**
	 * JAXB uses this no-argument constructor when unmarshalling and then fills the fields through
	 * the setters.
	 */
	public ShelfTitleStatusMinimizedVO() {
	}

	/**
	 * Leaves flrId, purchPubID and typeCode null.
	 */
	public ShelfTitleStatusMinimizedVO(Long ktsId, boolean unlimitedCopies, Integer totalCopies,
			Integer checkedOutCopies, boolean inUse) {
		this(ktsId, unlimitedCopies, totalCopies, checkedOutCopies, inUse, null, null, null);
	}

	public ShelfTitleStatusMinimizedVO(Long ktsId, boolean unlimitedCopies, Integer totalCopies,
			Integer checkedOutCopies, boolean inUse, String flrId, String purchPubID, Integer typeCode) {
		this();
		this.ktsId = ktsId;
		this.unlimitedCopies = unlimitedCopies;
		this.totalCopies = totalCopies;
		this.checkedOutCopies = checkedOutCopies;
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

	@XmlElement(name="inUse")
	public boolean isInUse() {
		return inUse;
	}

	public void setInUse(boolean inUse) {
		this.inUse = inUse;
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
}
