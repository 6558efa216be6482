package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.io.Serializable;

/**
 * The document ID of an app primary key, and whether the user may see the title.
 */
public class UniversalDiscoveryDocumentIdsAndTitleStatusVO implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String documentID;
    private TitleStatus status;

    public UniversalDiscoveryDocumentIdsAndTitleStatusVO()
    {
    }

    public UniversalDiscoveryDocumentIdsAndTitleStatusVO(String documentID, TitleStatus status)
    {
        this.documentID = documentID;
        this.status = status;
    }

    public String getDocumentID()
    {
        return documentID;
    }

    public void setDocumentID(String documentID)
    {
        this.documentID = documentID;
    }

    public TitleStatus getStatus()
    {
        return status;
    }

    public void setStatus(TitleStatus status)
    {
        this.status = status;
    }

    public enum TitleStatus
    {
        SUCCESS, HIDDEN_FROM_USER, TITLE_NOT_FOUND
    }
}
