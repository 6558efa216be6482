package com.lanvalix.fsc.dcpi.api.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A member's collection of meta-records: its GUID, owner, name and the URL template its records link through.
 */
@XmlRootElement(name="collection")
public class MemberCollectionClientVO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String GUID;
    private String memberGUID;
    private String name;
    private String urlTemplate;

    public String getGUID() {
        return GUID;
    }
    public void setGUID(String GUID) {
        this.GUID = GUID;
    }
    public String getMemberGUID() {
        return memberGUID;
    }
    public void setMemberGUID(String memberGUID) {
        this.memberGUID = memberGUID;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getUrlTemplate() {
        return urlTemplate;
    }
    public void setUrlTemplate(String urlTemplate) {
        this.urlTemplate = urlTemplate;
    }
}
