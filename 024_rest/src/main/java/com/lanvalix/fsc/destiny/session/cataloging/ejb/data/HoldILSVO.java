package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import com.lanvalix.fsc.destiny.entity.ejb3.HoldVO;

import java.io.Serializable;

/**
 * A hold handed to the BiblioCommons connector: the hold, its title, its place in the title's
 * queue, and how many holds its patron has and may have.
 */
@SuppressWarnings("serial")
public class HoldILSVO implements Serializable
{
    private final HoldVO holdVO;
    private final String title;
    private final int holdPosition;
    private final int totalHoldsForPatron;
    private final int holdsAllowedForPatron;

    public HoldILSVO(HoldVO holdVO, String title, int holdPosition, int totalHoldsForPatron, int holdsAllowedForPatron)
    {
        this.holdVO = holdVO;
        this.title = title;
        this.holdPosition = holdPosition;
        this.totalHoldsForPatron = totalHoldsForPatron;
        this.holdsAllowedForPatron = holdsAllowedForPatron;
    }

    public HoldVO getHoldVO()
    {
        return holdVO;
    }

    public String getTitle()
    {
        return title;
    }

    public int getHoldPosition()
    {
        return holdPosition;
    }

    public int getTotalHoldsForPatron()
    {
        return totalHoldsForPatron;
    }

    public int getHoldsAllowedForPatron()
    {
        return holdsAllowedForPatron;
    }
}
