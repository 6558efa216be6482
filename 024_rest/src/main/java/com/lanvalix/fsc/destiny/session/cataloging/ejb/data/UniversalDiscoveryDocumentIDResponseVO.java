package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.util.List;

/**
 * Document IDs found with their app primary keys; exceptionList names those not found.
 */
public class UniversalDiscoveryDocumentIDResponseVO extends UniversalDiscoveryBaseVO
{
    private static final long serialVersionUID = 1L;

    private List<UniversalDiscoveryAppPrimaryKeyRecord> documentIDRecordList;
    private List<String> exceptionList;

    public UniversalDiscoveryDocumentIDResponseVO()
    {
    }

    public List<UniversalDiscoveryAppPrimaryKeyRecord> getDocumentIDRecordList()
    {
        return documentIDRecordList;
    }

    public void setDocumentIDRecordList(List<UniversalDiscoveryAppPrimaryKeyRecord> documentIDRecordList)
    {
        this.documentIDRecordList = documentIDRecordList;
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
