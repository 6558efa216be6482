/*
 * Describes one user group (its name, owner, members and related ids) for JAXB under a UserGroup
 * root, and sorts groups by name. Members marshal as user elements inside a users wrapper. The
 * Long and list properties marked with a bare XmlElement take their element names from the
 * getters, such as ownerID and ktsId.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="UserGroup")
public class UserGroupVO implements Comparable<UserGroupVO>, Serializable {

    private static final long serialVersionUID = 1L;

    private Long groupID;        
    private String name;
    private SiteUserKeyVO owner;
    private List<UserGroupUserVO> users = new ArrayList<UserGroupUserVO>();
    private Long ownerID; 
    private Long ktsId;
    
    private Long sharedNoteID;
    /**
     * studentIDs has no wrapper annotation, so each id becomes its own studentIDs element directly
     * under the group. The list starts empty, and the setter stores the caller's list as given.
     */
    private List<Long> studentIDs = new ArrayList<Long>();
    private boolean promptForNameChange;
    
    @XmlElementWrapper(name = "users")
    @XmlElement(name = "user")
    public List<UserGroupUserVO> getUsers() {
        return users;
    }
    
    public void setUsers(List<UserGroupUserVO> users) {
        this.users = users;
    }
   
    public Long getGroupID() {
        return groupID;
    }

    public void setGroupID(Long groupID) {
        this.groupID = groupID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SiteUserKeyVO getOwner() {
        return owner;
    }

    public void setOwner(SiteUserKeyVO owner) {
        this.owner = owner;
    }

	/**
	 * Plain String comparison on name, case-sensitive and by character code, so Zeta sorts before
	 * alpha. A null name on either side, or a null argument, throws NullPointerException.
	 */
	@Override
	public int compareTo(UserGroupVO vo) {
		return this.name.compareTo(vo.name);
	}

    
    @XmlElement
    public Long getOwnerID() {
        return ownerID;
    }

    public void setOwnerID(Long ownerID) {
        this.ownerID = ownerID;
    }

    
    @XmlElement
    public Long getKtsId() {
        return ktsId;
    }

    public void setKtsId(Long ktsId) {
        this.ktsId = ktsId;
    }

    @XmlElement
    public Long getSharedNoteID() {
        return sharedNoteID;
    }

    public void setSharedNoteID(Long sharedNoteID) {
        this.sharedNoteID = sharedNoteID;
    }
   
    @XmlElement
    public List<Long> getStudentIDs() {
        return studentIDs;
    }

    public void setStudentIDs(List<Long> studentIDs) {
        this.studentIDs = studentIDs;
    }
    
    @XmlElement
    public boolean isPromptForNameChange() {
        return promptForNameChange;
    }

    public void setPromptForNameChange(boolean promptForNameChange) {
        this.promptForNameChange = promptForNameChange;
    }
    
    
}
