/*
 * Records whether a member is subscribed to a collection, along with the URL parameters attached
 * to that subscription; a fresh VO is unsubscribed. Equals and hashCode use all four fields, so
 * two subscriptions that differ only in one URL parameter or in the flag are distinct. The URL
 * parameters marshal as urlParameter elements inside an urlParameters wrapper.
 */
package com.lanvalix.fsc.dcpi.api.data;

import com.lanvalix.fsc.ws.servlet.TestInterface;
import com.lanvalix.fsc.ws.servlet.impl.InputType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@TestInterface(name="MemberCollectionSubscription", populatedByMethod="checkSubscription")
public class MemberCollectionSubscriptionClientVO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String memberGUID;
    private String memberCollectionGUID;
    /**
     * Starts as an empty list and only becomes null if the three-argument constructor or the
     * setter stores null.
     */
    private List<UrlParameterClientVO> urlParamList = new ArrayList<UrlParameterClientVO>();
    private boolean subscribed;

    public MemberCollectionSubscriptionClientVO() {
       setSubscribed(false);
    }

    /**
     * Calls this() first so subscribed is false. The list argument is stored by reference, so the
     * caller and this VO share it.
     */
    public MemberCollectionSubscriptionClientVO(String memberGUID, String collectionGUID, List<UrlParameterClientVO> urlParamList) {
       this();
       setMemberGUID(memberGUID);
       setMemberCollectionGUID(collectionGUID);
       setUrlParamList(urlParamList);
    }

    @Override
    public int hashCode() {
       // Uses the 31-multiplier combination, with 1231/1237 matching Boolean.hashCode. A
       // default-constructed VO (both GUIDs null, an empty list with hash 1, unsubscribed) goes
       // 31, then 961, then 29792, then 29792*31+1237 = 924789.
       final int prime = 31;
       int result = 1;
       result = prime * result + ((memberCollectionGUID == null) ? 0 : memberCollectionGUID.hashCode());
       result = prime * result + ((memberGUID == null) ? 0 : memberGUID.hashCode());
       result = prime * result + ((urlParamList == null) ? 0 : urlParamList.hashCode());
       result = prime * result + (subscribed ? 1231 : 1237);
       return result;
    }

    @Override
    public boolean equals(Object obj) {
       if (this == obj)
          return true;
       if (obj == null)
          return false;
       if (getClass() != obj.getClass())
          return false;
       MemberCollectionSubscriptionClientVO other = (MemberCollectionSubscriptionClientVO) obj;
       if (memberCollectionGUID == null) {
          if (other.memberCollectionGUID != null)
             return false;
       } else if (!memberCollectionGUID.equals(other.memberCollectionGUID))
          return false;
       if (memberGUID == null) {
          if (other.memberGUID != null)
             return false;
       } else if (!memberGUID.equals(other.memberGUID))
          return false;
       // A null list matches only another null list.
       if (urlParamList == null){
          if (other.urlParamList != null)
             return false;
       } else {
          // A non-null list never matches a null one, and an empty list never matches a non-empty
          // one. Otherwise List.equals compares elements pairwise in order, so the same parameters
          // in a different order are unequal.
          if (other.urlParamList == null || (!urlParamList.isEmpty() && other.urlParamList.isEmpty()) 
                || (urlParamList.isEmpty() && !other.urlParamList.isEmpty())) {
             return false;
          }
          if (!urlParamList.equals(other.urlParamList)) // deep list comparison
             return false;
       }
       if (subscribed != other.subscribed)
          return false;
       return true;
    }

    public String getMemberGUID() {
        return memberGUID;
    }

    public void setMemberGUID(String memberGUID) {
        this.memberGUID = memberGUID;
    }

    public String getMemberCollectionGUID() {
        return memberCollectionGUID;
    }

    public void setMemberCollectionGUID(String memberCollectionGUID) {
        this.memberCollectionGUID = memberCollectionGUID;
    }

    @XmlElement(name="urlParameter")
    @XmlElementWrapper(name="urlParameters")
    public void setUrlParamList(List<UrlParameterClientVO> urlParamList) {
        this.urlParamList = urlParamList;
    }
    
    public List<UrlParameterClientVO> getUrlParamList() {
        return urlParamList;
    }
    
    public boolean isSubscribed() {
       return subscribed;
    }

    @TestInterface(name="Subscribed", inputType=InputType.CHECKBOX)
    public void setSubscribed(boolean subscribed) {
       this.subscribed = subscribed;
    }
}
