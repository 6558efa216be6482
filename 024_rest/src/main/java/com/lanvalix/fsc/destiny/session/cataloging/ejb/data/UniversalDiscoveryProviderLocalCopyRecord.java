package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.io.Serializable;
import java.util.List;

/**
 * A copy of a title at the user's own site; status is the Copy status code.
 */
public class UniversalDiscoveryProviderLocalCopyRecord implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String barcode;
    private String callNumber;
    private String fullSiteName;
    private Long status;
    private String location;
    private List<String> copyDescriptionList;

    public UniversalDiscoveryProviderLocalCopyRecord()
    {
    }

    public UniversalDiscoveryProviderLocalCopyRecord(String barcode, String callNumber, String fullSiteName, Long status, String location, List<String> copyDescriptionList)
    {
        this.barcode = barcode;
        this.callNumber = callNumber;
        this.fullSiteName = fullSiteName;
        this.status = status;
        this.location = location;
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

    public String getLocation()
    {
        return location;
    }

    public void setLocation(String location)
    {
        this.location = location;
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
