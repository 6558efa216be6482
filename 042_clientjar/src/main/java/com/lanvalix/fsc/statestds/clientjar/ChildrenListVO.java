/*
 * Holds the list of child references, each an oid with its URL, that JAXB binds from repeated
 * child elements.
 */
package com.lanvalix.fsc.statestds.clientjar;

import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;

public class ChildrenListVO implements Serializable {

	private static final long serialVersionUID = 1L;
	
	// Instance variable and methods
	private ArrayList<OidURLVO> children;
	
	{
		// The instance initializer gives each new object an empty list, so the getter returns a
		// non-null list until a setter stores null.
		children = new ArrayList<OidURLVO>();
	}
	
	@XmlElement(name = "child")
    public ArrayList<OidURLVO> getChildrenList() {
    	return this.children;
    }
    
    public void setChildrenList(ArrayList<OidURLVO> children_)
    {
    	this.children = children_;
    }
	
}
