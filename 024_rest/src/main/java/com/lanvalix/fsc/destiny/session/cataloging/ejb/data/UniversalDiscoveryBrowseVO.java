package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The titles of the site's catalog that browse lists, or none when the cache version is unchanged.
 */
public class UniversalDiscoveryBrowseVO extends UniversalDiscoveryBaseVO
{
    private static final long serialVersionUID = 1L;

    private Long cacheVersion;
    private boolean unModified;
    private List<UniversalDiscoveryBrowseResults> udBrowseResults = new ArrayList<UniversalDiscoveryBrowseResults>();

    public UniversalDiscoveryBrowseVO()
    {
    }

    public Long getCacheVersion()
    {
        return cacheVersion;
    }

    public void setCacheVersion(Long cacheVersion)
    {
        this.cacheVersion = cacheVersion;
    }

    public boolean isUnModified()
    {
        return unModified;
    }

    public void setUnModified(boolean unModified)
    {
        this.unModified = unModified;
    }

    public List<UniversalDiscoveryBrowseResults> getUdBrowseResults()
    {
        return udBrowseResults;
    }

    public void setUdBrowseResults(List<UniversalDiscoveryBrowseResults> udBrowseResults)
    {
        this.udBrowseResults = udBrowseResults;
    }
}
