package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.io.Serializable;

/**
 * The MARC record of one title, by its document ID.
 */
public class UniversalDiscoveryProviderResultRecord implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String documentID;
    private byte[] marcData;

    public UniversalDiscoveryProviderResultRecord()
    {
    }

    public UniversalDiscoveryProviderResultRecord(String documentID, byte[] marcData)
    {
        this.documentID = documentID;
        this.marcData = marcData;
    }

    public String getDocumentID()
    {
        return documentID;
    }

    public void setDocumentID(String documentID)
    {
        this.documentID = documentID;
    }

    public byte[] getMarcData()
    {
        return marcData;
    }

    public void setMarcData(byte[] marcData)
    {
        this.marcData = marcData;
    }
}
