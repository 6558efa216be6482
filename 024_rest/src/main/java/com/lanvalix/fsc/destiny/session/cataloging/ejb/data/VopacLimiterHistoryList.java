package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The narrowings applied to a catalog search, in order.
 */
public class VopacLimiterHistoryList implements Serializable
{
    private static final long serialVersionUID = 1L;

    private List<VopacLimiterHistoryElement> historyElements = new ArrayList<VopacLimiterHistoryElement>();

    public List<VopacLimiterHistoryElement> getHistoryElements()
    {
        return historyElements;
    }
}
