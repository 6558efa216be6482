package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.util.List;

/**
 * A title the user checked out before.
 */
public class UniversalDiscoveryBookbagHistoryRecord extends UniversalDiscoveryBookbagRecord
{
    private static final long serialVersionUID = 1L;

    private String checkedOutDate;

    public UniversalDiscoveryBookbagHistoryRecord()
    {
    }

    public UniversalDiscoveryBookbagHistoryRecord(String documentID, String title, String sortableTitle, String author, String checkedOutDate, List<String> isbnList, int bibType, Long bibSubTypeID)
    {
        super(documentID, title, sortableTitle, author, isbnList, bibType, bibSubTypeID);
        this.checkedOutDate = checkedOutDate;
    }

    public String getCheckedOutDate()
    {
        return checkedOutDate;
    }

    public void setCheckedOutDate(String checkedOutDate)
    {
        this.checkedOutDate = checkedOutDate;
    }
}
