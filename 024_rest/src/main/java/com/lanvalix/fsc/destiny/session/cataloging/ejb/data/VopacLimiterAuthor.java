package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import com.lanvalix.fsc.common.StringStringLookup;

/**
 * Narrows a search to one author (main entry). In a limiter set it holds the values of the hits (code and text); applied, the value chosen.
 */
public class VopacLimiterAuthor extends VopacBaseLibraryLimiter
{
    private static final long serialVersionUID = 1L;

    private final VopacLimiterRange<StringStringLookup> range = new VopacLimiterRange<StringStringLookup>(this);
    private StringStringLookup selected;

    public VopacLimiterAuthor()
    {}

    public VopacLimiterAuthor(StringStringLookup selected)
    {
        this.selected = selected;
    }

    public StringStringLookup getSelected()
    {
        return selected;
    }

    public VopacLimiterRange<StringStringLookup> getAuthorRange()
    {
        return range;
    }

    public int getType()
    {
        return TYPE_AUTHOR;
    }
}
