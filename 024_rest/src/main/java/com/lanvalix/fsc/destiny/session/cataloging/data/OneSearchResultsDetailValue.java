package com.lanvalix.fsc.destiny.session.cataloging.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The hits that a OneSearch search has gathered so far.
 */
public class OneSearchResultsDetailValue implements Serializable
{
    private static final long serialVersionUID = 1L;

    private List<Object> results = new ArrayList<Object>();
    private boolean listComplete;

    public List<Object> getResults()
    {
        return results;
    }

    public void setResults(List<Object> results)
    {
        this.results = results;
    }

    public boolean isListComplete()
    {
        return listComplete;
    }

    public void setListComplete(boolean listComplete)
    {
        this.listComplete = listComplete;
    }
}
