/*
 * Holds a list of ShelfRentalVO under the "ShelfRentalCollection" root. Each item is written as
 * its own repeated "ShelfRentals" element, with no wrapper element.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "ShelfRentalCollection")
public class ShelfRentalCollectionVO implements Serializable {

	private static final long serialVersionUID = 1L;

    /**
     * Starts empty, so the getter returns an empty list, not null, until setShelfRentalVOs
     * replaces it.
     */
    private List<ShelfRentalVO> shelfRentalVOs = new ArrayList<ShelfRentalVO>();
    
    @XmlElement(name = "ShelfRentals")
	public List<ShelfRentalVO> getShelfRentalVOs() {
		return shelfRentalVOs;
	}

	public void setShelfRentalVOs(List<ShelfRentalVO> shelfRentalVOs) {
		this.shelfRentalVOs = shelfRentalVOs;
	}

    
}
