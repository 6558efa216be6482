/*
 * Holds a list of minimized shelf-title status records so that JAXB can read and write them as one
 * ShelfTitles document, with each entry emitted as a ShelfTitle element through the annotated
 * getter. The list starts empty, and add appends to whichever list the setter last installed.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="ShelfTitles")
public class ShelfTitleStatusMinimizedCollectionVO implements Serializable {
	
	private static final long serialVersionUID = 1L;

	private List<ShelfTitleStatusMinimizedVO> shelfTitleStatusMinimizedVOs;

	public ShelfTitleStatusMinimizedCollectionVO() {
		shelfTitleStatusMinimizedVOs = new ArrayList<ShelfTitleStatusMinimizedVO>();
	}
	
	@XmlElement(name="ShelfTitle")
	public List<ShelfTitleStatusMinimizedVO> getShelfTitleStatusMinimizedVOs() {
		return shelfTitleStatusMinimizedVOs;
	}

	/**
	 * Replaces the list outright; after null is set here, adding throws NullPointerException until
	 * a list is set again.
	 */
	public void setShelfTitleStatusMinimizedVOs(List<ShelfTitleStatusMinimizedVO> shelfTitleStatusMinimizedVOs) {
		this.shelfTitleStatusMinimizedVOs = shelfTitleStatusMinimizedVOs;
	}

	public void addShelfTitleStatusMinimizedVO(ShelfTitleStatusMinimizedVO shelfTitleStatusMinimizedVO) {
		shelfTitleStatusMinimizedVOs.add(shelfTitleStatusMinimizedVO);
	}
}
