/*
 * Collects the outcome of one WebPath search: the result rows, a total count, the limiters
 * offered, the limiter history, any error messages, the preferred view and the search term. Each
 * property is set separately with no checks between them. Unset lists and the error array stay
 * null.
 */
package com.lanvalix.fsc.discovery.web.api.data;

import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.LimiterHistoryElement;

import java.io.Serializable;
import java.util.List;

/**
 * An internal class that represents the results of a WebPath search
 */
public class WebPathSearchResults implements Serializable{
    private List<WebPathSearchResult> websites;

    /**
     * totalCount is stored apart from websites and starts at 0; nothing keeps it equal to the
     * list's size.
     */
    private int totalCount = 0;

    private List<WebPathLimiterType> limiters;

    private List<LimiterHistoryElement> historyElements;

    private String[] errorMessage;

    /**
     * CLASSIC or NONSTOP
     */
    private String preferredView;

    /**
     * The current searchTerm
     */
    private String searchTerm;

    public List<WebPathSearchResult> getWebsites() {
        return websites;
    }

    public void setWebsites(List<WebPathSearchResult> websites) {
        this.websites = websites;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<WebPathLimiterType> getLimiters() {
        return limiters;
    }

    public void setLimiters(List<WebPathLimiterType> limiters) {
        this.limiters = limiters;
    }

    public String[] getErrorMessage() {
        return errorMessage;
    }

    /**
     * Through varargs, a call with no arguments stores an empty array, while passing a null array
     * stores null.
     */
    public void setErrorMessage(String... errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getPreferredView() {
        return preferredView;
    }

    public void setPreferredView(String preferredView) {
        this.preferredView = preferredView;
    }

    public String getSearchTerm() {
        return searchTerm;
    }

    public void setSearchTerm(String searchTerm) {
        this.searchTerm = searchTerm;
    }

    public List<LimiterHistoryElement> getHistoryElements() {
        return historyElements;
    }

    public void setHistoryElements(List<LimiterHistoryElement> historyElements) {
        this.historyElements = historyElements;
    }

}
