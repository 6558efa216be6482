/*
 * Wraps a list of book ids for Java serialization and for JAXB XML, with one bookId element per id
 * under the root element bookIds.
 */
package com.lanvalix.fsc.evault.client.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "bookIds")
public class BookIdCollectionVO implements Serializable {
    private static final long serialVersionUID = 1L;
    private ArrayList<Long> ids = new ArrayList<Long>();
    
    public BookIdCollectionVO() {
    }

    /**
     * Copies the given ids into the internal list; a null collection makes addAll throw
     * NullPointerException.
     */
    public BookIdCollectionVO(Collection<Long> ids) {
        this.ids.addAll(ids);
    }
    
    public void add(Long id) {
        ids.add(id);
    }

    /**
     * Returns the internal list, not a copy, and there is no setter.
     */
    @XmlElement(name = "bookId")
    public List<Long> getIds() {
        return ids;
    }

}
