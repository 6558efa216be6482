/*
 * Groups book ids and set ids under one publisher known by a numeric id, a code, or both. It is
 * written as a publisherBooksIds element with the identifiers as attributes and each id as a
 * bookId or setId child. Its equality lets an entry known only by id match an entry known only by
 * code when the codes agree.
 */
package com.lanvalix.fsc.evault.client.data;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="publisherBooksIds")
public class PublisherBookIdsVo implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    public PublisherBookIdsVo() {
        
    }
    /**
     * Adds the ids to this object's own set, so duplicates collapse and the caller's collection is
     * not kept; a null collection throws NullPointerException. This constructor sets only the
     * code, and the next one sets only the id.
     */
    public PublisherBookIdsVo(String publisherCode, Collection<Long> ids) {
        this.publisherCode = publisherCode;
        this.bookIds.addAll(ids);
    }
    
    public PublisherBookIdsVo(Long publisherId, Collection<Long> ids) {
        this.publisherId = publisherId;
        this.bookIds.addAll(ids);
    }
    
    private Long publisherId;
    private String publisherCode;
    
    /**
     * Both sets start empty and are never replaced, so the getters never return null.
     */
    private Set<Long> bookIds = new HashSet<Long>();
    private Set<Long> setIds = new HashSet<Long>();
    
    @XmlElement(name="bookId")
    public Set<Long> getBookIds() {
        return bookIds;
    }
    @XmlAttribute(name="publisherCode")
    public String getPublisherCode() {
        return publisherCode;
    }
    public void setPublisherCode(String publisherCode) {
        this.publisherCode = publisherCode;
    }
    @XmlAttribute(name="publisherId")
    public Long getPublisherId() {
        return publisherId;
    }
    public void setPublisherId(Long publisherId) {
        this.publisherId = publisherId;
    }
    @Override
    public int hashCode() {
        // Equal entries may differ in both publisherId and publisherCode, so all entries share
        // one hash value.
        return 0;
    }
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof PublisherBookIdsVo))
            return false;
        PublisherBookIdsVo that = (PublisherBookIdsVo) obj;
        // The ids decide only when both sides have one; otherwise the codes decide, and two null
        // codes count as equal. For example, id 1 with code x against id 2 with code x is unequal,
        // while id 1 with code x against a null id with code x is equal.
        if (this.publisherId != null && that.publisherId != null) {
            return this.publisherId.equals(that.publisherId);
        }
        return Objects.equals(this.publisherCode, that.publisherCode);
    }
    @XmlElement(name="setId")
    public Set<Long> getSetIds() {
        return setIds;
    }
    /**
     * Adds to the existing set instead of replacing it, so two calls merge both collections.
     */
    public void setSetIds(Collection<Long> setIds) {
        this.setIds.addAll(setIds);
    }
 
    /**
     * Merges the same way as setSetIds; ids already present stay.
     */
    public void setBookIds(Collection<Long> bookIds) {
        this.bookIds.addAll(bookIds);
    }
    
}
