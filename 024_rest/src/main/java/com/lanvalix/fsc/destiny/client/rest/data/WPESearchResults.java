/*
 * Holds online resource records for JAXB, written as a titles element of wpeRecord children.
 * titleCount is set on its own, not derived from the collection, so it can differ from the number
 * of records held.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class WPESearchResults {

    private int titleCount;

    Collection<OnlineResourceRecord> wpeRecords = new ArrayList<OnlineResourceRecord>();

    public int getTitleCount() {
        return titleCount;
    }

    public void setTitleCount(int totalTitles) {
        this.titleCount = totalTitles;
    }

    @XmlElementWrapper(name = "titles")
    @XmlElement(name = "wpeRecord")
    public Collection<OnlineResourceRecord> getTitles()
    {
        return wpeRecords;
    }

    public void setTitles(Collection<OnlineResourceRecord> titles)
    {
        this.wpeRecords = titles;
    }

    /**
     * Appends to whichever collection setTitles last put in place.
     */
    public void addWPERecord(OnlineResourceRecord record) {
        wpeRecords.add(record);
    }
}
