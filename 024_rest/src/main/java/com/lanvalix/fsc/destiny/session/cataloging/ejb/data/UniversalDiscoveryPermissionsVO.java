package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.util.List;

/**
 * What the user may do with the titles asked for; exceptionList names the document IDs not found.
 */
public class UniversalDiscoveryPermissionsVO extends UniversalDiscoveryBaseVO
{
    private static final long serialVersionUID = 1L;

    private List<UniversalDiscoveryProviderPermissionsRecord> providerPermissionsRecordList;
    private List<String> exceptionList;

    public UniversalDiscoveryPermissionsVO()
    {
    }

    public List<UniversalDiscoveryProviderPermissionsRecord> getProviderPermissionsRecordList()
    {
        return providerPermissionsRecordList;
    }

    public void setProviderPermissionsRecordList(List<UniversalDiscoveryProviderPermissionsRecord> providerPermissionsRecordList)
    {
        this.providerPermissionsRecordList = providerPermissionsRecordList;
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
