/*
 * Splits a combined name on "_NDX_" into an optional context before the separator and an index
 * after it, and reports validity.
 */
package com.lanvalix.fsc.lucenehelper;

import com.lanvalix.fsc.common.StringHelper;

public class IndexFieldSplitter {
	private String context;
	private String index;
	private boolean valid;

	public IndexFieldSplitter(String contextAndIndex) {
		if (!StringHelper.isEmpty(contextAndIndex)) {
			// "ctx_NDX_books" gives context ctx and index books, while "books" leaves context
			// null; empty input or more than two parts keeps valid false.
			String[] data = contextAndIndex.split("_NDX_");
			if (data.length == 1) {
				index = data[0];
				valid = true;
			} else if (data.length == 2) {
				context = data[0];
				index = data[1];
				valid = true;
			}
		}
	}

	public String getContext() {
		return context;
	}

	public String getIndex() {
		return index;
	}

	public boolean isValid() {
		return valid;
	}

}
