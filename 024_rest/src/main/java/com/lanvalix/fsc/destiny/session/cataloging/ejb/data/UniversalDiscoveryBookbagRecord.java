package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.io.Serializable;
import java.util.List;

/**
 * A title in the user's bookbag (a checkout, a hold, or one checked out before): what the provider API
 * shows of the title.
 */
public abstract class UniversalDiscoveryBookbagRecord implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String documentID;
    private String title;
    private String sortableTitle;
    private String author;
    private List<String> isbnList;
    private int bibType;
    private Long bibSubTypeID;

    protected UniversalDiscoveryBookbagRecord()
    {
    }

    protected UniversalDiscoveryBookbagRecord(String documentID, String title, String sortableTitle, String author, List<String> isbnList,
                                              int bibType, Long bibSubTypeID)
    {
        this.documentID = documentID;
        this.title = title;
        this.sortableTitle = sortableTitle;
        this.author = author;
        this.isbnList = isbnList;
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

    public List<String> getIsbnList()
    {
        return isbnList;
    }

    public void setIsbnList(List<String> isbnList)
    {
        this.isbnList = isbnList;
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
