package com.lanvalix.fsc.destiny.session.circulation.ejb;

import com.lanvalix.fsc.common.MessageHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.HoldSpecs;

/**
 * The state of a patron's hold: ready once a copy has been set aside for it, pending before.
 */
public class HoldFacadeSpecs
{
    private HoldFacadeSpecs()
    {
    }

    /**
     * @param holdID the hold
     * @param copyID the copy set aside for it, null while none is
     * @return {@link HoldSpecs#HOLD_STATUS_READY} or {@link HoldSpecs#HOLD_STATUS_NOT_READY}; null
     *         for no hold
     */
    public static Integer getHoldState(Long holdID, Long copyID)
    {
        if (holdID == null) {
            return null;
        }
        return Integer.valueOf((int) ((copyID != null) ? HoldSpecs.HOLD_STATUS_READY : HoldSpecs.HOLD_STATUS_NOT_READY));
    }

    /** @return the hold's state as the patron reads it */
    public static String getDisplayableStatus(Long copyID)
    {
        return MessageHelper.formatMessage((copyID != null) ? "HoldFacadeSpecs_Ready" : "HoldFacadeSpecs_Pending");
    }
}
