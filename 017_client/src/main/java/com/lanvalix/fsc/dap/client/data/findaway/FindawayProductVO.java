/*
 * Carries one sellable product record from the service: identifiers, availability and sales-window
 * dates, territories, prices and excluded channels. Dates stay as the raw strings received and are
 * never parsed or compared here. concatStrings joins list fields into one comma-separated string.
 * gimmeString uses it to build a brace-wrapped text dump of the non-null fields, and
 * FindawayProductsStructureVO calls that for each library product.
 */
package com.lanvalix.fsc.dap.client.data.findaway;

import java.io.Serializable;
import java.util.List;

/**
 * Product's are how we sell content. They contain information such as availability dates and wholesale prices. Different products
 * can be sold in differnt channels, such as the library channel or retail channel. Like a title, a product can be offered in all
 * territories or in a subset of territories.
 *
 */
public class FindawayProductVO implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The fields are package-private and no constructor sets them, so every value stays null until
	 * a setter or same-package code fills it.
	 */
	String id;
	String isbn;
	String active_date;
	String inactive_date;
	String start_date;
	String end_date;
	List<String> territories;
	/**
	 * Prices are boxed Doubles, so an absent value stays null instead of becoming 0.0.
	 */
	Double list_price;
	Double content_cost;
	String list_price_currency;
	String modified_date;
	List<String> channel_exclusions;
	
	/**
	 *   "id": "OH-TEST-G7ZR-9836",
   "isbn": "OH-TEST-G7ZR-9836",
   "active_date": "2010-10-14T07:00:00.000Z",
   "inactive_date": "2999-10-14T06:59:00.000Z",
   "start_date": "2010-10-14T07:00:00.000Z",
   "end_date": "2999-10-14T06:59:00.000Z",
   "territories": [
            "US"
        ],
    "list_price": 10.0,
    "content_cost": 5.0,
    "list_price_currency": "USD",
    "modified_date": "OH-TEST-G7ZR-9836Z",
    "channel_exclusions": [
            "library"
        ]
	 */
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getIsbn() {
		return isbn;
	}
	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}
	public String getActive_date() {
		return active_date;
	}
	public void setActive_date(String active_date) {
		this.active_date = active_date;
	}
	public String getInactive_date() {
		return inactive_date;
	}
	public void setInactive_date(String inactive_date) {
		this.inactive_date = inactive_date;
	}
	public String getStart_date() {
		return start_date;
	}
	public void setStart_date(String start_date) {
		this.start_date = start_date;
	}
	public String getEnd_date() {
		return end_date;
	}
	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}
	public List<String> getTerritories() {
		return territories;
	}
	public void setTerritories(List<String> territories) {
		this.territories = territories;
	}
	public Double getList_price() {
		return list_price;
	}
	public void setList_price(Double list_price) {
		this.list_price = list_price;
	}
	public Double getContent_cost() {
		return content_cost;
	}
	public void setContent_cost(Double content_cost) {
		this.content_cost = content_cost;
	}
	public String getList_price_currency() {
		return list_price_currency;
	}
	public void setList_price_currency(String list_price_currency) {
		this.list_price_currency = list_price_currency;
	}
	public String getModified_date() {
		return modified_date;
	}
	public void setModified_date(String modified_date) {
		this.modified_date = modified_date;
	}
	public List<String> getChannel_exclusions() {
		return channel_exclusions;
	}
	public void setChannel_exclusions(List<String> channel_exclusions) {
		this.channel_exclusions = channel_exclusions;
	}
	
	/**
	 * Returns null for a null list and an empty string for an empty list; otherwise it joins the
	 * elements with commas and no spaces, so ["US","CA"] gives US,CA.
	 */
	public String concatStrings(List<String> strings){
		String result=null;
		if(null != strings){
		 
		    StringBuilder sb= new StringBuilder(); 
		    // The delimiter is empty for the first element and a comma afterwards, so the result
		    // has no leading or trailing comma.
		    String delimiter ="";
		    for(String string:strings){
		        sb.append(delimiter).append(string);
		        delimiter =",";
		    }
		  result= sb.toString();  
		}
		return result;
	}

	/**
	 * Each non-null field becomes a line of the form "name": "value" ending in CRLF, with no
	 * commas between lines. Numbers and joined lists are quoted too, so list_price 10.0 gives
	 * "list_price": "10.0" and territories US,CA gives "territories": "US,CA". With every field
	 * null, the result is {}.
	 */
	public String gimmeString(){
		StringBuilder sb = new StringBuilder("{");
		if (this.id!=null){
			sb.append("\"id\": \"").append(this.id).append("\"\r\n");
		}

		if (this.isbn!=null){
			sb.append("\"isbn\": \"").append(this.isbn).append("\"\r\n");
		}
		if (this.active_date!=null){
			sb.append("\"active_date\": \"").append(this.active_date).append("\"\r\n");
		}
		if (this.inactive_date!=null){
			sb.append("\"inactive_date\": \"").append(this.inactive_date).append("\"\r\n");
		}

		if (this.end_date!=null){
			sb.append("\"end_date\": \"").append(this.end_date).append("\"\r\n");
		}
		if (this.territories!=null){
			sb.append("\"territories\": \"").append(concatStrings(this.territories)).append("\"\r\n");
		}
		if (this.list_price!=null){
			sb.append("\"list_price\": \"").append(this.list_price).append("\"\r\n");
		}
		if (this.content_cost!=null){
			sb.append("\"content_cost\": \"").append(this.content_cost).append("\"\r\n");
		}
		if (this.list_price_currency!=null){
			sb.append("\"list_price_currency\": \"").append(this.list_price_currency).append("\"\r\n");
		}
		if (this.modified_date!=null){
			sb.append("\"modified_date\": \"").append(this.modified_date).append("\"\r\n");
		}
		if (this.channel_exclusions!=null){
			sb.append("\"channel_exclusions\": \"").append(concatStrings(this.channel_exclusions)).append("\"\r\n");
		}

		sb.append("}");
		return sb.toString();

	}
}
