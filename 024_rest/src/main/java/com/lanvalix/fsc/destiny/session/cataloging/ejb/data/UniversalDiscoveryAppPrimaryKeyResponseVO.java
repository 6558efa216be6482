package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.util.List;

/**
 * App primary keys found with their document IDs; exceptionList names those not found.
 */
public class UniversalDiscoveryAppPrimaryKeyResponseVO extends UniversalDiscoveryBaseVO
{
    private static final long serialVersionUID = 1L;

    private List<UniversalDiscoveryAppPrimaryKeyRecord> appPrimaryKeyRecordList;
    private List<String> exceptionList;

    public UniversalDiscoveryAppPrimaryKeyResponseVO()
    {
    }

    public List<UniversalDiscoveryAppPrimaryKeyRecord> getAppPrimaryKeyRecordList()
    {
        return appPrimaryKeyRecordList;
    }

    public void setAppPrimaryKeyRecordList(List<UniversalDiscoveryAppPrimaryKeyRecord> appPrimaryKeyRecordList)
    {
        this.appPrimaryKeyRecordList = appPrimaryKeyRecordList;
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
