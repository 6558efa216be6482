package com.lanvalix.fsc.discovery.web.api.data;

import java.io.Serializable;
import java.util.List;

public class TextbookListVO implements Serializable {

	/**
	 * No initializer, so getBooks returns null until setBooks is called.
	 */
	private List<TextBookInfo> books;

	/**
	 * @return the books
	 */
	public List<TextBookInfo> getBooks() {
		return books;
	}

	/**
	 * @param books the books to set
	 */
	public void setBooks(List<TextBookInfo> books) {
		this.books = books;
	}
	
}
