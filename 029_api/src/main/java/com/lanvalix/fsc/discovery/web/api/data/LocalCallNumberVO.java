/*
 * Holds a local call number string and an int identifier.
 */
package com.lanvalix.fsc.discovery.web.api.data;

import java.io.Serializable;

public class LocalCallNumberVO implements Serializable {

	private String localCallNumber;
	private int id;

	public String getLocalCallNumber() {
		return localCallNumber;
	}

	public void setLocalCallNumber(String localCallNumber) {
		this.localCallNumber = localCallNumber;
	}

	/**
	 * The pair named for a tag ID reads and writes the id field.
	 */
	public int getTagID() {
		return id;
	}

	public void setTagID(int id) {
		this.id = id;
	}

}
