package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import com.lanvalix.fsc.destiny.util.lookup.LongStringLookup;

/**
 * Narrows a search to one material format: a bib type (1 to 17) or another format ID. In a limiter set it holds the
 * formats of the hits; applied, the format chosen.
 */
public class VopacLimiterFormat extends VopacBaseLibraryLimiter
{
    private static final long serialVersionUID = 1L;

    private final VopacLimiterRange<LongStringLookup> range = new VopacLimiterRange<LongStringLookup>(this);
    private String heading;
    private Long selectedFormat;
    private boolean bibType;
    private String description;

    public VopacLimiterFormat(String heading)
    {
        this.heading = heading;
    }

    /** a bib type */
    public VopacLimiterFormat(int bibType, String description)
    {
        this.selectedFormat = Long.valueOf(bibType);
        this.bibType = true;
        this.description = description;
    }

    /** a format that is no bib type */
    public VopacLimiterFormat(Long format, String description)
    {
        this.selectedFormat = format;
        this.description = description;
    }

    public String getHeading()
    {
        return heading;
    }

    public Long getSelectedFormat()
    {
        return selectedFormat;
    }

    public boolean isBibType()
    {
        return bibType;
    }

    public String getDescription()
    {
        return description;
    }

    public VopacLimiterRange<LongStringLookup> getFormatRange()
    {
        return range;
    }

    public int getType()
    {
        return TYPE_FORMAT;
    }
}
