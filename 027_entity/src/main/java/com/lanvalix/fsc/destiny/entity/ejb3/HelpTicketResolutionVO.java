/*
 * Abstract value object for a help ticket resolution, keyed through EntityVO by its resolution ID.
 * getInstance delegates to HelpTicketResolution.getBlankVO, and subclasses implement initialize,
 * merge and the accessors.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

public abstract class HelpTicketResolutionVO implements EntityVO, Serializable {

    public static HelpTicketResolutionVO getInstance() {
        return HelpTicketResolution.getBlankVO();
    }
    
    public abstract void initialize(HelpTicketResolution entity);
    
    public abstract void merge(HelpTicketResolution entity);

    @Override
    public Serializable getPK() {
        // Returns the Long resolution ID as the EntityVO primary key.
        return getHelpTicketResolutionID();
    }

    public abstract Long getHelpTicketResolutionID();
    public abstract void setHelpTicketResolutionID(Long helpTicketResolutionID);
    public abstract String getName();
    public abstract void setName(String name);
    public abstract String getNameSortKey();
    public abstract void setNameSortKey(String nameSortKey);
}
