/*
 * Is itself a list of BookMetaDataVO entries, bound by JAXB under the root element bookMetaDatas
 * with one bookMetaData element per entry.
 */
package com.lanvalix.fsc.evault.client.data;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "bookMetaDatas")
public class BookMetaDataCollectionVO extends ArrayList<BookMetaDataVO> {
    private static final long serialVersionUID = 1L;

    public BookMetaDataCollectionVO() {
        super();
    }

    /**
     * size only sets the initial capacity, so the list still starts empty.
     */
    public BookMetaDataCollectionVO(int size) {
        super(size);
    }

    public BookMetaDataCollectionVO(List<BookMetaDataVO> metadatas) {
        super(metadatas);
    }

    /**
     * Returns this same object, so any change made through the result changes this collection.
     */
    @XmlElement(name = "bookMetaData")
    public List<BookMetaDataVO> getMetadatas() {
        return this;
    }

}
