/*
 * Wraps the outcome of a connector call for XML transport under the root element "result": a
 * status, an optional list of text messages, and a payload held as either a single object or a
 * collection. Both payload fields are untyped, so the XmlSeeAlso list is what lets JAXB marshal
 * the concrete objects put into them. A new result starts as SUCCESS unless a status is passed in,
 * and the message list is created only when the first message is added.
 */
package com.lanvalix.fsc.destiny.bcconnector.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

@SuppressWarnings("nls")
@XmlRootElement(name="result")
@XmlSeeAlso({
	// JAXB adds these classes to its context, which it needs because payload is typed Object; a
	// payload class missing from this list cannot be marshalled.
	ArrayList.class, TreeMap.class, HashMap.class,
	// the core com.lanvalix.fsc.destiny.bcconnector.data objects
	Library.class, Account.class, MARC.class, MARCAuthority.class, Item.class, Fine.class, Hold.class, Message.class,
	MyList.class, MyListTitle.class
})
public class DataConnectorResult {
	private DataConnectorStatus 	status;
	private List<String> 			messages;
	private Object 					payload;
	private Collection<?>			payloadCollection;

	// JAXB needs this no-argument constructor to unmarshal, and it sets SUCCESS so that a result
	// built this way reads as successful.
	public DataConnectorResult() {
		this.status = DataConnectorStatus.SUCCESS;
	}
	// The status is stored as given; a null here is not replaced with a default.
	public DataConnectorResult(DataConnectorStatus status) {
		this.status = status;
	}

	public Object getPayload() {
		return payload;
	}

	public void setPayload(Object payload) {
		this.payload = payload;
	}

	public Collection<?> getPayloadCollection() {
		return payloadCollection;
	}

	public void setPayloadCollection(Collection<?> payloadCollection) {
		this.payloadCollection = payloadCollection;
	}

	public DataConnectorStatus getStatus() {
		return status;
	}

	public void setStatus(DataConnectorStatus status) {
		this.status = status;
	}

	// Messages are appended in call order and duplicates are kept; until the first call or a
	// setMessages call, getMessages returns null.
	public void addMessage(String message) {
		if (messages==null) {
			messages = new ArrayList<String>();
		}
		getMessages().add(message);
	}

	// A non-empty list marshals as one messages element wrapping a message element per string; a
	// null list leaves the wrapper out.
	@XmlElementWrapper(name="messages")
    @XmlElement(name="message")
	public List<String> getMessages() {
		return messages;
	}

	// The given list is stored by reference, so a later addMessage appends to the caller's list.
	public void setMessages(List<String> messages) {
		this.messages = messages;
	}
}
