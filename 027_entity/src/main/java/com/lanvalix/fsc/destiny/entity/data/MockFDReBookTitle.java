/*
 * Groups copies under one ktsID and writes them as a title element that sits between the customer
 * and copy levels.
 */
package com.lanvalix.fsc.destiny.entity.data;

import java.io.Serializable;
import java.util.ArrayList;

public class MockFDReBookTitle implements Serializable {
	
	private static final long serialVersionUID = 1L;

	private String ktsID;
	/**
	 * Starts empty for both constructors, so addCopy needs no null check.
	 */
	private ArrayList<MockFDReBookCopy> copyList = new ArrayList<MockFDReBookCopy>();

	public MockFDReBookTitle() {
		
	}

	public MockFDReBookTitle(String ktsID) {
		this.ktsID = ktsID;
	}

	public ArrayList<MockFDReBookCopy> getCopyList() {
		return copyList;
	}

	public void addCopy(MockFDReBookCopy copy) {
		this.copyList.add(copy);
	}

	public String getKtsID() {
		return ktsID;
	}

	public void setKtsID(String ktsID) {
		this.ktsID = ktsID;
	}

	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append("    <title>\r\n");
		sb.append("      <ktsID>");
		sb.append(ktsID);
		sb.append("</ktsID>\r\n");
		// Copies are written in the order addCopy received them.
		for (MockFDReBookCopy copy : this.copyList) {
			sb.append(copy.toXML());
		}
		sb.append("    </title>\r\n");
		return sb.toString();
	}
}
