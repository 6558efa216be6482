package com.lanvalix.fsc.destiny.session.cataloging.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of a catalog search's hits and the count of all of them.
 */
public class MarcKeywordList implements Serializable
{
    private static final long serialVersionUID = 1L;

    private List<KeywordSearchRecord> results = new ArrayList<KeywordSearchRecord>();
    private int totalCount;
    private boolean dcpiError;

    public List<KeywordSearchRecord> getResults()
    {
        return results;
    }

    public void setResults(List<KeywordSearchRecord> results)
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
}
