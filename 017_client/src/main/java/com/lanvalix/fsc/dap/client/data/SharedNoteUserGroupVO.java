/*
 * A named user group that shared notes go to. It holds an owner key, the member list and four
 * sharing flags, and is bound under the "SharedNoteUserGroup" root. The flags are primitive
 * booleans with no initializer, so each defaults to false. The member list starts empty, and on
 * output it is wrapped in "sharedNoteUsers" with one "sharedNoteUser" element per member. Identity
 * and other shared fields come from BaseVO.
 */
package com.lanvalix.fsc.dap.client.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "SharedNoteUserGroup")
public class SharedNoteUserGroupVO extends BaseVO implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String name;
    private SiteUserKeyVO owner;
    private boolean sharePageNotes;
    private boolean shareHighlights;
    private boolean showTagsWithSharedContent;
    private boolean shareContentWithoutTags;
    /**
     * Initialized to an empty list, so getSharedNoteUsers returns an empty list, not null, until
     * the setter replaces it.
     */
    private List<SharedNoteUserVO> sharedNoteUsers = new ArrayList<SharedNoteUserVO>();

    @XmlElement(name = "name")
    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    @XmlElementWrapper(name = "sharedNoteUsers")
    @XmlElement(name = "sharedNoteUser")
    public List<SharedNoteUserVO> getSharedNoteUsers()
    {
        return sharedNoteUsers;
    }

    /**
     * Stores the given list itself, so later changes the caller makes to that list show up here.
     * Passing null makes the getter return null.
     */
    public void setSharedNoteUsers(List<SharedNoteUserVO> sharedNoteComments)
    {
        this.sharedNoteUsers = sharedNoteComments;
    }

    @XmlElement(name = "owner")
    public SiteUserKeyVO getOwner()
    {
        return owner;
    }

    public void setOwner(SiteUserKeyVO owner)
    {
        this.owner = owner;
    }

    @XmlElement(name = "sharePageNotes")
    public boolean isSharePageNotes()
    {
        return sharePageNotes;
    }

    public void setSharePageNotes(boolean sharePageNotes)
    {
        this.sharePageNotes = sharePageNotes;
    }

    @XmlElement(name = "shareHighlights")
    public boolean isShareHighlights()
    {
        return shareHighlights;
    }

    public void setShareHighlights(boolean shareHighlights)
    {
        this.shareHighlights = shareHighlights;
    }

    @XmlElement(name = "showTagsWithSharedContent")
    public boolean isShowTagsWithSharedContent()
    {
        return showTagsWithSharedContent;
    }

    public void setShowTagsWithSharedContent(boolean showTagsWithSharedContent)
    {
        this.showTagsWithSharedContent = showTagsWithSharedContent;
    }

    @XmlElement(name = "shareContentWithoutTags")
    public boolean isShareContentWithoutTags()
    {
        return shareContentWithoutTags;
    }

    public void setShareContentWithoutTags(boolean shareContentWithoutTags)
    {
        this.shareContentWithoutTags = shareContentWithoutTags;
    }

}
