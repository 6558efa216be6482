/*
 * One site's share of a classroom assignment, marshalled by JAXB as ClassroomAssignmentSite. It
 * holds a shelf id, a site name, an activated-copy count and a list of ClassroomAssignmentUserVO
 * entries. ClassroomAssignmentVO keeps these objects in its camSites list.
 */
package com.lanvalix.fsc.dap.client.data;

import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="ClassroomAssignmentSite")
public class ClassroomAssignmentSiteVO implements Serializable {
    private static final long serialVersionUID = 1L;    
    /**
     * These are primitives, so an unset value reads as 0 and is always written to XML, never left
     * out.
     */
    private long shelfId;    
    private String siteName;
    private int numCopiesActivated;
    
    /**
     * Starts out empty and is typed as ArrayList, so the setter accepts only an ArrayList, not any
     * List.
     */
    private ArrayList<ClassroomAssignmentUserVO> camUsers = new ArrayList<ClassroomAssignmentUserVO>();

    @XmlElement
    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    @XmlElement
    public int getNumCopiesActivated() {
        return numCopiesActivated;
    }

    public void setNumCopiesActivated(int numCopiesActivated) {
        this.numCopiesActivated = numCopiesActivated;
    }

    @XmlElement
    public ArrayList<ClassroomAssignmentUserVO> getCamUsers() {
        return camUsers;
    }

    /**
     * Swaps in the caller's list itself. Passing null makes the getter return null.
     */
    public void setCamUsers(ArrayList<ClassroomAssignmentUserVO> camUsers) {
        this.camUsers = camUsers;
    }
    
    @XmlElement
    public long getShelfId() {
        return shelfId;
    }
    
    public void setShelfId(long shelfId) {
        this.shelfId = shelfId;
    }    
}
