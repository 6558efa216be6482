/*
 * Top of a three-level tree in which a customer with a number and division holds MockFDReBookTitle
 * entries, each of which holds MockFDReBookCopy entries. toXML walks the tree, each level
 * appending its own element and then its children's output, indented two more spaces per level,
 * with CRLF line ends. Titles must be added before toXML runs to appear in the output.
 */
package com.lanvalix.fsc.destiny.entity.data;

import java.io.Serializable;
import java.util.ArrayList;

public class MockFDReBookCustomer implements Serializable {
	
	private static final long serialVersionUID = 1L;

	private String customerNumber;
	private String division;
	private ArrayList<MockFDReBookTitle> titleList = new ArrayList<MockFDReBookTitle>();

	public MockFDReBookCustomer() {
		
	}

	public MockFDReBookCustomer(String customerNumber, String division) {
		this.customerNumber = customerNumber;
		this.division = division;
	}

	public ArrayList<MockFDReBookTitle> getTitleList() {
		// Returns the list itself, so callers who add to it change what toXML writes.
		return titleList;
	}

	public void addTitle(MockFDReBookTitle title) {
		this.titleList.add(title);
	}

	public String getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(String customerNumber) {
		this.customerNumber = customerNumber;
	}

	public String getDivision() {
		return division;
	}

	public void setDivision(String division) {
		this.division = division;
	}

	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append("  <customer>\r\n");
		sb.append("    <customerNumber>");
		sb.append(customerNumber);
		sb.append("</customerNumber>\r\n");
		sb.append("    <division>");
		sb.append(division);
		sb.append("</division>\r\n");
		// Titles appear in insertion order; with none, the element holds only the number and the
		// division.
		for (MockFDReBookTitle title : this.titleList) {
			sb.append(title.toXML());
		}
		sb.append("  </customer>\r\n");
		return sb.toString();
	}
}
