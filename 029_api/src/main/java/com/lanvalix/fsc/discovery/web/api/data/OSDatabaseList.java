/*
 * Serializable holder for the database results of one search term. Results are gathered one at a
 * time through addDatabase, alongside a finished flag and an error message.
 */
package com.lanvalix.fsc.discovery.web.api.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OSDatabaseList implements Serializable {
	private String searchTerm;
	/**
	 * Starts as an empty list, so addDatabase works without calling setDatabases first.
	 * setDatabases replaces this list, and passing null there makes later addDatabase calls throw
	 * NullPointerException.
	 */
	private List<OSDatabaseResult> databases = new ArrayList<OSDatabaseResult>();
	private boolean finished;
	private String errorMsg;

	public String getSearchTerm() {
		return searchTerm;
	}

	public void setSearchTerm(String searchTerm) {
		this.searchTerm = searchTerm;
	}

	public List<OSDatabaseResult> getDatabases() {
		return databases;
	}

	public void setDatabases(List<OSDatabaseResult> databases) {
		this.databases = databases;
	}

	public void addDatabase(OSDatabaseResult result) {
		databases.add(result);
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

}
