package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The titles beside a call number on the shelf, and where the asked-for one stands among them.
 */
public class VisualShelfBrowseResult implements Serializable
{
    private static final long serialVersionUID = 1L;

    private int startingPoint;
    private List<Object> results = new ArrayList<Object>();

    public int getStartingPoint()
    {
        return startingPoint;
    }

    public void setStartingPoint(int startingPoint)
    {
        this.startingPoint = startingPoint;
    }

    public List<Object> getResults()
    {
        return results;
    }

    public void setResults(List<Object> results)
    {
        this.results = results;
    }
}
