package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.util.ArrayList;
import java.util.List;

/**
 * What the catalog holds under each ISBN asked for.
 */
public class UniversalDiscoveryIDListVO extends UniversalDiscoveryBaseVO
{
    private static final long serialVersionUID = 1L;

    private List<UniversalDiscoveryISBNSearchResultVO> results = new ArrayList<UniversalDiscoveryISBNSearchResultVO>();

    public UniversalDiscoveryIDListVO()
    {
    }

    public List<UniversalDiscoveryISBNSearchResultVO> getResults()
    {
        return results;
    }

    public void setResults(List<UniversalDiscoveryISBNSearchResultVO> results)
    {
        this.results = results;
    }
}
