package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.io.Serializable;

/**
 * A patron of a site as DAP's roster lists it: the patron's GUID and the checksum of the data DAP syncs.
 */
public class DapApiRosterEntryVO implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String patronGuid;
    private String checksum;

    public DapApiRosterEntryVO()
    {
    }

    public DapApiRosterEntryVO(String patronGuid, String checksum)
    {
        this.patronGuid = patronGuid;
        this.checksum = checksum;
    }

    public String getPatronGuid()
    {
        return patronGuid;
    }

    public void setPatronGuid(String patronGuid)
    {
        this.patronGuid = patronGuid;
    }

    public String getChecksum()
    {
        return checksum;
    }

    public void setChecksum(String checksum)
    {
        this.checksum = checksum;
    }
}
