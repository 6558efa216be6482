package com.lanvalix.fsc.destiny.session.cataloging.ejb;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of a My List's entries (titles, digital resources, web sites) and the count of all of them.
 */
public class BookListResult implements Serializable
{
    private static final long serialVersionUID = 1L;

    private List<Object> results = new ArrayList<Object>();
    private int totalCount;
    private boolean dcpiError;
    private int titlesAdded;

    public List<Object> getResults()
    {
        return results;
    }

    public void setResults(List<Object> results)
    {
        this.results = results;
    }

    public int getTotalCount()
    {
        return totalCount;
    }

    public void setTotalCount(int totalCount)
    {
        this.totalCount = totalCount;
    }

    public boolean isDcpiError()
    {
        return dcpiError;
    }

    public void setDcpiError(boolean dcpiError)
    {
        this.dcpiError = dcpiError;
    }

    public int getTitlesAdded()
    {
        return titlesAdded;
    }

    public void setTitlesAdded(int titlesAdded)
    {
        this.titlesAdded = titlesAdded;
    }
}
