package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

/**
 * A limiter of the library catalog. In a search's limiter set it is ready to display once its values have been gathered
 * from the hits.
 */
public abstract class VopacBaseLibraryLimiter implements VopacLimiter
{
    private static final long serialVersionUID = 1L;

    private boolean readyToDisplay;

    public boolean isReadyToDisplay()
    {
        return readyToDisplay;
    }

    public void setReadyToDisplay(boolean readyToDisplay)
    {
        this.readyToDisplay = readyToDisplay;
    }
}
