package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import com.lanvalix.fsc.destiny.util.lookup.LongStringLookup;

/**
 * Narrows a search to the titles of one award (586). In a limiter set it holds the awards of the hits; applied, the
 * award chosen.
 */
public class VopacLimiterAward extends VopacBaseLibraryLimiter
{
    private static final long serialVersionUID = 1L;

    private final VopacLimiterRange<LongStringLookup> range = new VopacLimiterRange<LongStringLookup>(this);
    private String heading;
    private LongStringLookup selected;

    public VopacLimiterAward(String heading)
    {
        this.heading = heading;
    }

    public VopacLimiterAward(String heading, LongStringLookup selected, VopacSearchState state)
    {
        this.heading = heading;
        this.selected = selected;
    }

    public String getHeading()
    {
        return heading;
    }

    public LongStringLookup getSelected()
    {
        return selected;
    }

    public VopacLimiterRange<LongStringLookup> getAwardsRange()
    {
        return range;
    }

    public int getType()
    {
        return TYPE_AWARD;
    }
}
