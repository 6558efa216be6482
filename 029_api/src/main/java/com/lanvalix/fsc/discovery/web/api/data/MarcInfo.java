/*
 * Holds one string of MARC record data.
 */
package com.lanvalix.fsc.discovery.web.api.data;

public class MarcInfo {
	String marcData;

	public String getMarcData() {
		return marcData;
	}

	public void setMarcData(String marcData) {
		this.marcData = marcData;
	}

}
