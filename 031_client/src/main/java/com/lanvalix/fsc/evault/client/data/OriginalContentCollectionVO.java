/*
 * Wraps OriginalContentVO entries in an originalContents element, each written as an
 * originalContent child.
 */
package com.lanvalix.fsc.evault.client.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="originalContents")
public class OriginalContentCollectionVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<OriginalContentVO> vos = new ArrayList<OriginalContentVO>();

    public OriginalContentCollectionVO() {}
    /**
     * Copies the entries into this object's own list, so later changes to the argument do not
     * reach it; a null argument throws NullPointerException.
     */
    public OriginalContentCollectionVO(Collection<OriginalContentVO> vos) {
        this.vos.addAll(vos);
    }

    /**
     * With no setter, JAXB unmarshals by adding to the list this getter returns.
     */
    @XmlElement(name="originalContent")
    public List<OriginalContentVO> getVos() {
        return vos;
    }

}
