/*
 * Holds a list of plain strings that JAXB binds from repeated dewey elements.
 */
package com.lanvalix.fsc.statestds.clientjar;

import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;

public class DeweyListVO implements Serializable {

	private static final long serialVersionUID = 1L;
	
	// Instance variable and methods
	private ArrayList<String> children;
	
	{
		// Each new instance starts with an empty list, so the getter returns a non-null list until
		// a setter stores null.
		children = new ArrayList<String>();
	}
	
	@XmlElement(name = "dewey")
    public ArrayList<String> getChildrenList() {
    	return this.children;
    }
    
    public void setChildrenList(ArrayList<String> children_)
    {
    	this.children = children_;
    }
	
}
