/*
 * Collects the field names to request from the service and renders them through toString as a
 * JSON-style array string. Callers build one from an array, from a list or by calling add, using
 * the constants below as field names.
 */
package com.lanvalix.fsc.dap.client.data.findaway;

import java.util.ArrayList;
import java.util.List;

/**
 * class to hold the lists that are used in the findaway services <br>
 *
 */
public class FindawayListArg {
	/**
	 * Field-name constants; the list accepts any string, so these are a convenience, not a limit.
	 */
	public static final String TITLE = "title";
	public static final String SUB_TITLE = "sub_title";
	public static final String AUTHOR = "author";
	public static final String SERIES = "series";
	public static final String NARRATOR = "narrator";
	public static final String LANGUAGE = "language";
	public static final String GENRE = "genre";
	public static final String ISBN_RETAIL = "isbn_retail";
	public static final String ISBN_LIBRARY = "isbn_library";
	public static final String ABRIDGEMENT = "abridgement";
	public static final String RUNTIME = "runtime";
	public static final String STREET_DATE = "street_date";
	public static final String PUBLISHER = "publisher";
	public static final String COPYRIGHT = "copyright";
	public static final String GRADE_LEVEL = "grade_level";
	public static final String TITLE_ACQUISITION_STATUS = "title_acquisition_status";
	public static final String ACTUAL_SIZE = "actual_size";
	public static final String DESCRIPTION = "description";
	public static final String CHAPTERIZED = "chapterized";
	public static final String LISTPRICE_RETAIL = "listprice_retail";
	public static final String LISTPRICE_LIBRARY = "listprice_library";
	public static final String AWARDS = "awards";
	public static final String COVER_URL = "cover_url";
	public static final String SAMPLE_URL = "sample_url";
	public static final String CHAPTERS = "chapters";
	public static final String GENRE_LIST = "genre_list";
	public static final String METADATA_SIG = "metadata_sig";
	public static final String ID = "id";
	public static final String COMMON_CORE = "common_core";
	public static final String TIMES_BESTSELLER_DATE = "times_bestseller_date";
	public static final String BISAC1 = "BISAC1";
	public static final String BISAC2 = "BISAC2";
	public static final String BISAC3 = "BISAC3";
	private List<String> fields = new ArrayList<String>();
	public FindawayListArg(){
		
	}
	/**
	 * The array must be non-null; element order and duplicates are kept.
	 */
	public FindawayListArg(String [] fieldArray){
		for (int i = 0; i < fieldArray.length; i++){
			fields.add(fieldArray[i]);
		}
		
	}
	public FindawayListArg(List<String> fields){
		// Copies the elements, so later changes to the caller's list do not affect this one.
		this.fields.addAll(fields);
	}
	public void add(String field){
		fields.add(field);
	}
	/**
	 * Each name is quoted and followed by a comma, then the trailing comma is removed: fields
	 * title and author give ["title","author"].
	 */
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		for(String str : fields){
			sb.append("\"").append(str).append("\",");
		}
		//now get rid of last comma
		if (',' == sb.charAt(sb.length() - 1)) {
			sb.deleteCharAt(sb.length() - 1);
		}
		sb.append("]");
		return sb.toString();
	}
}
