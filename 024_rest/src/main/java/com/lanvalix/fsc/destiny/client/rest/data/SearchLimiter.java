/*
 * Pairs an integer type code with a display name under the XML element "limiter". The no-argument
 * constructor leaves type 0 and name null for binding.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="limiter")
public class SearchLimiter {
	private int type;
	private String name;
	
	public SearchLimiter () {}
	
	public SearchLimiter ( int type, String name ) {
		this.type = type;
		this.name = name;
	}
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
