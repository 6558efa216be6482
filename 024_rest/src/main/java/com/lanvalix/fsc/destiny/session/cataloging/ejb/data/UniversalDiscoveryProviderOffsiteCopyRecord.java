package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.io.Serializable;
import java.util.List;

/**
 * A copy of a title at another site of the district; status is the Copy status code.
 */
public class UniversalDiscoveryProviderOffsiteCopyRecord implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String barcode;
    private String callNumber;
    private String fullSiteName;
    private Long status;
    private List<String> copyDescriptionList;

    public UniversalDiscoveryProviderOffsiteCopyRecord()
    {
    }

    public UniversalDiscoveryProviderOffsiteCopyRecord(String barcode, String callNumber, String fullSiteName, Long status, List<String> copyDescriptionList)
    {
        this.barcode = barcode;
        this.callNumber = callNumber;
        this.fullSiteName = fullSiteName;
        this.status = status;
        this.copyDescriptionList = copyDescriptionList;
    }

    public String getBarcode()
    {
        return barcode;
    }

    public void setBarcode(String barcode)
    {
        this.barcode = barcode;
    }

    public String getCallNumber()
    {
        return callNumber;
    }

    public void setCallNumber(String callNumber)
    {
        this.callNumber = callNumber;
    }

    public String getFullSiteName()
    {
        return fullSiteName;
    }

    public void setFullSiteName(String fullSiteName)
    {
        this.fullSiteName = fullSiteName;
    }

    public Long getStatus()
    {
        return status;
    }

    public void setStatus(Long status)
    {
        this.status = status;
    }

    public List<String> getCopyDescriptionList()
    {
        return copyDescriptionList;
    }

    public void setCopyDescriptionList(List<String> copyDescriptionList)
    {
        this.copyDescriptionList = copyDescriptionList;
    }
}
