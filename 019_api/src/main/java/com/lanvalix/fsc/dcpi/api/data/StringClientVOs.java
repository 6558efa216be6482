/*
 * Wraps a collection of StringClientVO entries for JAXB, under a stringClients root with one
 * stringClient element per entry. getAsList flattens the entries to plain strings, and equality
 * and hashing delegate to the wrapped collection.
 */
package com.lanvalix.fsc.dcpi.api.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "stringClients")
public class StringClientVOs implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Starts empty, so a default-constructed wrapper can be flattened at once. The constructor and
     * setter store the caller's collection reference itself, and that reference may be null.
     */
    private Collection<StringClientVO> vos = new ArrayList<StringClientVO>();

    public StringClientVOs() {

    }

    public StringClientVOs(Collection<StringClientVO> vos) {
        this.vos = vos;
    }

    @XmlElement(name = "stringClient")
    public Collection<StringClientVO> getVos() {
        return vos;
    }

    public void setVos(Collection<StringClientVO> vos) {
        this.vos = vos;
    }

    /**
     * Collects getString() of each entry in iteration order, keeping duplicates and nulls. If the
     * collection is null, the loop throws NullPointerException.
     */
    public List<String> getAsList() {
        final List<String> result = new ArrayList<String>();

        for (StringClientVO client : vos) {
            result.add(client.getString());
        }

        return result;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((vos == null) ? 0 : vos.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        StringClientVOs other = (StringClientVOs) obj;
        if (vos == null) {
            if (other.vos != null) return false;
        } else if (!vos.equals(other.vos)) return false;
        return true;
    }
}
