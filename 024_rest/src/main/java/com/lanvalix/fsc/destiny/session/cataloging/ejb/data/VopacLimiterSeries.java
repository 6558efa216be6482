package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import com.lanvalix.fsc.common.StringStringLookup;

/**
 * Narrows a search to one series (490/440/8XX). In a limiter set it holds the values of the hits (code and text); applied, the value chosen.
 */
public class VopacLimiterSeries extends VopacBaseLibraryLimiter
{
    private static final long serialVersionUID = 1L;

    private final VopacLimiterRange<StringStringLookup> range = new VopacLimiterRange<StringStringLookup>(this);
    private StringStringLookup selected;

    public VopacLimiterSeries()
    {}

    public VopacLimiterSeries(StringStringLookup selected)
    {
        this.selected = selected;
    }

    public StringStringLookup getSelected()
    {
        return selected;
    }

    public VopacLimiterRange<StringStringLookup> getSeriesRange()
    {
        return range;
    }

    public int getType()
    {
        return TYPE_SERIES;
    }
}
