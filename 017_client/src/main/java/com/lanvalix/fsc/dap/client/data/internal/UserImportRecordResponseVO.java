/*
 * Holds the result of importing one user record: counts, text messages, an edit link, the action
 * taken, an eof flag and the user guid. JAXB binds these to XML through the annotated getters. The
 * counts object and the message list start non-null, so an instance that is never filled still
 * marshals with empty counts and no messages. patronTypeCreated is the one value marked transient
 * and has no XmlElement on its getter.
 */
package com.lanvalix.fsc.dap.client.data.internal;

import com.lanvalix.fsc.dap.client.StripInvalidXml;
import com.lanvalix.fsc.dap.client.data.RecordCounts;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="userImportRecordResponse")
public class UserImportRecordResponseVO implements Serializable {
    private static final long serialVersionUID = 1L;
    
    /**
     * Created eagerly, so getCounts returns an object even when the response never set one.
     */
    private RecordCounts counts = new RecordCounts();
    /**
     * Written as message elements inside a messages wrapper; an empty list gives only the wrapper
     * or nothing, depending on JAXB's handling of empty collections.
     */
    private List<String> messages = new ArrayList<String>();
    private String patronEditLink;
    /**
     * transient: Java serialization skips this value, so a deserialized copy holds null here
     * whatever was set before.
     */
    private transient String patronTypeCreated;
    private String actionTaken;
    /**
     * A plain boolean, so it is false until setEof is called and is always written out.
     */
    private boolean eof;
    private String userGuid;

    @XmlElement(name="patronEditLink")
    public String getPatronEditLink() {
        return patronEditLink;
    }
    
    public void setPatronEditLink(String link) {
        patronEditLink = link;
    }
    
    @XmlElement(name="actionTaken")
    public String getActionTaken() {
        return actionTaken;
    }

    public void setActionTaken(String actionTaken) {
        this.actionTaken = actionTaken;
    }

    @XmlElement(name="eof")
    public boolean isEof() {
        return eof;
    }

    public void setEof(boolean eof) {
        this.eof = eof;
    }


    @XmlElement(name="counts")
    public RecordCounts getCounts() {
        return counts;
    }

    public void setCounts(RecordCounts counts) {
        this.counts = counts;
    }
    @XmlElementWrapper(name="messages")
    @XmlElement(name="message")
    public List<String> getMessages() {
        return messages;
    }

    public void setMessages(List<String> messages) {
        this.messages = messages;
    }

    @XmlElement(name="userGuid")
    public String getUserGuid() {
        return userGuid;
    }
    
    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }
    
    public String getPatronTypeCreated() {
        return patronTypeCreated;
    }
    
    public void setPatronTypeCreated(String patronTypeCreated) {
        this.patronTypeCreated = patronTypeCreated;
    }
}
