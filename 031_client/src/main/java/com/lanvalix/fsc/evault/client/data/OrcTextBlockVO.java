/*
 * Models a text block as tx and ty decimal attributes plus an ordered list of OrcTextSpanVO
 * entries written as span child elements.
 */
package com.lanvalix.fsc.evault.client.data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="textblock")
public class OrcTextBlockVO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * BigDecimal keeps the decimal values of tx and ty exactly as read, without the binary
     * rounding that float or double would bring.
     */
    private BigDecimal tx;
    private BigDecimal ty;

    private List<OrcTextSpanVO> spans;
    /**
     * Starts the span list empty so spans can be added through getSpans at once.
     */
    public OrcTextBlockVO() {
        spans = new ArrayList<OrcTextSpanVO>();
    }

    @XmlAttribute(name="tx")
    public BigDecimal getTx() {
        return tx;
    }

    public void setTx(BigDecimal tx) {
        this.tx = tx;
    }

    @XmlAttribute(name="ty")
    public BigDecimal getTy() {
        return ty;
    }

    public void setTy(BigDecimal ty) {
        this.ty = ty;
    }

    @XmlElement(name="span")
    public List<OrcTextSpanVO> getSpans() {
        return spans;
    }

    public void setSpans(List<OrcTextSpanVO> spans) {
        this.spans = spans;
    }


}
