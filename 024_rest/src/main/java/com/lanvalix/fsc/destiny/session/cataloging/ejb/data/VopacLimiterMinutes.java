package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.io.Serializable;

/**
 * Narrows a search to the titles that run from a minimum to a maximum of minutes (300 $a of recordings and videos).
 */
public class VopacLimiterMinutes implements Serializable, VopacLimiter
{
    private static final long serialVersionUID = 1L;

    private final Integer minimum;
    private final Integer maximum;
    private final VopacLimiterRange<Integer> range = new VopacLimiterRange<Integer>(this);

    public VopacLimiterMinutes(Integer minimum, Integer maximum)
    {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public Integer getMinimum()
    {
        return minimum;
    }

    public Integer getMaximum()
    {
        return maximum;
    }

    public VopacLimiterRange<Integer> getRange()
    {
        return range;
    }

    public int getType()
    {
        return TYPE_MINUTES;
    }
}
