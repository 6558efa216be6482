package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.util.List;

/**
 * A title the user has checked out; the due date is normalized (yyyy-MM-dd'T'HH:mm:ssXXX).
 */
public class UniversalDiscoveryBookbagCheckoutRecord extends UniversalDiscoveryBookbagRecord
{
    private static final long serialVersionUID = 1L;

    private String dueDate;
    private String copyID;
    private boolean overdue;
    private boolean renewable;

    public UniversalDiscoveryBookbagCheckoutRecord()
    {
    }

    public UniversalDiscoveryBookbagCheckoutRecord(String documentID, String title, String sortableTitle, String author, String dueDate, String copyID, List<String> isbnList, boolean overdue, boolean renewable, int bibType, Long bibSubTypeID)
    {
        super(documentID, title, sortableTitle, author, isbnList, bibType, bibSubTypeID);
        this.dueDate = dueDate;
        this.copyID = copyID;
        this.overdue = overdue;
        this.renewable = renewable;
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
}
