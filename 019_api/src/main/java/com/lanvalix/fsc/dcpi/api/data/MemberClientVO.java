package com.lanvalix.fsc.dcpi.api.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A member of the index (a library or content provider), by GUID and name.
 */
@XmlRootElement(name="member")
public class MemberClientVO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String GUID;
    private String name;

    public String getGUID() {
        return GUID;
    }
    public void setGUID(String GUID) {
        this.GUID = GUID;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
}
