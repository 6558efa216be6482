/*
 * One note shared by an owner. It holds the NoteVO, the ktsID it belongs to, the owner, a single
 * target user group and a list of user groups. It is bound under the "SharedNote" root. The single
 * group and the list are separate fields, and setting one never changes the other.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "SharedNote")
public class SharedNoteVO extends BaseVO implements Serializable
{

    private static final long serialVersionUID = 1L;

    private NoteVO note;
    private Long ktsID;
    private UserGroupUserVO owner;
    private SharedNoteUserGroupVO userGroup;
    /**
     * Has no initializer, so it is null until setUserGroups is called. Callers must check it
     * before iterating.
     */
    private List<SharedNoteUserGroupVO> userGroups;

    /**
     * The getter and setter are named after the class rather than the field, but the element is
     * written as "userGroup".
     */
    @XmlElement(name = "userGroup")
    public SharedNoteUserGroupVO getSharedNoteUserGroupVO()
    {
        return userGroup;
    }

    public void setSharedNoteUserGroupVO(SharedNoteUserGroupVO userGroup)
    {
        this.userGroup = userGroup;
    }

    @XmlElementWrapper(name = "userGroups")
    public List<SharedNoteUserGroupVO> getUserGroups()
    {
        return userGroups;
    }

    public void setUserGroups(List<SharedNoteUserGroupVO> userGroups)
    {
        this.userGroups = userGroups;
    }

    @XmlElement(name = "ktsID")
    public Long getKtsID()
    {
        return ktsID;
    }

    public void setKtsID(Long ktsID)
    {
        this.ktsID = ktsID;
    }

    @XmlElement(name = "owner")
    public UserGroupUserVO getOwner()
    {
        return owner;
    }

    public void setOwner(UserGroupUserVO owner)
    {
        this.owner = owner;
    }

    @XmlElement(name = "note")
    public NoteVO getNote()
    {
        return note;
    }

    public void setNote(NoteVO note)
    {
        this.note = note;
    }

}
