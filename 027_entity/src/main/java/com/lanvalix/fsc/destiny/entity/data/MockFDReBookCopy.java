/*
 * Models one copy as a barcode and an availability flag, and writes it as a copy element nested
 * inside MockFDReBookTitle output.
 */
package com.lanvalix.fsc.destiny.entity.data;

import java.io.Serializable;

public class MockFDReBookCopy implements Serializable {
	
	private static final long serialVersionUID = 1L;

	private String barcode;
	/**
	 * Kept as the string written to XML; isAvailable counts only "true" in any letter case, so
	 * "TRUE" is available and "yes" or null is not.
	 */
	private String available;

	public MockFDReBookCopy() {
		
	}

	public MockFDReBookCopy(String barcode, boolean available) {
		this.barcode = barcode;
		setAvailable(available);
	}

	public String getBarcode() {
		// Returns null for an available copy and the barcode only when the copy is not available.
		return isAvailable() ? null : barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public String getAvailable() {
		return available;
	}

	public void setAvailable(String available) {
		this.available = available;
	}

	public boolean isAvailable() {
		return "true".equalsIgnoreCase(available);
	}

	public void setAvailable(boolean available) {
		this.available = (available ? "true" : "false");
	}

	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append("      <copy>\r\n");
		sb.append("        <barcode>");
		// Writes the raw field rather than getBarcode, so the barcode appears even for an
		// available copy; values go in as is, and a null prints as null.
		sb.append(barcode);
		sb.append("</barcode>\r\n");
		sb.append("        <available>");
		sb.append(available);
		sb.append("</available>\r\n");
		sb.append("      </copy>\r\n");
		return sb.toString();
	}
}
