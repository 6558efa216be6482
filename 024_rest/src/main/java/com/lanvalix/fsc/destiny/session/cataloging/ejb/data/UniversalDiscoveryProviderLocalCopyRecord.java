package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.util.List;

/**
 * A copy of a title at the user's own site; status is the Copy status code. Beside what a copy at
 * another site shows, it tells the copy's location.
 */
public class UniversalDiscoveryProviderLocalCopyRecord extends UniversalDiscoveryProviderOffsiteCopyRecord
{
    private static final long serialVersionUID = 1L;

    private String location;

    public UniversalDiscoveryProviderLocalCopyRecord()
    {
    }

    public UniversalDiscoveryProviderLocalCopyRecord(String barcode, String callNumber, String fullSiteName, Long status, String location, List<String> copyDescriptionList)
    {
        super(barcode, callNumber, fullSiteName, status, copyDescriptionList);
        this.location = location;
    }

    public String getLocation()
    {
        return location;
    }

    public void setLocation(String location)
    {
        this.location = location;
    }
}
