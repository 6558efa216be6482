/*
 * Top of a two-level structure: a TitleShelfRentalsCollection root holds TitleShelfRentals
 * elements, each a TitleShelfRentalsVO that groups ShelfRentalVO entries under one KtsId.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="TitleShelfRentalsCollection")
public class TitleShelfRentalsCollectionVO implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<TitleShelfRentalsVO> titleShelfRentalVOs = new ArrayList<TitleShelfRentalsVO>();

	@XmlElement(name="TitleShelfRentals")
	public List<TitleShelfRentalsVO> getTitleShelfRentalVOs() {
		return titleShelfRentalVOs;
	}

	/**
	 * Stores the given list itself, not a copy; passing null replaces the empty default with null.
	 */
	public void setTitleShelfRentalVOs(
			List<TitleShelfRentalsVO> titleShelfRentalVOs) {
		this.titleShelfRentalVOs = titleShelfRentalVOs;
	}

}
