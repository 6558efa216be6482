package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.io.Serializable;
import java.util.List;

/**
 * A title the user has checked out; the due date is normalized (yyyy-MM-dd'T'HH:mm:ssZ).
 */
public class UniversalDiscoveryBookbagCheckoutRecord implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String documentID;
    private String title;
    private String sortableTitle;
    private String author;
    private String dueDate;
    private String copyID;
    private List<String> isbnList;
    private boolean overdue;
    private boolean renewable;
    private int bibType;
    private Long bibSubTypeID;

    public UniversalDiscoveryBookbagCheckoutRecord()
    {
    }

    public UniversalDiscoveryBookbagCheckoutRecord(String documentID, String title, String sortableTitle, String author, String dueDate, String copyID, List<String> isbnList, boolean overdue, boolean renewable, int bibType, Long bibSubTypeID)
    {
        this.documentID = documentID;
        this.title = title;
        this.sortableTitle = sortableTitle;
        this.author = author;
        this.dueDate = dueDate;
        this.copyID = copyID;
        this.isbnList = isbnList;
        this.overdue = overdue;
        this.renewable = renewable;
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

    public String getDueDate()
    {
        return dueDate;
    }

    public void setDueDate(String dueDate)
    {
        this.dueDate = dueDate;
    }

    public String getCopyID()
    {
        return copyID;
    }

    public void setCopyID(String copyID)
    {
        this.copyID = copyID;
    }

    public List<String> getIsbnList()
    {
        return isbnList;
    }

    public void setIsbnList(List<String> isbnList)
    {
        this.isbnList = isbnList;
    }

    public boolean isOverdue()
    {
        return overdue;
    }

    public void setOverdue(boolean overdue)
    {
        this.overdue = overdue;
    }

    public boolean isRenewable()
    {
        return renewable;
    }

    public void setRenewable(boolean renewable)
    {
        this.renewable = renewable;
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
