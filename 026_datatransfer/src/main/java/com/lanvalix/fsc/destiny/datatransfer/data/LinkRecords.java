package com.lanvalix.fsc.destiny.datatransfer.data;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Bean class to serve as a marshal (to xml) class when user requests are made for a series of
 * RefIds:ObjectType associations whose SifIds can be taken down to inventoryId mappings and
 * passed out in XML format.
 */
@XmlRootElement
public class LinkRecords extends DataRecordBase {

    /**
     * Starts empty rather than null so addLinkRecord works right away. After setList(null), the
     * next addLinkRecord throws NullPointerException.
     */
    private List<LinkRecord> list = new ArrayList<LinkRecord>();

    /**
     * The list is wrapped in a LinkRecords element inside the root, which JAXB names linkRecords
     * after the class.
     */
    @XmlElementWrapper(name = "LinkRecords")
    @XmlElement(name = "LinkRecord")
    public List<LinkRecord> getList() {
        return list;
    }

    public void addLinkRecord(LinkRecord linkRecord) {
        list.add(linkRecord);
    }

    public void setList(List<LinkRecord> list) {
        this.list = list;
    }
}
