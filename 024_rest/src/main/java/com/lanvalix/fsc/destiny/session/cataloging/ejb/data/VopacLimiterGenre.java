package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

/**
 * Narrows a search to one genre heading (655). In a limiter set it holds the headings of the hits; applied, the heading chosen.
 * It works as the subject limiter does, on the genre headings.
 */
public class VopacLimiterGenre extends VopacLimiterSubject
{
    private static final long serialVersionUID = 1L;

    public VopacLimiterGenre()
    {}

    public VopacLimiterGenre(Long headingID, String description, VopacSearchState state)
    {
        super(headingID, description, state);
    }

    @Override
    public int getType()
    {
        return TYPE_GENRE;
    }
}
