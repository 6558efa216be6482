/*
 * Share settings for a shared-note user group, bound under the "SharedNoteUserGroupShareOptions"
 * root. The settings are a list of tags and four boolean flags. A new instance starts with no tags
 * and every flag true, so an unsaved or unmarshalled object with missing flags shares everything.
 * SharedNoteUserGroupVO carries the same four flags, but there they default to false.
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
@XmlRootElement(name = "SharedNoteUserGroupShareOptions")
public class SharedNoteUserGroupShareOptionsVO implements Serializable
{

    private static final long serialVersionUID = 1L;

    /**
     * Starts empty rather than null, so getTags can be iterated at once. setTags(null) would undo
     * that.
     */
    private List<TagVO> tags = new ArrayList<TagVO>();
    private boolean sharePageNotes = true;
    private boolean shareHighlights = true;
    private boolean showTagsWithSharedContent = true;
    private boolean shareContentWithoutTags = true;

    /**
     * Writes the list as a "tags" wrapper element that contains one "tag" element per TagVO.
     */
    @XmlElementWrapper(name = "tags")
    @XmlElement(name = "tag")
    public List<TagVO> getTags()
    {
        return tags;
    }

    public void setTags(List<TagVO> tags)
    {
        this.tags = tags;
    }

    /**
     * An XmlElement with no name takes the element name from the bean property name, here
     * "sharePageNotes". The same applies to the three flags below.
     */
    @XmlElement
    public boolean isSharePageNotes()
    {
        return sharePageNotes;
    }

    public void setSharePageNotes(boolean sharePageNotes)
    {
        this.sharePageNotes = sharePageNotes;
    }

    @XmlElement
    public boolean isShareHighlights()
    {
        return shareHighlights;
    }

    public void setShareHighlights(boolean shareHighlights)
    {
        this.shareHighlights = shareHighlights;
    }

    @XmlElement
    public boolean isShowTagsWithSharedContent()
    {
        return showTagsWithSharedContent;
    }

    public void setShowTagsWithSharedContent(boolean showTagsWithSharedContent)
    {
        this.showTagsWithSharedContent = showTagsWithSharedContent;
    }

    @XmlElement
    public boolean isShareContentWithoutTags()
    {
        return shareContentWithoutTags;
    }

    public void setShareContentWithoutTags(boolean shareContentWithoutTags)
    {
        this.shareContentWithoutTags = shareContentWithoutTags;
    }

}
