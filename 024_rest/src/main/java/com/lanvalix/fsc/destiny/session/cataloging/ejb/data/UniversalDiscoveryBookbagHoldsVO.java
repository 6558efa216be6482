package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.util.List;

/**
 * The holds of the user.
 */
public class UniversalDiscoveryBookbagHoldsVO extends UniversalDiscoveryBaseVO
{
    private static final long serialVersionUID = 1L;

    private List<UniversalDiscoveryBookbagHoldRecord> bookbagHoldRecordList;

    public UniversalDiscoveryBookbagHoldsVO()
    {
    }

    public List<UniversalDiscoveryBookbagHoldRecord> getBookbagHoldRecordList()
    {
        return bookbagHoldRecordList;
    }

    public void setBookbagHoldRecordList(List<UniversalDiscoveryBookbagHoldRecord> bookbagHoldRecordList)
    {
        this.bookbagHoldRecordList = bookbagHoldRecordList;
    }
}
