package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

/**
 * Narrows a search to one subject heading (6XX). In a limiter set it holds the headings of the hits; applied, the heading chosen.
 */
public class VopacLimiterSubject extends VopacBaseLibraryLimiter
{
    private static final long serialVersionUID = 1L;

    private final VopacLimiterRange<VopacLimiterSubjectValue> range = new VopacLimiterRange<VopacLimiterSubjectValue>(this);
    private Long selectedHeadingID;
    private String selectedDescription;

    public VopacLimiterSubject()
    {}

    public VopacLimiterSubject(Long headingID, String description, VopacSearchState state)
    {
        this.selectedHeadingID = headingID;
        this.selectedDescription = description;
    }

    public Long getSelectedHeadingID()
    {
        return selectedHeadingID;
    }

    public String getSelectedDescription()
    {
        return selectedDescription;
    }

    public VopacLimiterRange<VopacLimiterSubjectValue> getSubjectRange()
    {
        return range;
    }

    public int getType()
    {
        return TYPE_SUBJECT;
    }
}
