/*
 * Models one page as an index attribute plus an ordered list of OrcTextBlockVO entries, each
 * written as a textblock child.
 */
package com.lanvalix.fsc.evault.client.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="page")
public class OrcPageVO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Integer, so a page without an index attribute reads back as null, not 0.
     */
    private Integer index;
    private List<OrcTextBlockVO> textBlocks;

    /**
     * Creates the list up front so blocks can be added through getTextBlocks without a null check;
     * only setTextBlocks(null) makes it null.
     */
    public OrcPageVO() {
        textBlocks = new ArrayList<OrcTextBlockVO>();
    }

    @XmlAttribute(name="index")
    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    @XmlElement(name="textblock")
    public List<OrcTextBlockVO> getTextBlocks() {
        return textBlocks;
    }

    public void setTextBlocks(List<OrcTextBlockVO> textBlocks) {
        this.textBlocks = textBlocks;
    }




}
