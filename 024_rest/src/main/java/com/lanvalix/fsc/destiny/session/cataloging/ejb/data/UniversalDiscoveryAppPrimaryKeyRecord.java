package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.io.Serializable;

/**
 * An app primary key (BibID) with its document ID.
 */
public class UniversalDiscoveryAppPrimaryKeyRecord implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String appPrimaryKey;
    private String documentID;

    public UniversalDiscoveryAppPrimaryKeyRecord()
    {
    }

    public UniversalDiscoveryAppPrimaryKeyRecord(String appPrimaryKey, String documentID)
    {
        this.appPrimaryKey = appPrimaryKey;
        this.documentID = documentID;
    }

    public String getAppPrimaryKey()
    {
        return appPrimaryKey;
    }

    public void setAppPrimaryKey(String appPrimaryKey)
    {
        this.appPrimaryKey = appPrimaryKey;
    }

    public String getDocumentID()
    {
        return documentID;
    }

    public void setDocumentID(String documentID)
    {
        this.documentID = documentID;
    }
}
