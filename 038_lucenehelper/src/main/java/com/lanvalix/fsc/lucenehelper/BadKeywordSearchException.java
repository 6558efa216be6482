/*
 * Checked exception for a rejected keyword search; every message starts with "Invalid keyword
 * search".
 */
package com.lanvalix.fsc.lucenehelper;

public class BadKeywordSearchException extends Exception {
	public BadKeywordSearchException() {
		super("Invalid keyword search");
	}

	public BadKeywordSearchException(String extraInfo) {
		super("Invalid keyword search: " + extraInfo);
	}
}
