/*
 * Reports the outcome of a checkout: item info, notes, circulation messages, a success flag and
 * three checkout counts. Callers set every value through the setters or append to the lists
 * through the add methods. The flag defaults to false and the counts default to 0, and nothing in
 * the class derives one value from another.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import com.lanvalix.fsc.destiny.session.circulation.data.CircMessage;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * This is a structure supporting checkout operations. It
 * encapsulates both return objects and success status.
 * 
 */
@XmlRootElement
public class CheckoutResult {

	ItemInfo info;
	List<NoteResult> notes = new ArrayList<NoteResult>();
	List<CircMessage> messages = new ArrayList<CircMessage>();
	boolean success;
	/**
	 * These three counts are set independently and default to 0; nothing here sums them or checks
	 * them against each other.
	 */
	int libraryCheckouts;
	int textbookCheckouts;
	int assetCheckouts;

	/**
	 * Getters and setters.
	 */
	public ItemInfo getInfo() {
		return info;
	}

	public void setInfo(ItemInfo info) {
		this.info = info;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	@XmlElementWrapper(name = "messages")
	@XmlElement(name = "circMessage")
	public List<CircMessage> getMessages() {
		return messages;
	}

	public void setMessages(List<CircMessage> messages) {
		this.messages = messages;
	}
	/**
	 * Appends to the list currently held, so the messages keep the order in which they were added.
	 */
	public void addCircMessage(CircMessage out) {
		this.messages.add(out);
	}

	@XmlElementWrapper(name = "notes")
	@XmlElement(name = "note")
	public List<NoteResult> getNotes() {
		return notes;
	}

	public void setNotes(List<NoteResult> notes) {
		this.notes = notes;
	}
	/**
	 * Appends to the notes list, which is written out as note elements under a notes wrapper.
	 */
	public void addNoteResult(NoteResult nr) {
		this.notes.add(nr);
	}
	
	public int getLibraryCheckouts() {
		return libraryCheckouts;
	}
	public void setLibraryCheckouts(int libraryCheckouts) {
		this.libraryCheckouts = libraryCheckouts;
	}
	
	public int getTextbookCheckouts() {
		return textbookCheckouts;
	}
	public void setTextbookCheckouts(int textbookCheckouts) {
		this.textbookCheckouts = textbookCheckouts;
	}
	
	public int getAssetCheckouts() {
		return assetCheckouts;
	}
	public void setAssetCheckouts(int assetCheckouts) {
		this.assetCheckouts = assetCheckouts;
	}
}
