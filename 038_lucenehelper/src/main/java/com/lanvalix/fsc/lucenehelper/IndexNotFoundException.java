/*
 * Checked exception whose only content is the message the caller passes in.
 */
package com.lanvalix.fsc.lucenehelper;

public class IndexNotFoundException extends Exception {
	public IndexNotFoundException(String message) {
		super(message);
	}
}
