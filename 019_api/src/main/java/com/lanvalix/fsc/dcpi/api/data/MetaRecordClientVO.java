/*
 * Represents one metadata record: its GUID, owning member GUID, tags, the GUIDs of collections it
 * belongs to and an optional relevance score. Tags and collection GUIDs start as empty lists that
 * grow through addTag and addToCollection or are replaced wholesale by the setters. Equality and
 * hash cover GUID, owner, tags and collection GUIDs but not relevance, so the same record scored
 * differently in two results compares equal. It is marshalled under a record root element, with
 * tags and collection GUIDs each in their own wrapper.
 */
package com.lanvalix.fsc.dcpi.api.data;

import com.lanvalix.fsc.ws.servlet.TestInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="record")
@TestInterface(name="MetaRecord", populatedByMethod={"createMetaRecord","updateSubscriberTagsForMetaRecord","updateMetaRecord"},
      populatedByMethodToUse={"retrieveMetaRecord","retrieveSubscriberTagsForRecord","retrieveMetaRecord"})
public class MetaRecordClientVO implements Serializable {
    private static final long serialVersionUID = 1L;   

    private String GUID;
    private String ownerMemberGUID;
    private List<TagClientVO> tags = new ArrayList<TagClientVO>();
    private List<String> collectionGUIDS = new ArrayList<String>();
    // Boxed, so it stays null until setRelevance is called.
    private Float relevance;

    public MetaRecordClientVO() {
       
    }
    // Leaves owner and relevance null. The lists still start empty, because field initializers run
    // before this body.
    public MetaRecordClientVO(String GUID) {
       this.GUID = GUID;
    }

    
    public String getGUID() {
        return GUID;
    }
    public void setGUID(String GUID) {
        this.GUID = GUID;
    }
    public String getOwnerMemberGUID() {
        return ownerMemberGUID;
    }
    public void setOwnerMemberGUID(String memberGUID) {
        this.ownerMemberGUID = memberGUID;
    }
    
    // Appends without checking for duplicates, so a tag added twice appears twice and counts in
    // equals.
    public void addTag(TagClientVO tag) {
       tags.add(tag);
    }
    
    public void addToCollection(String collectionGUID) {
       collectionGUIDS.add(collectionGUID);
    }
    
    @XmlElement(name="tag")
    @XmlElementWrapper(name="tags")
    public void setTags(List<TagClientVO> tags) {
       this.tags = tags;
    }
    
    public List<TagClientVO> getTags() {
       return tags;
    }
    
    public List<String> getCollectionGUIDS() {
       return collectionGUIDS;
    }
    public Float getRelevance() {
        return relevance;
    }
    public void setRelevance(Float relevance) {
        this.relevance = relevance;
    }
    
    // Each collection GUID is written as a GUID element inside a collectionGUIDs wrapper.
    @XmlElement(name="GUID")
    @XmlElementWrapper(name="collectionGUIDs")
    public void setCollectionGUIDS(List<String> collectionGUIDS) {
       this.collectionGUIDS = collectionGUIDS;
    }
    
    @Override
    public int hashCode() {
       final int prime = 31;
       int result = 1;
       result = prime * result + ((GUID == null) ? 0 : GUID.hashCode());
       result = prime * result + ((collectionGUIDS == null) ? 0 : collectionGUIDS.hashCode());
       result = prime * result + ((ownerMemberGUID == null) ? 0 : ownerMemberGUID.hashCode());
       result = prime * result + ((tags == null) ? 0 : tags.hashCode());
       return result;
    }
    // Lists are compared in order, so the same tags added in a different order make two records
    // unequal.
    @Override
    public boolean equals(Object obj) {
       if (this == obj)
          return true;
       if (obj == null)
          return false;
       if (getClass() != obj.getClass())
          return false;
       MetaRecordClientVO other = (MetaRecordClientVO) obj;
       if (GUID == null) {
          if (other.GUID != null)
             return false;
       } else if (!GUID.equals(other.GUID))
          return false;
       if (collectionGUIDS == null) {
          if (other.collectionGUIDS != null)
             return false;
       } else if (!collectionGUIDS.equals(other.collectionGUIDS))
          return false;
       if (ownerMemberGUID == null) {
          if (other.ownerMemberGUID != null)
             return false;
       } else if (!ownerMemberGUID.equals(other.ownerMemberGUID))
          return false;
       if (tags == null) {
          if (other.tags != null)
             return false;
       } else if (!tags.equals(other.tags))
          return false;
       return true;
    }
    
    // Passes the current tag list, which may be null after setTags(null), to
    // TagClientVO.findTagsByName and returns that method's result.
    public List<TagClientVO> getTagClientVOsMatching(String tagName){
       return TagClientVO.findTagsByName(getTags(), tagName);
    }
}
