/*
 * Holds a status, SUCCESS by default, plus optional messages, marshalled as a Status attribute and
 * a wrapped Messages list.
 */
package com.lanvalix.fsc.destiny.datatransfer.data;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Class that contains the results of processing either a data transfer request
 * or a sync process job request.
 */
@XmlRootElement(name = "Result")
public class DataTransferResult {

    private DataTransferStatus status;
    /**
     * Stays null until the first addMessage or setMessages call, so getMessages can return null.
     */
    private List<String> messages;

    public DataTransferResult() {
        status = DataTransferStatus.SUCCESS;
    }

    /**
     * A null status is stored as given.
     */
    public DataTransferResult(DataTransferStatus status) {
        this.status = status;
    }

    @XmlAttribute(name = "Status")
    public DataTransferStatus getStatus() {
        return status;
    }

    public void setStatus(DataTransferStatus status) {
        this.status = status;
    }

    public void addMessage(String message) {
        if (messages == null) {
            messages = new ArrayList<String>();
        }

        // Adds through getMessages, so after setMessages the message lands in the list the caller
        // supplied.
        getMessages().add(message);
    }

    @XmlElementWrapper(name = "Messages")
    @XmlElement(name = "Message")
    public List<String> getMessages() {
        return messages;
    }

    public void setMessages(List<String> messages) {
        this.messages = messages;
    }
}
