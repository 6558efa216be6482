package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.util.List;

/**
 * The titles the user checked out before, latest first.
 */
public class UniversalDiscoveryBookbagHistoryVO extends UniversalDiscoveryBaseVO
{
    private static final long serialVersionUID = 1L;

    private List<UniversalDiscoveryBookbagHistoryRecord> bookbagHistoryRecordList;

    public UniversalDiscoveryBookbagHistoryVO()
    {
    }

    public List<UniversalDiscoveryBookbagHistoryRecord> getBookbagHistoryRecordList()
    {
        return bookbagHistoryRecordList;
    }

    public void setBookbagHistoryRecordList(List<UniversalDiscoveryBookbagHistoryRecord> bookbagHistoryRecordList)
    {
        this.bookbagHistoryRecordList = bookbagHistoryRecordList;
    }
}
