/*
 * Wraps an ordered list of TitleRecord entries for JAXB, written as a titles element with one
 * titleRecord child each. addTitleRecord appends to the current list, including a list swapped in
 * through setTitles.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TopTenResults {

    private List<TitleRecord> titleRecords = new ArrayList<TitleRecord>();

    @XmlElementWrapper(name = "titles")
    @XmlElement(name = "titleRecord")
    public List<TitleRecord> getTitles()
    {
        return titleRecords;
    }

    public void setTitles(List<TitleRecord> titles)
    {
        this.titleRecords = titles;
    }

    public void addTitleRecord(TitleRecord record) {
        titleRecords.add(record);
    }

}
