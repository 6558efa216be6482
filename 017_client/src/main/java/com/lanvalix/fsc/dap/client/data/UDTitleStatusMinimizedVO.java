/*
 * Gives the copy status of one title under a UDTitle root: ktsId, an unlimited flag, total and
 * checked-out counts, an flrId string and a hidden flag. The constructors fill the first five;
 * hidden is only set through its setter.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="UDTitle")
public class UDTitleStatusMinimizedVO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Read once from ResourceTypeCode when the class loads; as static fields they are not part of
	 * any instance's serialized or XML form.
	 */
	public static Integer TYPE_CODE_AUDIO_BOOK = ResourceTypeCode.AUDIO.getCode();
	public static Integer TYPE_CODE_INTERACTIVE_BOOK = ResourceTypeCode.INTERACTIVE.getCode();
	public static Integer TYPE_CODE_LIGHTBOX_BOOK = ResourceTypeCode.LIGHTBOX.getCode();
	
	private Long ktsId;
	private boolean unlimitedCopies;
	/**
	 * Boxed, so either count may be null; nothing checks checkedOutCopies against totalCopies.
	 */
	private Integer totalCopies;
	private Integer checkedOutCopies;
	private String flrId;
	private boolean hidden;
	
	public UDTitleStatusMinimizedVO() {
		
	}
	
	/**
	 * Delegates with a null flrId, so new UDTitleStatusMinimizedVO(42L, false, 5, 2) holds ktsId
	 * 42, 5 total, 2 out, flrId null and hidden false.
	 */
	public UDTitleStatusMinimizedVO(Long ktsId, boolean unlimitedCopies,
			Integer totalCopies, Integer checkedOutCopies) {
		this(ktsId, unlimitedCopies, totalCopies, checkedOutCopies, null);
	}

	public UDTitleStatusMinimizedVO(Long ktsId, boolean unlimitedCopies,
			Integer totalCopies, Integer checkedOutCopies, String flrId) {
		this();
		this.ktsId = ktsId;
		this.unlimitedCopies = unlimitedCopies;
		this.totalCopies = totalCopies;
		this.checkedOutCopies = checkedOutCopies;
		this.flrId = flrId;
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

	@XmlElement(name="flrId")
	public String getFlrId() {
		return flrId;
	}
	public void setFlrId(String flrId) {
		this.flrId = flrId;
	}
	
	@XmlElement(name="hidden")
	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
}
