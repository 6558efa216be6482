/*
 * Bundles a list of group users with the filter choices and query metadata that go with it,
 * marshalled under a UserGroupUserCollection root. All three parts are created up front, so a
 * fresh object marshals with an empty filter, an empty list and default metadata rather than
 * missing elements.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/** 
 *  Represents a collection of users.
 */

@StripInvalidXml
@XmlRootElement(name="UserGroupUserCollection")
public class UserGroupUserCollectionVO implements Serializable {
	private static final long serialVersionUID = 1L;

	private UserFilterVO userFilterVO = new UserFilterVO();
	private List<UserGroupUserVO> users = new ArrayList<UserGroupUserVO>();
	private QueryMetadataVO queryMetadata = new QueryMetadataVO();

	@XmlElement(name="userfilter")
	public UserFilterVO getUserFilterVO() {
		return userFilterVO;
	}

	public void setUserFilterVO(UserFilterVO userFilterVO) {
		this.userFilterVO = userFilterVO;
	}

    /**
     * With only a wrapper annotation, each user element takes the property name, so entries appear
     * as users children inside the users wrapper.
     */
    @XmlElementWrapper(name="users")
    public List<UserGroupUserVO> getUsers() {
        return users;
    }
    
    public void setUsers(List<UserGroupUserVO> users) {
        this.users = users;
    }
    
    @XmlElement(name = "metadata")
	public QueryMetadataVO getQueryMetadata() {
		return queryMetadata;
	}

	public void setQueryMetadata(QueryMetadataVO queryMetadata) {
		this.queryMetadata = queryMetadata;
	}
}
