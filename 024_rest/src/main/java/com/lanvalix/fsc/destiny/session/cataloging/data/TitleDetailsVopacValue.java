package com.lanvalix.fsc.destiny.session.cataloging.data;

import java.io.Serializable;

/**
 * The details of one title as the catalog (OPAC) shows them at a site: its title and statement of responsibility, its
 * copies at this site ("local") and at the district's other sites ("offsite"), its cover and its e-book shelf links.
 */
public class TitleDetailsVopacValue implements Serializable
{
    private static final long serialVersionUID = 1L;

    /** availability: no copy the patron may see */
    public static final int AVAILABILITY_NONE = 0;
    /** availability: a copy is on the shelf at this site */
    public static final int AVAILABILITY_AVAILABLE = 1;
    /** availability: every copy at this site is out */
    public static final int AVAILABILITY_ALL_OUT = 2;
    /** availability: a copy is on the shelf at another site only */
    public static final int AVAILABILITY_OFFSITE = 3;
    /** availability: an e-book, always there */
    public static final int AVAILABILITY_ONLINE = 5;
    private String mainTitle;
    private String responsibility;
    private String callNumber;
    private boolean temporary;
    private Integer shelfNumber;
    private int availability;
    private long availableLocal;
    private long totalLocal;
    private long availableOffsite;
    private long totalOffsite;
    private long lostLocal;
    private String imageFilename;
    private String multiTitlePeekISBN;
    private boolean shelfBib;
    private Long shelfKtsid;
    private boolean resoldShelfBib;
    private String resoldShelfID;
    private int totalHoldableCopies;

    public String getMainTitle()
    {
        return mainTitle;
    }

    public void setMainTitle(String mainTitle)
    {
        this.mainTitle = mainTitle;
    }

    public String getResponsibility()
    {
        return responsibility;
    }

    public void setResponsibility(String responsibility)
    {
        this.responsibility = responsibility;
    }

    public String getCallNumber()
    {
        return callNumber;
    }

    public void setCallNumber(String callNumber)
    {
        this.callNumber = callNumber;
    }

    public boolean isTemporary()
    {
        return temporary;
    }

    public void setTemporary(boolean temporary)
    {
        this.temporary = temporary;
    }

    public Integer getShelfNumber()
    {
        return shelfNumber;
    }

    public void setShelfNumber(Integer shelfNumber)
    {
        this.shelfNumber = shelfNumber;
    }

    public int getAvailability()
    {
        return availability;
    }

    public void setAvailability(int availability)
    {
        this.availability = availability;
    }

    public long getAvailableLocal()
    {
        return availableLocal;
    }

    public void setAvailableLocal(long availableLocal)
    {
        this.availableLocal = availableLocal;
    }

    public long getTotalLocal()
    {
        return totalLocal;
    }

    public void setTotalLocal(long totalLocal)
    {
        this.totalLocal = totalLocal;
    }

    public long getAvailableOffsite()
    {
        return availableOffsite;
    }

    public void setAvailableOffsite(long availableOffsite)
    {
        this.availableOffsite = availableOffsite;
    }

    public long getTotalOffsite()
    {
        return totalOffsite;
    }

    public void setTotalOffsite(long totalOffsite)
    {
        this.totalOffsite = totalOffsite;
    }

    public long getLostLocal()
    {
        return lostLocal;
    }

    public void setLostLocal(long lostLocal)
    {
        this.lostLocal = lostLocal;
    }

    public String getImageFilename()
    {
        return imageFilename;
    }

    public void setImageFilename(String imageFilename)
    {
        this.imageFilename = imageFilename;
    }

    public String getMultiTitlePeekISBN()
    {
        return multiTitlePeekISBN;
    }

    public void setMultiTitlePeekISBN(String multiTitlePeekISBN)
    {
        this.multiTitlePeekISBN = multiTitlePeekISBN;
    }

    public boolean isShelfBib()
    {
        return shelfBib;
    }

    public void setShelfBib(boolean shelfBib)
    {
        this.shelfBib = shelfBib;
    }

    public Long getShelfKtsid()
    {
        return shelfKtsid;
    }

    public void setShelfKtsid(Long shelfKtsid)
    {
        this.shelfKtsid = shelfKtsid;
    }

    public boolean isResoldShelfBib()
    {
        return resoldShelfBib;
    }

    public void setResoldShelfBib(boolean resoldShelfBib)
    {
        this.resoldShelfBib = resoldShelfBib;
    }

    public String getResoldShelfID()
    {
        return resoldShelfID;
    }

    public void setResoldShelfID(String resoldShelfID)
    {
        this.resoldShelfID = resoldShelfID;
    }

    public int getTotalHoldableCopies()
    {
        return totalHoldableCopies;
    }

    public void setTotalHoldableCopies(int totalHoldableCopies)
    {
        this.totalHoldableCopies = totalHoldableCopies;
    }
}
