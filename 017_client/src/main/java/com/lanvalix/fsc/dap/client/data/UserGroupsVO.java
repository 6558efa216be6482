/*
 * Wraps a list of UserGroupVO entries for JAXB, marshalled as group elements inside a groups
 * wrapper under a UserGroups root. The list starts empty, and the setter accepts only an
 * ArrayList, storing it as given.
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
@XmlRootElement(name="UserGroups")
public class UserGroupsVO implements Serializable {
    private static final long serialVersionUID = 1L; 
     
    private List<UserGroupVO> groups = new ArrayList<UserGroupVO>();
    
   
    @XmlElementWrapper(name = "groups")
    @XmlElement(name = "group")
    public List<UserGroupVO> getGroups() {
        return groups;
    }
    
    public void setGroups(ArrayList<UserGroupVO> groups) {
        this.groups = groups;
    }
 
}
