/*
 * Holds a list of WishingWellBookInfo entries, starting empty, with a method that appends one book
 * at a time.
 */
package com.lanvalix.fsc.discovery.web.api.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WishListVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<WishingWellBookInfo> books = new ArrayList<WishingWellBookInfo>();

	public List<WishingWellBookInfo> getBooks() {
		return books;
	}

	public void setBooks(List<WishingWellBookInfo> books) {
		this.books = books;
	}

	/**
	 * Appends to whatever list setBooks last assigned, so duplicates are kept and a list handed to
	 * setBooks is changed in place.
	 */
	public void addBook(WishingWellBookInfo book) {
		this.books.add(book);
	}

}
