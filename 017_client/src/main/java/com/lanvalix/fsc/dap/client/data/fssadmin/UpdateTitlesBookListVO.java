/*
 * Wraps a list of title updates in an updateTitlesList root element for JAXB.
 */
package com.lanvalix.fsc.dap.client.data.fssadmin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * NONE access binds only annotated members, so just updateTitles is written, with each entry as
 * its own updateTitles element and the list returned live.
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name="updateTitlesList")
public class UpdateTitlesBookListVO implements Serializable{
    
    @XmlElement(name="updateTitles")
    List<UpdateTitlesBookVO> updateTitles = new ArrayList<>();

    public List<UpdateTitlesBookVO> getUpdateTitles() {
        return updateTitles;
    }

    public void setUpdateTitles(List<UpdateTitlesBookVO> updateTitles) {
        this.updateTitles = updateTitles;
    }
    

}
