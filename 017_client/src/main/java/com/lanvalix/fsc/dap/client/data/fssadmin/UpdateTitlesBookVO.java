/*
 * Carries an update for one shelf title, with optional isHidden and circTypeId values, for JAXB.
 */
package com.lanvalix.fsc.dap.client.data.fssadmin;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.NONE)
public class UpdateTitlesBookVO implements Serializable{
    
    @XmlElement(name="shelfTitleId")
    private long shelfTitleId;
    /**
     * The Boolean and Long wrappers can be null, so a request may leave hidden or circTypeId
     * unset; shelfTitleId is a primitive and reads 0 when absent.
     */
    @XmlElement(name="isHidden")
    private Boolean hidden;
    @XmlElement(name="circTypeId")
    private Long circTypeId;

    public long getShelfTitleId() {
        return shelfTitleId;
    }

    public void setShelfTitleId(long shelfTitleId) {
        this.shelfTitleId = shelfTitleId;
    }

    public Boolean isHidden() {
        return hidden;
    }

    public void setHidden(Boolean hidden) {
        this.hidden = hidden;
    }

    public Long getCircTypeId() {
        return circTypeId;
    }

    public void setCircTypeId(Long circTypeId) {
        this.circTypeId = circTypeId;
    }

}
