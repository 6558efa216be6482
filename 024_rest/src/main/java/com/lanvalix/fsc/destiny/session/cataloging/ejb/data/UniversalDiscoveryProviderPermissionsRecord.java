package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.io.Serializable;

/**
 * What the user may do with one title.
 */
public class UniversalDiscoveryProviderPermissionsRecord implements Serializable
{
    private static final long serialVersionUID = 1L;

    private boolean canHold;
    private boolean canRemoveHold;
    private boolean canOpen;
    private String documentID;

    public UniversalDiscoveryProviderPermissionsRecord()
    {
    }

    public UniversalDiscoveryProviderPermissionsRecord(boolean canHold, boolean canRemoveHold, boolean canOpen, String documentID)
    {
        this.canHold = canHold;
        this.canRemoveHold = canRemoveHold;
        this.canOpen = canOpen;
        this.documentID = documentID;
    }

    public boolean isCanHold()
    {
        return canHold;
    }

    public void setCanHold(boolean canHold)
    {
        this.canHold = canHold;
    }

    public boolean isCanRemoveHold()
    {
        return canRemoveHold;
    }

    public void setCanRemoveHold(boolean canRemoveHold)
    {
        this.canRemoveHold = canRemoveHold;
    }

    public boolean isCanOpen()
    {
        return canOpen;
    }

    public void setCanOpen(boolean canOpen)
    {
        this.canOpen = canOpen;
    }

    public String getDocumentID()
    {
        return documentID;
    }

    public void setDocumentID(String documentID)
    {
        this.documentID = documentID;
    }
}
