/*
 * Collects ShelfTitleStatusVO items under the "ShelfTitles" root, writing each as a repeated
 * "ShelfTitle" element. Items can be added one at a time or the whole list can be replaced.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "ShelfTitles")
public class ShelfTitleStatusCollectionVO implements Serializable {

	private static final long serialVersionUID = 1L;

    private List<ShelfTitleStatusVO> shelfTitleStatusVOs= new ArrayList<ShelfTitleStatusVO>();
    
    @XmlElement(name = "ShelfTitle")
	public List<ShelfTitleStatusVO> getShelfTitleStatusVOs() {
		return shelfTitleStatusVOs;
	}

	/**
	 * Stores the caller's list itself, so a later addShelfTitleStatusVO call also appends to that
	 * caller-owned list.
	 */
	public void setShelfTitleStatusVOs(List<ShelfTitleStatusVO> shelfTitleStatusVOs) {
		this.shelfTitleStatusVOs = shelfTitleStatusVOs;
	}

	/**
	 * Appends to the current list. After setShelfTitleStatusVOs(null), this call throws
	 * NullPointerException.
	 */
	public void addShelfTitleStatusVO(ShelfTitleStatusVO shelfTitleStatusVO) {
		this.shelfTitleStatusVOs.add(shelfTitleStatusVO);
	}
    
}
