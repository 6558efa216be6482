/*
 * Wraps a list of WPEMatchbookVO entries that binds to XML as repeated MATCHBOOK elements. The
 * list starts empty and is handed out directly rather than copied.
 */
package com.lanvalix.fsc.webpath.clientjar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class WPEMatchbookList implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private List<WPEMatchbookVO> children = new ArrayList<WPEMatchbookVO>();


	@XmlElement(name = "MATCHBOOK")
	public List<WPEMatchbookVO> getChildrenList() {
		return children;
	}
	public void setChildrenList(List<WPEMatchbookVO> children) {
		this.children = children;
	}
	public void addMatchbookVO(WPEMatchbookVO incoming) {
		// Recreates the list if setChildrenList was given null, so adding still works.
		if (children == null)
			children = new ArrayList<WPEMatchbookVO>();
		children.add(incoming);
	}


}
