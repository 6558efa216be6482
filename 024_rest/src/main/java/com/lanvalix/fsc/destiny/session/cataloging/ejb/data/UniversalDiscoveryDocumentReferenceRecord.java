package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.io.Serializable;

/**
 * One title found by a Universal Discovery search: its document ID, relevance, availability
 * (a Destiny status: 1 in, 2 to 4 out, 5 unlimited, -1 blank) and app primary key (the BibID).
 */
public class UniversalDiscoveryDocumentReferenceRecord implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String documentID;
    private float relevance;
    private int availabilityStatus;
    private String appPrimaryKey;

    public UniversalDiscoveryDocumentReferenceRecord()
    {
    }

    public UniversalDiscoveryDocumentReferenceRecord(String documentID, float relevance, int availabilityStatus, String appPrimaryKey)
    {
        this.documentID = documentID;
        this.relevance = relevance;
        this.availabilityStatus = availabilityStatus;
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

    public float getRelevance()
    {
        return relevance;
    }

    public void setRelevance(float relevance)
    {
        this.relevance = relevance;
    }

    public int getAvailabilityStatus()
    {
        return availabilityStatus;
    }

    public void setAvailabilityStatus(int availabilityStatus)
    {
        this.availabilityStatus = availabilityStatus;
    }

    public String getAppPrimaryKey()
    {
        return appPrimaryKey;
    }

    public void setAppPrimaryKey(String appPrimaryKey)
    {
        this.appPrimaryKey = appPrimaryKey;
    }
}
