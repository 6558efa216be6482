package com.lanvalix.fsc.lucenehelper;

/**<p>This is called when the search fails because the query is too complex.</p>
*/
public class BadKeywordSearchTooComplexException extends BadKeywordSearchException {
	public BadKeywordSearchTooComplexException() {
		super("Query too complex");
	}

	/**
	 * This goes through the base constructor, so the message still gets the "Invalid keyword
	 * search: " prefix.
	 */
	public BadKeywordSearchTooComplexException(String msg) {
		super(msg);
	}
}
