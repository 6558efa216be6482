package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A session's last catalog search: its terms, all its hits in their order, the narrowings applied to them and the
 * limiters of the hits that are left. Paging, sorting and narrowing work on it without searching again.
 */
public class VopacSearchState implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String searchTerm;
    /** the search's hits before any narrowing, in their order */
    private final List<Long> searchBibIDs;
    /** the hits left after the narrowings, in their order */
    private List<Long> bibIDs;
    private int sortType;
    private boolean descending;
    private VopacLimiterSet vopacLimiters;
    private final VopacLimiterHistoryList history = new VopacLimiterHistoryList();
    private final List<VopacLimiter> appliedLimiters = new ArrayList<VopacLimiter>();
    private final Map<String, Serializable> properties = new HashMap<String, Serializable>();

    public VopacSearchState(String searchTerm, List<Long> searchBibIDs, int sortType, boolean descending)
    {
        this.searchTerm = searchTerm;
        this.searchBibIDs = new ArrayList<Long>(searchBibIDs);
        this.bibIDs = new ArrayList<Long>(searchBibIDs);
        this.sortType = sortType;
        this.descending = descending;
    }

    public String getSearchTerm()
    {
        return searchTerm;
    }

    public List<Long> getSearchBibIDs()
    {
        return searchBibIDs;
    }

    public List<Long> getBibIDs()
    {
        return bibIDs;
    }

    public void setBibIDs(List<Long> bibIDs)
    {
        this.bibIDs = bibIDs;
    }

    public int getSortType()
    {
        return sortType;
    }

    public boolean isDescending()
    {
        return descending;
    }

    public void setSort(int sortType, boolean descending)
    {
        this.sortType = sortType;
        this.descending = descending;
    }

    public VopacLimiterSet getVopacLimiters()
    {
        return vopacLimiters;
    }

    public void setVopacLimiters(VopacLimiterSet vopacLimiters)
    {
        this.vopacLimiters = vopacLimiters;
    }

    public VopacLimiterHistoryList getHistory()
    {
        return history;
    }

    public List<VopacLimiter> getAppliedLimiters()
    {
        return appliedLimiters;
    }

    public Serializable getProperty(String name)
    {
        return properties.get(name);
    }

    public void setProperty(String name, Serializable value)
    {
        properties.put(name, value);
    }
}
