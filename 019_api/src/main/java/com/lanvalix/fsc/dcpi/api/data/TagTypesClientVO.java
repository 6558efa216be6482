/*
 * Wraps a collection of TagTypeClientVO entries for JAXB, under a tagTypeList root with each entry
 * written as a tagTypes element; equality and hashing delegate to that collection.
 */
package com.lanvalix.fsc.dcpi.api.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "tagTypeList")
public class TagTypesClientVO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Starts as an empty list; the constructor and setter store the caller's collection reference
     * itself, null included.
     */
    private Collection<TagTypeClientVO> tagTypeList = new ArrayList<TagTypeClientVO>();

    public TagTypesClientVO() {

    }

    public TagTypesClientVO(Collection<TagTypeClientVO> tagTypeList) {
        this.tagTypeList = tagTypeList;
    }

    @XmlElement(name = "tagTypes")
    public Collection<TagTypeClientVO> getTagTypeList() {
        return tagTypeList;
    }

    public void setTagTypeList(Collection<TagTypeClientVO> tagTypeList) {
        this.tagTypeList = tagTypeList;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null list hashes to 31 * 1 + 0 = 31, which matches the null branch in equals.
        result = prime * result + ((tagTypeList == null) ? 0 : tagTypeList.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // Uses getClass rather than instanceof, so an instance of a subclass never equals an
        // instance of this class.
        if (getClass() != obj.getClass()) return false;
        TagTypesClientVO other = (TagTypesClientVO) obj;
        if (tagTypeList == null) {
            if (other.tagTypeList != null) return false;
        } else if (!tagTypeList.equals(other.tagTypeList)) return false;
        return true;
    }
}
