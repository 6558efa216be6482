/*
 * Reports counts of bibs and copies added and removed plus error messages, bound to an XML root
 * named ScauResult with one element per getter.
 */
package com.lanvalix.fsc.discovery.web.api.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "ScauResult")
public class ScauResult implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * The counters start at 0, so an unset count reads as zero rather than missing.
     */
    private long bibsAdded;
    private long copiesAdded;
    private long bibsRemoved;
    private long copiesRemoved;
    /**
     * Starts empty so callers can add errors without a null check; setErrors can still replace it
     * with null.
     */
    private List<String> errors = new ArrayList<String>();

    public ScauResult() {
    }

    /**
     * Element names are set on the getters, so JAXB reads the values through these accessors.
     */
    @XmlElement(name = "bibsAdded")
    public long getBibsAdded() {
        return bibsAdded;
    }

    public void setBibsAdded(long bibsAdded) {
        this.bibsAdded = bibsAdded;
    }

    @XmlElement(name = "copiesAdded")
    public long getCopiesAdded() {
        return copiesAdded;
    }

    public void setCopiesAdded(long copiesAdded) {
        this.copiesAdded = copiesAdded;
    }

    @XmlElement(name = "bibsRemoved")
    public long getBibsRemoved() {
        return bibsRemoved;
    }

    public void setBibsRemoved(long bibsRemoved) {
        this.bibsRemoved = bibsRemoved;
    }

    @XmlElement(name = "copiesRemoved")
    public long getCopiesRemoved() {
        return copiesRemoved;
    }

    public void setCopiesRemoved(long copiesRemoved) {
        this.copiesRemoved = copiesRemoved;
    }

    @XmlElement(name = "errors")
    public List<String> getErrors() {
        return errors;
    }

    public void setErrors(List<String> errors) {
        this.errors = errors;
    }
}
