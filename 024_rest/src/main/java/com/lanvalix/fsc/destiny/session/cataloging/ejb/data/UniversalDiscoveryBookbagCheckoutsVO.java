package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.util.List;

/**
 * The titles the user has checked out.
 */
public class UniversalDiscoveryBookbagCheckoutsVO extends UniversalDiscoveryBaseVO
{
    private static final long serialVersionUID = 1L;

    private List<UniversalDiscoveryBookbagCheckoutRecord> bookbagCheckoutRecordList;

    public UniversalDiscoveryBookbagCheckoutsVO()
    {
    }

    public List<UniversalDiscoveryBookbagCheckoutRecord> getBookbagCheckoutRecordList()
    {
        return bookbagCheckoutRecordList;
    }

    public void setBookbagCheckoutRecordList(List<UniversalDiscoveryBookbagCheckoutRecord> bookbagCheckoutRecordList)
    {
        this.bookbagCheckoutRecordList = bookbagCheckoutRecordList;
    }
}
