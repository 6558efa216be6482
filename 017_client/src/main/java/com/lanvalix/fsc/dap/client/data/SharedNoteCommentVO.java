/*
 * One comment on a shared note, bound under the "SharedNoteComment" root. It links the shared note
 * and note IDs with the originator and the recipient, giving each one's user ID and first and last
 * names. It also holds the comment text and a self flag that has no XmlElement annotation. The
 * creation date comes from BaseVO and gives these objects their natural order. Sorting a list of
 * comments therefore arranges them by that date.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "SharedNoteComment")
public class SharedNoteCommentVO extends BaseVO implements Serializable, Comparable<SharedNoteCommentVO>
{

    private static final long serialVersionUID = 1L;

    private Long sharedNoteID;
    private Long noteID;
    private Long originatorUserID;
    private String originatorFirstName;
    private String originatorLastName;
    private Long recipientUserID;
    private String recipientFirstName;
    private String recipientLastName;
    private String comment;

    // True if user is viewing comments they made
    private boolean self;

    @XmlElement(name = "sharedNoteID")
    public Long getSharedNoteID()
    {
        return sharedNoteID;
    }

    public void setSharedNoteID(Long sharedNoteID)
    {
        this.sharedNoteID = sharedNoteID;
    }

    @XmlElement(name = "noteID")
    public Long getNoteID()
    {
        return noteID;
    }

    public void setNoteID(Long noteID)
    {
        this.noteID = noteID;
    }

    @XmlElement(name = "originatorUserID")
    public Long getOriginatorUserID()
    {
        return originatorUserID;
    }

    public void setOriginatorUserID(Long originatorUserID)
    {
        this.originatorUserID = originatorUserID;
    }

    @XmlElement(name = "originatorFirstName")
    public String getOriginatorFirstName()
    {
        return originatorFirstName;
    }

    public void setOriginatorFirstName(String originatorFirstName)
    {
        this.originatorFirstName = originatorFirstName;
    }

    @XmlElement(name = "originatorLastName")
    public String getOriginatorLastName()
    {
        return originatorLastName;
    }

    public void setOriginatorLastName(String originatorLastName)
    {
        this.originatorLastName = originatorLastName;
    }

    @XmlElement(name = "recipientUserID")
    public Long getRecipientUserID()
    {
        return recipientUserID;
    }

    public void setRecipientUserID(Long recipientUserID)
    {
        this.recipientUserID = recipientUserID;
    }

    @XmlElement(name = "recipientFirstName")
    public String getRecipientFirstName()
    {
        return recipientFirstName;
    }

    public void setRecipientFirstName(String recipientFirstName)
    {
        this.recipientFirstName = recipientFirstName;
    }

    @XmlElement(name = "recipientLastName")
    public String getRecipientLastName()
    {
        return recipientLastName;
    }

    public void setRecipientLastName(String recipientLastName)
    {
        this.recipientLastName = recipientLastName;
    }

    @XmlElement(name = "comment")
    public String getComment()
    {
        return comment;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public boolean isSelf()
    {
        return self;
    }

    public void setSelf(boolean self)
    {
        this.self = self;
    }

    /**
     * Compares this object's getDateCreated() value with the other object's dateCreated field,
     * read directly. The result follows that value's own compareTo, so Collections.sort puts
     * earlier-ranked dates first. Neither side is checked for null here.
     */
    @Override
    public int compareTo(SharedNoteCommentVO o)
    {
        return getDateCreated().compareTo(o.dateCreated);
    }

}
