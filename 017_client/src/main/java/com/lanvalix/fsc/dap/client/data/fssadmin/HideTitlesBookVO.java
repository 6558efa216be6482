/*
 * Describes one title row in the hide titles book list: its shelf title and circ type IDs, whether
 * it is pushed or hidden, and its supplemental info. With no root element it is written as a child
 * element of another document, and access NONE binds only the annotated fields.
 */
package com.lanvalix.fsc.dap.client.data.fssadmin;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.NONE)
public class HideTitlesBookVO implements Serializable {

    /**
     * Boxed types let each value be null, and JAXB then leaves the element out, so a reader must
     * not assume false or 0.
     */
    @XmlElement(name = "isPushed")
    private Boolean isPushed;

    @XmlElement(name = "isHidden")
    private Boolean isHidden;

    @XmlElement(name = "shelfTitleId")
    private Long shelfTitleId;

    @XmlElement(name = "circTypeId")
    private Long circTypeId;

    /**
     * Written as supplementalInfo, not under the field name.
     */
    @XmlElement(name = "supplementalInfo")
    private SupplementalBookInfoVO supplementalBookInfoVo;

    public SupplementalBookInfoVO getSupplementalBookInfoVo() {
        return supplementalBookInfoVo;
    }

    public void setSupplementalBookInfoVo(SupplementalBookInfoVO supplementalBookInfoVo) {
        this.supplementalBookInfoVo = supplementalBookInfoVo;
    }

    public Boolean getIsPushed() {
        return isPushed;
    }

    public void setIsPushed(Boolean isPushed) {
        this.isPushed = isPushed;
    }

    public Boolean getIsHidden() {
        return isHidden;
    }

    public void setIsHidden(Boolean isHidden) {
        this.isHidden = isHidden;
    }

    public Long getShelfTitleId() {
        return shelfTitleId;
    }

    public void setShelfTitleId(Long shelfTitleId) {
        this.shelfTitleId = shelfTitleId;
    }

    public Long getCircTypeId() {
        return circTypeId;
    }

    public void setCircTypeId(Long circTypeId) {
        this.circTypeId = circTypeId;
    }
}
