package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import com.lanvalix.fsc.common.StringStringLookup;

/**
 * Narrows a search to one language (008/35-37). In a limiter set it holds the values of the hits (code and text); applied, the value chosen.
 */
public class VopacLimiterLanguage extends VopacBaseLibraryLimiter
{
    private static final long serialVersionUID = 1L;

    private final VopacLimiterRange<StringStringLookup> range = new VopacLimiterRange<StringStringLookup>(this);
    private StringStringLookup selected;

    public VopacLimiterLanguage()
    {}

    public VopacLimiterLanguage(StringStringLookup selected)
    {
        this.selected = selected;
    }

    public StringStringLookup getSelected()
    {
        return selected;
    }

    public VopacLimiterRange<StringStringLookup> getLanguageRange()
    {
        return range;
    }

    public int getType()
    {
        return TYPE_LANGUAGE;
    }
}
