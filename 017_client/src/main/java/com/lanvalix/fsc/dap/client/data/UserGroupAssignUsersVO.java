/*
 * Builds the set of users to assign to the group given by groupID and carries it as XML, with each
 * member in a user element under a users wrapper. Both add methods put into the same set and
 * return this, so calls can be chained, and getGuids reads the guids back out as a new list.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="UserGroupAssignUsers")
public class UserGroupAssignUsersVO implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long groupID;
	/**
	 * A HashSet, so whether a repeated user is dropped depends on how UserGroupAssignUserVO
	 * defines equals and hashCode. Iteration order, which is also the order getGuids returns, is
	 * not insertion order.
	 */
	private Set<UserGroupAssignUserVO> users = new HashSet<UserGroupAssignUserVO>();

	
	public UserGroupAssignUsersVO add(UserGroupAssignUserVO vo) {
		this.users.add(vo);
		return this;
	}
	
	
	public UserGroupAssignUsersVO add (String guid, String firstName, String lastName) {
		this.users.add(new UserGroupAssignUserVO(guid, firstName, lastName));
		return this;
	}
	
	
	
	public List<String>getGuids() {
        List<String> result = new ArrayList<String>();
        for (UserGroupAssignUserVO user : this.users) {
            result.add(user.getGuid());
            
        }
        return result;
    }
	
	@XmlElementWrapper(name = "users")
	@XmlElement(name = "user")
	public Set<UserGroupAssignUserVO> getUsers() {
		return users;
	}

	public void setUsers(Set<UserGroupAssignUserVO> users) {
		this.users = users;
	}

    public Long getGroupID() {
        return groupID;
    }

    public void setGroupID(Long groupID) {
        this.groupID = groupID;
    }
	
}
