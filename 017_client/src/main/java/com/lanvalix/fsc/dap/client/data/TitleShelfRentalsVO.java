/*
 * Groups a list of ShelfRentalVO entries, each written as a ShelfRentals element, with one KtsId
 * value; as a root it is named TitleShelfRentals, matching the element name its collection uses.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="TitleShelfRentals")
public class TitleShelfRentalsVO implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private List<ShelfRentalVO> shelfRentalVOs = new ArrayList<ShelfRentalVO>();
	
	/**
	 * Null until set; it is not checked against the rentals in the list.
	 */
	private Long ktsId;

	@XmlElement(name="ShelfRentals")
	public List<ShelfRentalVO> getShelfRentalVOs() {
		return shelfRentalVOs;
	}


	public void setShelfRentalVOs(List<ShelfRentalVO> shelfRentalVOs) {
		this.shelfRentalVOs = shelfRentalVOs;
	}


	@XmlElement(name="KtsId")
	public Long getKtsId() {
		return ktsId;
	}


	public void setKtsId(Long ktsId) {
		this.ktsId = ktsId;
	}

}
