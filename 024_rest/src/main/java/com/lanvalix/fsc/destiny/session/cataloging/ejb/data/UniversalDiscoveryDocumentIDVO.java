package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

/**
 * The document ID of a title.
 */
public class UniversalDiscoveryDocumentIDVO extends UniversalDiscoveryBaseVO
{
    private static final long serialVersionUID = 1L;

    private String documentID;

    public UniversalDiscoveryDocumentIDVO()
    {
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
