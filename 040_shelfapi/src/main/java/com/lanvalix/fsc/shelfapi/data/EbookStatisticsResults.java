/*
 * Holds six e-book usage counters as a JAXB root element: checkouts and online reads, each for
 * today, this month and this year. The annotated getters map each counter to a child element of
 * the same name. Setters fill the object, equals and hashCode compare it by value, and toString
 * prints one line per counter.
 */
package com.lanvalix.fsc.shelfapi.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class EbookStatisticsResults implements Serializable {
	/**
	 * The counters are plain ints, so a counter that is never set reads as 0 in Java and is still
	 * written as 0 in the XML.
	 */
	private int checkoutsToday;
	private int checkoutsThisMonth;
	private int checkoutsThisYear;
	private int readOnlinesToday;
	private int readOnlinesThisMonth;
	private int readOnlinesThisYear;

	@XmlElement(name = "checkoutsToday")
	public int getCheckoutsToday() {
		return checkoutsToday;
	}

	public void setCheckoutsToday(int checkoutsToday) {
		this.checkoutsToday = checkoutsToday;
	}

	@XmlElement(name = "checkoutsThisMonth")
	public int getCheckoutsThisMonth() {
		return checkoutsThisMonth;
	}

	public void setCheckoutsThisMonth(int checkoutsThisMonth) {
		this.checkoutsThisMonth = checkoutsThisMonth;
	}

	@XmlElement(name = "checkoutsThisYear")
	public int getCheckoutsThisYear() {
		return checkoutsThisYear;
	}

	public void setCheckoutsThisYear(int checkoutsThisYear) {
		this.checkoutsThisYear = checkoutsThisYear;
	}

	@XmlElement(name = "readOnlinesToday")
	public int getReadOnlinesToday() {
		return readOnlinesToday;
	}

	public void setReadOnlinesToday(int readOnlinesToday) {
		this.readOnlinesToday = readOnlinesToday;
	}

	@XmlElement(name = "readOnlinesThisMonth")
	public int getReadOnlinesThisMonth() {
		return readOnlinesThisMonth;
	}

	public void setReadOnlinesThisMonth(int readOnlinesThisMonth) {
		this.readOnlinesThisMonth = readOnlinesThisMonth;
	}

	@XmlElement(name = "readOnlinesThisYear")
	public int getReadOnlinesThisYear() {
		return readOnlinesThisYear;
	}

	public void setReadOnlinesThisYear(int readOnlinesThisYear) {
		this.readOnlinesThisYear = readOnlinesThisYear;
	}

	@Override
	public String toString() {
		// Builds six "Label: value" lines joined by newlines, with no newline after the last one.
		String result = "CheckoutsToday: " + checkoutsToday;
		result += "\nCheckoutsThisMonth: " + checkoutsThisMonth;
		result += "\nCheckoutsThisYear: " + checkoutsThisYear;
		result += "\nReadOnlinesToday: " + readOnlinesToday;
		result += "\nReadOnlinesThisMonth: " + readOnlinesThisMonth;
		result += "\nReadOnlinesThisYear: " + readOnlinesThisYear;

		return result;
	}
	
	/**
	 * True only when other is this type (so null gives false) and all six counters are equal; the
	 * order of the checks does not change the outcome.
	 */
	public boolean equals(Object other) {
		boolean result = false;
 		if (other instanceof EbookStatisticsResults
 				&& ((EbookStatisticsResults)other).checkoutsThisMonth ==
 					this.checkoutsThisMonth
 				&& ((EbookStatisticsResults)other).checkoutsThisYear ==
 					this.checkoutsThisYear
 				&& ((EbookStatisticsResults)other).checkoutsToday ==
 					this.checkoutsToday
 				&& ((EbookStatisticsResults)other).readOnlinesThisMonth ==
 					this.readOnlinesThisMonth
 				&& ((EbookStatisticsResults)other).readOnlinesThisYear ==
 					this.readOnlinesThisYear
 				&& ((EbookStatisticsResults)other).readOnlinesToday ==
 					this.readOnlinesToday) {
			result = true;
		}
		return result;
	}
	
	public int hashCode() {
		// Joins the six counters in a fixed order with commas and a closing "!", then hashes that
		// string, so equal counters always give equal hashes. For example, month 3, year 10, today
		// 1 and reads 2, 5, 0 give "3,10,1,2,5,0!".
		String intermediaryString =	this.checkoutsThisMonth + "," +
 				this.checkoutsThisYear + "," +
 				this.checkoutsToday + "," +
 				this.readOnlinesThisMonth + "," +
 				this.readOnlinesThisYear + "," +
 				this.readOnlinesToday + "!";

 		return intermediaryString.hashCode();
	}
}
