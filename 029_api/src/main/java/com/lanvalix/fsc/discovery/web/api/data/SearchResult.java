/*
 * Holds one search response: the total hit count, the books, the limiter menu and limiter history,
 * error messages, the preferred view and the search term. Every field is set and read directly,
 * with no checks.
 */
package com.lanvalix.fsc.discovery.web.api.data;

import com.lanvalix.fsc.destiny.client.quest.controllers.data.QuestLimiters;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacLimiterHistoryElement;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class SearchResult implements Serializable {
  /**
   * Starts at 0 and is set separately from books, so it need not equal the list's size.
   */
  private int totalCount = 0;
  /**
   * Null until set, as are all the other fields except totalCount.
   */
  private List<BookInfo> books;
  private List<QuestLimiters.LimiterMenuItem> limiters;
  private LinkedList<VopacLimiterHistoryElement> historyElements;
  private String errorMessage[];
  private String preferredView;
  private String searchTerm;
  
  public List<BookInfo> getBooks() {
    return books;
  }
  public void setBooks(List<BookInfo> books) {
    this.books = books;
  }
  public int getTotalCount() {
    return totalCount;
  }
  public void setTotalCount(int totalCount) {
    this.totalCount = totalCount;
  }
  public List<QuestLimiters.LimiterMenuItem> getLimiters() {
    return limiters;
  }
  public void setLimiters(List<QuestLimiters.LimiterMenuItem> limiters) {
    this.limiters = limiters;
  }
  public String[] getErrorMessage() {
    return errorMessage;
  }
  /**
   * Varargs setter: no arguments store an empty array, several store them in order, and a String
   * array passed whole is stored as that same array.
   */
  public void setErrorMessage(String ... errorMessage) {
    this.errorMessage = errorMessage;
  }
  public LinkedList<VopacLimiterHistoryElement> getHistoryElements() {
    return historyElements;
  }
  public void setHistoryElements(LinkedList<VopacLimiterHistoryElement> historyElements) {
    this.historyElements = historyElements;
  }
public String getPreferredView() {
	return preferredView;
}
public void setPreferredView(String preferredView) {
	this.preferredView = preferredView;
}
/**
 * @return the searchTerm
 */
public String getSearchTerm() {
	return searchTerm;
}
/**
 * @param searchTerm the searchTerm to set
 */
public void setSearchTerm(String searchTerm) {
	this.searchTerm = searchTerm;
}
}
