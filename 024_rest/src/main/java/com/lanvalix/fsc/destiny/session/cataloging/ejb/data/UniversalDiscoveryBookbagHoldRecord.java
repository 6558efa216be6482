package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.io.Serializable;
import java.util.List;

/**
 * A hold of the user; status 2 pending, 3 or 4 ready.
 */
public class UniversalDiscoveryBookbagHoldRecord implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String documentID;
    private String title;
    private String sortableTitle;
    private String author;
    private String expirationDate;
    private int status;
    private List<String> isbnList;
    private boolean removable;
    private int bibType;
    private Long bibSubTypeID;

    public UniversalDiscoveryBookbagHoldRecord()
    {
    }

    public UniversalDiscoveryBookbagHoldRecord(String documentID, String title, String sortableTitle, String author, String expirationDate, int status, List<String> isbnList, boolean removable, int bibType, Long bibSubTypeID)
    {
        this.documentID = documentID;
        this.title = title;
        this.sortableTitle = sortableTitle;
        this.author = author;
        this.expirationDate = expirationDate;
        this.status = status;
        this.isbnList = isbnList;
        this.removable = removable;
        this.bibType = bibType;
        this.bibSubTypeID = bibSubTypeID;
    }

    public String getDocumentID()
    {
        return documentID;
    }

    public void setDocumentID(String documentID)
    {
        this.documentID = documentID;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getSortableTitle()
    {
        return sortableTitle;
    }

    public void setSortableTitle(String sortableTitle)
    {
        this.sortableTitle = sortableTitle;
    }

    public String getAuthor()
    {
        return author;
    }

    public void setAuthor(String author)
    {
        this.author = author;
    }

    public String getExpirationDate()
    {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate)
    {
        this.expirationDate = expirationDate;
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public List<String> getIsbnList()
    {
        return isbnList;
    }

    public void setIsbnList(List<String> isbnList)
    {
        this.isbnList = isbnList;
    }

    public boolean isRemovable()
    {
        return removable;
    }

    public void setRemovable(boolean removable)
    {
        this.removable = removable;
    }

    public int getBibType()
    {
        return bibType;
    }

    public void setBibType(int bibType)
    {
        this.bibType = bibType;
    }

    public Long getBibSubTypeID()
    {
        return bibSubTypeID;
    }

    public void setBibSubTypeID(Long bibSubTypeID)
    {
        this.bibSubTypeID = bibSubTypeID;
    }
}
