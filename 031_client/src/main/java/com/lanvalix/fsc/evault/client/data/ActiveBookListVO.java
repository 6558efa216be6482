/*
 * Carries one list of book ids and three lists of publisher names, codes and counts, for Java
 * serialization and for JAXB XML under the root element activeBookListVO. JAXB reads and fills
 * each list through the annotated getter. The code does not tie the lists' lengths or orders to
 * each other.
 */
package com.lanvalix.fsc.evault.client.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "activeBookListVO")
public class ActiveBookListVO implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Each list starts empty, so a getter returns null only after its setter was given null.
     */
    private List<Long> bookIds = new ArrayList<Long>();
    private List<String> publisherNames = new ArrayList<String>();
    private List<String> publisherFhegCodes = new ArrayList<String>();
    private List<Integer> publisherCounts = new ArrayList<Integer>();

    /**
     * Getters return the held list itself, not a copy, so a caller that changes it changes this
     * object.
     */
    @XmlElement(name = "publisherNames")
    public List<String> getPublisherNames() {
        return publisherNames;
    }

    /**
     * Setters keep the given reference without copying it, so later changes by the caller show up
     * here.
     */
    public void setPublisherNames(List<String> publisherNames) {
        this.publisherNames = publisherNames;
    }

    @XmlElement(name = "publisherCounts")
    public List<Integer> getPublisherCounts() {
        return publisherCounts;
    }

    public void setPublisherCounts(List<Integer> publisherCounts) {
        this.publisherCounts = publisherCounts;
    }

    @XmlElement(name = "bookIds")
    public List<Long> getBookIds() {
        return bookIds;
    }

    public void setBookIds(List<Long> bookIds) {
        this.bookIds = bookIds;
    }

    @XmlElement(name = "publisherFhegCodes")
    public List<String> getPublisherFhegCodes() {
        return publisherFhegCodes;
    }

    public void setPublisherFhegCodes(List<String> publisherFhegCodes) {
        this.publisherFhegCodes = publisherFhegCodes;
    }


}
