/*
 * Holds a local subject string and an int identifier.
 */
package com.lanvalix.fsc.discovery.web.api.data;

import java.io.Serializable;

public class LocalSubjectVO implements Serializable {

	private String localSubject;
	private int id;

	public String getLocalSubject() {
		return localSubject;
	}

	public void setLocalSubject(String localSubject) {
		this.localSubject = localSubject;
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
