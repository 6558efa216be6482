package com.lanvalix.fsc.destiny.util.webpathsearch;

import java.io.Serializable;

/**
 * What a WebPath Express search asks: the customer, the words or the heading to browse, and the page of hits (the
 * first record counts from 1).
 */
public class WebPathSearchParams implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String customerNumber;
    private String searchString;
    private String headingNumber;
    private int firstRecord = 1;
    private int recordCount;

    public String getCustomerNumber()
    {
        return customerNumber;
    }

    public void setCustomerNumber(String customerNumber)
    {
        this.customerNumber = customerNumber;
    }

    public String getSearchString()
    {
        return searchString;
    }

    public void setSearchString(String searchString)
    {
        this.searchString = searchString;
    }

    public String getHeadingNumber()
    {
        return headingNumber;
    }

    public void setHeadingNumber(String headingNumber)
    {
        this.headingNumber = headingNumber;
    }

    public int getFirstRecord()
    {
        return firstRecord;
    }

    public void setFirstRecord(int firstRecord)
    {
        this.firstRecord = firstRecord;
    }

    public int getRecordCount()
    {
        return recordCount;
    }

    public void setRecordCount(int recordCount)
    {
        this.recordCount = recordCount;
    }
}
