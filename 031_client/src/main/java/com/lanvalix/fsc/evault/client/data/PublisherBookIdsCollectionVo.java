/*
 * Wraps PublisherBookIdsVo entries in a publisherBooksIdsCollection element, each written as a
 * publisher child.
 */
package com.lanvalix.fsc.evault.client.data;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="publisherBooksIdsCollection")
public class PublisherBookIdsCollectionVo implements Serializable {

    private static final long serialVersionUID = 1L;

    public PublisherBookIdsCollectionVo() {

    }

    /**
     * A HashSet, so adding an entry that equals one already present keeps the first and drops the
     * new one with its ids. With no setter, JAXB fills this set through the getter.
     */
    private Set<PublisherBookIdsVo> publishers = new HashSet<PublisherBookIdsVo>();

    @XmlElement(name="publisher")
    public Set<PublisherBookIdsVo> getPublishers() {
        return publishers;
    }


}
