package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.util.List;

/**
 * A hold of the user; status 2 pending, 3 or 4 ready.
 */
public class UniversalDiscoveryBookbagHoldRecord extends UniversalDiscoveryBookbagRecord
{
    private static final long serialVersionUID = 1L;

    private String expirationDate;
    private int status;
    private boolean removable;

    public UniversalDiscoveryBookbagHoldRecord()
    {
    }

    public UniversalDiscoveryBookbagHoldRecord(String documentID, String title, String sortableTitle, String author, String expirationDate, int status, List<String> isbnList, boolean removable, int bibType, Long bibSubTypeID)
    {
        super(documentID, title, sortableTitle, author, isbnList, bibType, bibSubTypeID);
        this.expirationDate = expirationDate;
        this.status = status;
        this.removable = removable;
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

    public boolean isRemovable()
    {
        return removable;
    }

    public void setRemovable(boolean removable)
    {
        this.removable = removable;
    }
}
