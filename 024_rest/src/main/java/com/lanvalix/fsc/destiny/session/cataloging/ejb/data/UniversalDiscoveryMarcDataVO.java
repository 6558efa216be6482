package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.util.List;

/**
 * The MARC records of the titles asked for; exceptionList names the document IDs not found.
 */
public class UniversalDiscoveryMarcDataVO extends UniversalDiscoveryBaseVO
{
    private static final long serialVersionUID = 1L;

    private List<UniversalDiscoveryProviderResultRecord> providerResultRecordList;
    private List<String> exceptionList;

    public UniversalDiscoveryMarcDataVO()
    {
    }

    public List<UniversalDiscoveryProviderResultRecord> getProviderResultRecordList()
    {
        return providerResultRecordList;
    }

    public void setProviderResultRecordList(List<UniversalDiscoveryProviderResultRecord> providerResultRecordList)
    {
        this.providerResultRecordList = providerResultRecordList;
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
