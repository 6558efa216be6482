/*
 * JAXB result carrying a single success flag, explicitly initialised to false so an unset result
 * reports failure.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ShelfUpdateResults {
	private boolean success;

	public ShelfUpdateResults() {
		super();
		success = false;
	}
	
	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
