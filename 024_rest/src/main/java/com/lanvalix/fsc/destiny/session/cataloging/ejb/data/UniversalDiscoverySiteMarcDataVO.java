package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.util.List;

/**
 * What the site holds of the titles asked for; exceptionList names the document IDs not found.
 */
public class UniversalDiscoverySiteMarcDataVO extends UniversalDiscoveryBaseVO
{
    private static final long serialVersionUID = 1L;

    private List<UniversalDiscoveryProviderSiteDetailsRecord> providerSiteDetailsRecordList;
    private List<String> exceptionList;

    public UniversalDiscoverySiteMarcDataVO()
    {
    }

    public List<UniversalDiscoveryProviderSiteDetailsRecord> getProviderSiteDetailsRecordList()
    {
        return providerSiteDetailsRecordList;
    }

    public void setProviderSiteDetailsRecordList(List<UniversalDiscoveryProviderSiteDetailsRecord> providerSiteDetailsRecordList)
    {
        this.providerSiteDetailsRecordList = providerSiteDetailsRecordList;
    }

    public List<String> getExceptionList()
    {
        return exceptionList;
    }

    public void setExceptionList(List<String> exceptionList)
    {
        this.exceptionList = exceptionList;
    }
}
