/*
 * Lists search fields, each with an integer id, and maps an id back to its constant.
 */
package com.lanvalix.fsc.howk.provider.api.enums;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public enum SearchType {
	ALL(-1),
	TITLE(1),
	AUTHOR(2),
	SUBJECT(3),
	SERIES(4),
	NOTES(5),
	ISBN(6),
	CURRTAG(7),
	EBOOKS_RIBBON_V2(8)
	;

	private int id;
	
	private SearchType(int id){
		this.id=id;
	}
	
	public int getId(){
		return id;
	}

	/**
	 * Returns the first constant with the given id. An unmatched id such as 9 falls back to ALL,
	 * whose own id is -1.
	 */
	public static SearchType findById(final int id) {
		for (int i = 0; i < values().length; i++) {
			if(values()[i].id==id){
				return values()[i];
			}
		}
		return ALL;
	}
	
}
