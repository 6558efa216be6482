/*
 * Holds checkout-history titles together with a total count for XML. One constructor builds it
 * from a CheckoutHistoryReturn by turning each history VO into a record, and callers can also fill
 * it through addTitleRecord. The count comes from the return object and is not taken from the list
 * size.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import com.lanvalix.fsc.destiny.session.circulation.data.CheckoutHistoryReturn;
import com.lanvalix.fsc.destiny.session.circulation.data.CheckoutHistoryVO;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Container for the checkout history titles and their total count.
 * 
 */
@XmlRootElement
public class CheckoutHistoryResults {
	
	// Default constructor
	public CheckoutHistoryResults() {}
	
	// Builds the results from a CheckoutHistoryReturn object.
	public CheckoutHistoryResults(CheckoutHistoryReturn historyReturn) {
		// This copies getTotalRows, so it can differ from the number of records added below.
		this.titleCount = historyReturn.getTotalRows();
		List<CheckoutHistoryVO> voList = historyReturn.getCheckoutHistoryList();
		// The history list must not be null. Each VO becomes one record, in order.
		for (CheckoutHistoryVO vo : voList) {
			titles.add(new CheckoutHistoryRecord(vo));
		}
	}
		
	/**
	 * Field initializers run before the constructor body, so this list already exists when the
	 * constructor adds to it, even though it is declared after the constructor.
	 */
	private List<CheckoutHistoryRecord> titles = new ArrayList<CheckoutHistoryRecord>();
	private int titleCount;

	/**
	 * Getters/Setters
	 */
	@XmlElementWrapper(name = "titles")
	@XmlElement(name = "titleRecord")
	public List<CheckoutHistoryRecord> getTitles() {
		return titles;
	}
	public void setTitles(List<CheckoutHistoryRecord> titles) {
		this.titles = titles;
	}
	
	public void addTitleRecord(CheckoutHistoryRecord t) {
		this.titles.add(t);
	}
	
	public int getTitleCount() {
		return titleCount;
	}
	public void setTitleCount(int titleCount) {
		this.titleCount = titleCount;
	}

}
