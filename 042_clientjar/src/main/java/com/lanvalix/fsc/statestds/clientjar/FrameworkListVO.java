/*
 * Holds the FrameworkEntryVO items that JAXB binds from repeated framework elements.
 */
package com.lanvalix.fsc.statestds.clientjar;

import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;

public class FrameworkListVO implements Serializable {

	private static final long serialVersionUID = 1L;
	
	// Instance variable and methods
	private ArrayList<FrameworkEntryVO> children;
	
	{
		// Each new instance starts with an empty list, so the getter returns a non-null list until
		// a setter stores null.
		children = new ArrayList<FrameworkEntryVO>();
	}
	
	@XmlElement(name = "framework")
    public ArrayList<FrameworkEntryVO> getChildrenList() {
    	return this.children;
    }
    
    public void setChildrenList(ArrayList<FrameworkEntryVO> children_)
    {
    	this.children = children_;
    }
	
}
